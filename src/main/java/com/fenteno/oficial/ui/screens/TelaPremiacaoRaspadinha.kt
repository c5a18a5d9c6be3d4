/*
 * Renders a full-screen prize overlay: a translucent black layer holding a centered column with a
 * congratulation heading, the prize text passed in by the caller, an image and a continue button.
 * The screen keeps no state of its own, so the caller supplies the prize and decides through the
 * callback what happens when the player continues.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.R

/**
 * The premio value is shown exactly as given, with no formatting, and closing the overlay is left
 * entirely to the caller's onContinuar.
 */
@Composable
fun TelaPremiacaoRaspadinha(premio: String, onContinuar: () -> Unit) {
    // Box stacks its children in order, so ConfeteAnimado is drawn beneath the column, and the 0.7
    // alpha lets the screen behind stay faintly visible.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f)),
        contentAlignment = Alignment.Center
    ) {
        // 🎉 Confetes
        ConfeteAnimado()

        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The newline splits the heading into two centered lines.
            Text(
                "Parabéns!\nVocê ganhou",
                color = Color.White,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium
            )

            // Prêmio
            Text(
                premio,
                color = Color(0xFFFFD700),
                fontFamily = FontFamily(Font(R.font.souvenir)),
                fontSize = 40.sp,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineLarge
            )

            // 🧙 Lucky Vibrando
            Image(
                painter = painterResource(id = R.drawable.lucky_vibrando),
                contentDescription = "Lucky Vibrando",
                modifier = Modifier.size(180.dp)
            )

            // This spacer adds to the column's 16dp spacing, so the button sits about 56dp (16 +
            // 24 + 16) below the image.
            Spacer(modifier = Modifier.height(24.dp))

            // The button is never disabled, so every tap calls onContinuar again.
            Button(
                onClick = { onContinuar() },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFFFC107),
                    contentColor = Color.Black
                )
            ) { Text("Continuar") }
        }
    }
}
