/*
 * Builds a coroutine block for unexpected Pix errors; unlike the plain error and empty-response
 * blocks, it also clears the loading flag before showing a long Toast.
 */
package com.fenteno.oficial.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

fun MostrarErroInesperadoPix(
    isCarregandoPix: MutableState<Boolean>,
    context: Context
): suspend CoroutineScope.() -> Unit {
    return {
        isCarregandoPix.value = false
        Toast.makeText(context, "Erro inesperado ao gerar cobrança Pix", Toast.LENGTH_LONG).show()
    }
}
