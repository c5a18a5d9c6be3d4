/*
 * Reports a play outcome; saldo_atual is nullable, so callers must handle a missing balance.
 */
package com.fenteno.oficial.model

data class RaspadinhaResultado(
    val ganhou: Boolean,
    val premio: String,
    val saldo_atual: Float?,
    val vale_bilhete_adquirido: Boolean,
    val quadrados: List<String>
)
