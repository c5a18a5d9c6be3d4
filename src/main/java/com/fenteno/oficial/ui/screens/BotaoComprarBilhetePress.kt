package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.ui.theme.GreenSecondary

internal suspend fun PressGestureScope.botaoComprarBilhetePress(
    onClick: () -> Unit,
    pressed: MutableState<Boolean>,
    offset: Offset
) {
    pressed.value = true
    // Suspends until release or cancellation, so the pressed flag spans the whole hold. A press
    // cancelled by dragging off or scrolling is no click.
    val soltou = tryAwaitRelease()
    pressed.value = false
    if (soltou) onClick()
}

@Composable
fun BotaoComprarBilhete(onClick: () -> Unit) {
    BotaoVerde("COMPRAR BILHETE", onClick) { offset, pressed -> botaoComprarBilhetePress(onClick, pressed, offset) }
}

/**
 * The green button of the Home card; [onPress] runs the button's own press handling with the
 * pressed flag, which makes it smaller and light green while held.
 */
@Composable
internal fun BotaoVerde(
    texto: String,
    chave: Any,
    onPress: suspend PressGestureScope.(Offset, MutableState<Boolean>) -> Unit
) {
    val pressed = remember { mutableStateOf(false) }
    // Pressionado: menor e verde-claro
    Box(
        modifier = Modifier
            .scale(if (pressed.value) 0.95f else 1f)
            .background(if (pressed.value) GreenSecondary else GreenPrimary, RoundedCornerShape(16.dp))
            .pointerInput(chave) {
                detectTapGestures(onPress = { offset -> onPress(offset, pressed) })
            }
            .padding(horizontal = 32.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(texto, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
