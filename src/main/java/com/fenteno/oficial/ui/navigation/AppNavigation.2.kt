package com.fenteno.oficial.ui.navigation

import androidx.compose.runtime.Composable
import com.fenteno.oficial.ui.screens.ResultadosScreen

// Content for the results destination
internal val resultadosContent: @Composable () -> Unit = {
    ResultadosScreen()
}
