package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.botaoComprarBilhetePress(
    onClick: () -> Unit,
    pressed: MutableState<Boolean>,
    offset: Offset
) {
    pressed.value = true
    // Suspends until release or cancellation, so the pressed flag spans the whole hold.
    tryAwaitRelease()
    pressed.value = false
    onClick()
}
