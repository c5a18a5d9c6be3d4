/*
 * Draws the body of the referral info dialog: a title, the info text held by the view model, and a
 * button that closes the dialog. Closing works by setting the caller's visibility flag to false,
 * so the caller must show the dialog only while that flag is true.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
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
 * Declared on ColumnScope, so it can only be called from inside a column; it then lays out its own
 * padded, centered Column.
 */
@Composable
fun ColumnScope.PerfilIndicadosInfoContent(
    userViewModel: UserViewModel,
    mostrarDialogoInfoIndicados: MutableState<Boolean>
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier.padding(24.dp)
    ) {
        Text("ℹ️ Sobre a indicação:", color = MaterialTheme.colorScheme.primary, fontSize = 22.sp, fontWeight = FontWeight.Bold)

        Spacer(modifier = Modifier.height(16.dp))

        // Shows a loading placeholder only while the text is null; an empty string is shown as it
        // is.
        val conteudoInfo = userViewModel.textoInfoIndicados.value ?: "Carregando..."

        // Start-aligned with a fixed line height, so multi-line info text reads as a paragraph
        // even though the column centers its children.
        Text(
            text = conteudoInfo,
            color = Color.DarkGray,
            fontSize = 17.sp,
            textAlign = TextAlign.Start,
            lineHeight = 22.sp
        )

        Spacer(modifier = Modifier.height(24.dp))

        // The flag is shared with the caller, so clearing it here is what removes the dialog;
        // nothing else changes state.
        Button(
            onClick = { mostrarDialogoInfoIndicados.value = false },
            // Apenas fecha o modal
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = Color.White
            )
        ) {
            Text("ENTENDI, QUERO TIRAR MEU COELHO", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}
