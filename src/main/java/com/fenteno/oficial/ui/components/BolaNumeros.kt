/*
 * Draws a fixed 40dp circular number ball whose fill colour and text colour both follow the
 * selection flag, so the text is white on green or black on white.
 */
package com.fenteno.oficial.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenteno.oficial.ui.theme.GreenPrimary

/**
 * One number of a ticket's chance, padded to two digits; a highlighted one is filled green. With
 * no onClick the ball is not clickable.
 */
@Composable
fun BolaNumeros(
    numero: Int,
    selecionado: Boolean,
    onClick: (() -> Unit)?
) {
    // Clip comes before background so the fill is painted inside the circle, and then() adds the
    // click handler only when one is given, leaving the rest of the chain the same.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(if (selecionado) GreenPrimary else Color.White)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center
    ) {
        // padStart only pads values under 10, so 7 shows as 07 while 123 stays 123.
        Text(
            text = numero.toString().padStart(2, '0'),
            color = if (selecionado) Color.White else Color.Black,
            fontWeight = FontWeight.Bold
        )
    }
}
