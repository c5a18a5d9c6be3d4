/*
 * Request listing bilhetes as strings; token_indicacao defaults to null if omitted.
 */
package com.fenteno.oficial.model

data class ComprarBilheteRequest(
    val usuario_id: Int,
    val edicao_id: Int,
    val bilhetes: List<String>,
    val tipo_pagamento: String,
    val token_indicacao: String? = null
)
