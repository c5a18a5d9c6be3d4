/*
 * Gives BotaoVerde the "MINHAS RASPADINHAS" label and a press handler that keeps the pressed flag
 * up while held, then clicks only on a real release.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.botaoMinhasRaspadinhasPress(
    onClick: () -> Unit,
    pressed: MutableState<Boolean>,
    offset: Offset
) {
    pressed.value = true
    val soltou = tryAwaitRelease()
    pressed.value = false
    if (soltou) onClick()
}

@Composable
fun BotaoMinhasRaspadinhas(onClick: () -> Unit) {
    // onClick is also the pointerInput key, so a new callback restarts gesture detection instead
    // of keeping the old one.
    BotaoVerde("MINHAS RASPADINHAS", onClick) { offset, pressed -> botaoMinhasRaspadinhasPress(onClick, pressed, offset) }
}
