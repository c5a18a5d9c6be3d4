/*
 * Carries a purchase confirmation: phone, apelido and the integer list of bilhetes.
 */
package com.fenteno.oficial.model

data class ConfirmacaoCompraRequest(
    val telefone: String,
    val apelido: String,
    val bilhetes: List<Int>
)
