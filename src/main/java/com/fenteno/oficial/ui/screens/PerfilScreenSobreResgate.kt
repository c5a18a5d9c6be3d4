/*
 * Shows the card explaining prize redemption: a title, the explanatory text held in the view
 * model's textoInfoResgate, and an Entendi button. While that value is null, the body shows
 * "Carregando..." instead, so the card can be opened before the text is available. Its only side
 * effect is setting the caller-owned mostrarDialogoInfoResgate flag to false when the button is
 * pressed.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.viewmodel.UserViewModel

/**
 * Conteudo do card com as informacoes sobre o resgate.
 */
internal class PerfilScreenSobreResgate(
    private val model: UserViewModel,
    private val mostrarDialogoInfoResgate: MutableState<Boolean>,
) {
    /**
     * Called like a function by the owning screen, the same way as the other profile cards.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // There is no scroll modifier here, unlike the registration card, so a very long text is
        // limited by the space the parent gives this column.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "ℹ️ Sobre o resgate:",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))
            // Only null triggers the placeholder. An empty string is shown as empty text, not as
            // "Carregando...".
            Text(
                text = model.textoInfoResgate.value ?: "Carregando...",
                color = Color.DarkGray,
                fontSize = 17.sp,
                textAlign = TextAlign.Start,
                lineHeight = 22.sp,
            )
            Spacer(Modifier.height(24.dp))
            // Dismissing only clears the flag. The loaded text stays in the view model for the
            // next time the card opens.
            Button(
                onClick = { mostrarDialogoInfoResgate.value = false },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = Color.White,
                ),
            ) {
                Text("Entendi")
            }
        }
    }
}
