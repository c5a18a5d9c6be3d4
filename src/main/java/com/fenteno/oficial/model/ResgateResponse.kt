/*
 * Reports a sucesso flag, two integer counts (pontos, vale_bilhetes) and a mensagem string.
 */
package com.fenteno.oficial.model

data class ResgateResponse(
    val sucesso: Boolean,
    val pontos: Int,
    val vale_bilhetes: Int,
    val mensagem: String
)
