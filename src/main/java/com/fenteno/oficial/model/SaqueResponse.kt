package com.fenteno.oficial.model

/**
 * novo_saldo is a Float, while valor in SaqueRequest is a Double.
 */
data class SaqueResponse(
    val mensagem: String,
    val id_envio: String,
    val novo_saldo: Float
)
