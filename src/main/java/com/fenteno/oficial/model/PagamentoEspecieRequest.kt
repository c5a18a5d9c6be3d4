/*
 * Payment request with user, edition, bilhete id list and a Double valor_total.
 */
package com.fenteno.oficial.model

data class PagamentoEspecieRequest(
    val usuario_id: Int,
    val edicao_id: Int,
    val bilhetes_ids: List<Int>,
    val valor_total: Double
)
