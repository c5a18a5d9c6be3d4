/*
 * Bundles a user id, a Double amount and a Pix key string.
 */
package com.fenteno.oficial.model

data class SaqueRequest(
    val usuario_id: Int,
    val valor: Double,
    val chave_pix: String
)
