/*
 * Payment record with its own id, request ids, status and data_solicitacao as strings.
 */
package com.fenteno.oficial.model

data class PagamentoEspecieResponse(
    val id: Int,
    val usuario_id: Int,
    val edicao_id: Int,
    val valor_total: Double,
    val status: String,
    val data_solicitacao: String
)
