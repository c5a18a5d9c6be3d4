package com.fenteno.oficial.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Repassa o texto recebido para atualizarCampo, junto com o callback e os estados capturados.
 */
class PerfilScreenStringLambda(
    private val callback: () -> Unit,
    private val campo: MutableState<String>,
    private val mensagem1: MutableState<String>,
    private val mensagem2: MutableState<String>,
    private val mensagem3: MutableState<String>,
) : Function1<String, Unit> {
    /**
     * Each keystroke passes through atualizarCampo with the same callback and four states; only
     * the text changes.
     */
    override fun invoke(value: String) {
        atualizarCampo(callback, campo, mensagem1, mensagem2, mensagem3, value)
    }
}

/**
 * Guarda o texto digitado no primeiro estado, limpa os outros três (mensagens da tentativa
 * anterior) e avisa o callback.
 */
fun atualizarCampo(
    callback: () -> Unit,
    campo: MutableState<String>,
    mensagem1: MutableState<String>,
    mensagem2: MutableState<String>,
    mensagem3: MutableState<String>,
    value: String
) {
    campo.value = value
    mensagem1.value = ""
    mensagem2.value = ""
    mensagem3.value = ""
    callback()
}
