/*
 * Retries a suspending call, bounding each attempt by timeoutMs and pausing between failures. It
 * returns the first non-null result; if the last attempt also fails, onErro gets a message and
 * null is returned.
 */
package com.fenteno.oficial.utils

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

suspend fun <T> tryCallComRetry(
    tentativas: Int = 3,
    timeoutMs: Long = 5000,
    delayEntreTentativas: Long = 1000,
    onErro: (String) -> Unit = {},
    block: suspend () -> T?
): T? {
    // With tentativas = 3, this loop makes two attempts and the block below makes the third.
    repeat(tentativas - 1) {
        val resultado: T? = withTimeoutOrNull(timeoutMs) {
            try {
                block()
            } catch (e: Throwable) {
                null
            }
        }
        if (resultado != null) return resultado
        delay(delayEntreTentativas)
    }

    // Última tentativa: sem espera depois; se falhar, avisa via onErro
    val ultimoResultado: T? = withTimeoutOrNull(timeoutMs) {
        try {
            block()
        } catch (e: Throwable) {
            null
        }
    }

    if (ultimoResultado == null) {
        onErro("Erro de conexão após $tentativas tentativas.")
    }
    return ultimoResultado
}
