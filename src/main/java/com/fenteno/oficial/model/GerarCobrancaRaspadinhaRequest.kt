/*
 * Request for a charge by quantity; only usuario_id may be null.
 */
package com.fenteno.oficial.model

data class GerarCobrancaRaspadinhaRequest(
    val usuario_id: Int?,
    val edicao_id: Int,
    val quantidade: Int
)
