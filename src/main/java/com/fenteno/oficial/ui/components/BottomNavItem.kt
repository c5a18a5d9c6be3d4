/*
 * Groups a label, drawable resource id and route into one value.
 */
package com.fenteno.oficial.ui.components

import androidx.annotation.DrawableRes

data class BottomNavItem(
    val label: String,
    @DrawableRes val iconRes: Int,
    val route: String
)
