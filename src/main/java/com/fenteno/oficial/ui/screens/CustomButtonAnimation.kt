/*
 * Shrinks the shared scale state to 0.85 for 100 ms, then restores it to full size.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun animateCustomButtonPress(scale: MutableState<Float>) {
    scale.value = 0.85f
    delay(100)
    scale.value = 1f
}
