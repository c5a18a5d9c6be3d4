/*
 * Green palette that the theme maps onto the Material primary, secondary and background roles.
 */
package com.fenteno.oficial.ui.theme

import androidx.compose.ui.graphics.Color

// 🎨 Verdes do app
val GreenPrimary = Color(0xFF5B7901)
val GreenSecondary = Color(0xFFADC052)
val GreenBackground = Color(0xFFE7F4DA)
