/*
 * Draws the given vector icon with a fixed accessibility label for the visibility toggle.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun LoginVisibilityIcon(image: ImageVector) {
    Icon(imageVector = image, contentDescription = "Alternar visibilidade")
}
