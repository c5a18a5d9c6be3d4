package com.fenteno.oficial.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.fenteno.oficial.R

// Mesmos verdes de Color.kt, com a grafia usada por parte das telas
val greenPrimary = GreenPrimary
val greenSecondary = GreenSecondary

val fontAapex = FontFamily(Font(R.font.aapex))

@Composable
fun FenteNoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = GreenPrimary,
            secondary = GreenSecondary,
            background = GreenBackground
        ),
        content = content
    )
}
