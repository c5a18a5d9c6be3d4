/*
 * Renders one scratch card as a clickable Material card whose background colour and second text
 * line both depend on the utilizada flag, next to a fixed 56dp image. The whole card calls onClick
 * whether the card is used or not.
 */
package com.fenteno.oficial.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.R
import com.fenteno.oficial.model.Raspadinha

/**
 * Uma raspadinha da lista: cinza quando já foi raspada, creme quando ainda pode ser raspada.
 */
@Composable
fun CardRaspadinha(raspadinha: Raspadinha, onClick: () -> Unit) {
    // The card stays clickable whatever utilizada is, so whatever happens when a used card is
    // tapped is decided by the onClick that the caller passes.
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (raspadinha.utilizada) Color(0xFFE0E0E0) else Color(0xFFFFF3E0)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // The Row centres its children vertically, so the 56dp image and the two text lines line
        // up on their middles.
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // contentDescription is null, so accessibility services skip the image and rely on the
            // text beside it.
            Image(
                painter = painterResource(id = R.drawable.raspadinha),
                contentDescription = null,
                modifier = Modifier.size(56.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                // numero is shown as it is, with no padding, for example Raspadinha Nº 5.
                Text(
                    text = "Raspadinha Nº ${raspadinha.numero}",
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // This reads the same flag as the container colour, so a grey card always says Já
                // raspada and a cream one says Toque para raspar.
                Text(
                    text = if (raspadinha.utilizada) "Já raspada" else "Toque para raspar",
                    color = Color(0xFF5D4037),
                    fontSize = 14.sp
                )
            }
        }
    }
}
