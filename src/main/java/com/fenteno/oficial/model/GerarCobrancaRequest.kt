/*
 * Charge request listing bilhetes as Ints; token_indicacao defaults to null when omitted.
 */
package com.fenteno.oficial.model

data class GerarCobrancaRequest(
    val usuario_id: Int,
    val edicao_id: Int,
    val bilhetes: List<Int>,
    val token_indicacao: String? = null
)
