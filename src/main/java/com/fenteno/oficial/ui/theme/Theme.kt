/*
 * Applies a Material 3 light scheme built from the green palette; roles not set keep the
 * lightColorScheme defaults.
 */
package com.fenteno.oficial.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.fenteno.oficial.R

/**
 * The theme does not apply this family, so text uses it only where a screen sets it.
 */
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
