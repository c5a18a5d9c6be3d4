/*
 * Builds a coroutine block that shows a long Toast saying Pix charge generation failed; the
 * loading flag is untouched.
 */
package com.fenteno.oficial.ui.screens

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

fun MostrarErroGerarPix(
    context: Context
): suspend CoroutineScope.() -> Unit {
    return {
        Toast.makeText(context, "Erro ao gerar cobrança Pix", Toast.LENGTH_LONG).show()
    }
}
