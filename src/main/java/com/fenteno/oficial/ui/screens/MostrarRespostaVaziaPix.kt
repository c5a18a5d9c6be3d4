/*
 * Builds a coroutine block showing a long Toast for an empty Pix charge response, without touching
 * the loading flag.
 */
package com.fenteno.oficial.ui.screens

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

fun MostrarRespostaVaziaPix(
    context: Context
): suspend CoroutineScope.() -> Unit {
    return {
        Toast.makeText(context, "Resposta vazia da cobrança Pix", Toast.LENGTH_LONG).show()
    }
}
