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
import com.fenteno.oficial.ui.theme.greenPrimary
import com.fenteno.oficial.ui.theme.greenSecondary

internal suspend fun PressGestureScope.botaoMinhasRaspadinhasPress(
    onClick: () -> Unit,
    pressed: MutableState<Boolean>,
    offset: Offset
) {
    pressed.value = true
    tryAwaitRelease()
    // Cleared before onClick, so the pressed look ends before the click handler runs.
    pressed.value = false
    onClick()
}

@Composable
fun BotaoMinhasRaspadinhas(onClick: () -> Unit) {
    val pressed = remember { mutableStateOf(false) }
    // Pressionado: menor e verde-claro
    Box(
        modifier = Modifier
            .scale(if (pressed.value) 0.95f else 1f)
            .background(if (pressed.value) greenSecondary else greenPrimary, RoundedCornerShape(16.dp))
            .pointerInput(onClick) {
                detectTapGestures(onPress = { offset -> botaoMinhasRaspadinhasPress(onClick, pressed, offset) })
            }
            .padding(horizontal = 32.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text("MINHAS RASPADINHAS", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
