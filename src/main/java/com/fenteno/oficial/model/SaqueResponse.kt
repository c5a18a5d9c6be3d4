package com.fenteno.oficial.model

/**
 * novo_saldo is a Float, the same type as valor in SaqueRequest.
 */
data class SaqueResponse(
    val mensagem: String,
    val id_envio: String,
    val novo_saldo: Float
)
