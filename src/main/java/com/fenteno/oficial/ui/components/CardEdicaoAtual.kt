/*
 * Renders a full-width rounded card that reports either one Edicao or the lack of one. Each visual
 * choice below, from container colour and icon to label text and its colour, checks edicaoAtual
 * for null separately, so the null case always gets the error icon and error colours together. The
 * card keeps no state of its own and redraws from the value passed in.
 */
package com.fenteno.oficial.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.model.Edicao

@Composable
fun CardEdicaoAtual(
    edicaoAtual: Edicao?,
    destacado: Boolean = false
) {
    // The horizontal padding is applied outside the card, so its edges sit 16 dp in from the
    // parent, while the inner Row adds its own 12 dp inside.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor =
                if (edicaoAtual == null) Color(0xFFFFB7B7)
                else Color(0xFFE8FF65),
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 12.dp,
        )
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The null branch tints the icon with the same colour literal the text uses below, so
            // changing one without the other splits the warning styling.
            Icon(
                imageVector =
                    if (edicaoAtual == null) Icons.Filled.Error
                    else Icons.Filled.CalendarToday,
                contentDescription = "Ícone de edição",
                tint =
                    if (edicaoAtual == null) Color(0xFFD32F2F)
                    else MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(8.dp))
            // padStart pads to at least three characters and never truncates: numero 7 gives
            // Edição Atual: 007, 42 gives 042, and 1234 stays 1234.
            val texto =
                if (edicaoAtual == null) "Não há edição em andamento"
                else "Edição Atual: ${edicaoAtual.numero.toString().padStart(3, '0')}"
            Text(
                text = texto,
                color =
                    if (edicaoAtual == null) Color(0xFFD32F2F)
                    else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            )
        }
    }
}
