/*
 * Groups balance, points and voucher count; chave_pix is the only nullable field.
 */
package com.fenteno.oficial.model

data class DadosFinanceirosResponse(
    val saldo: Double,
    val pontos: Int,
    val valeBilhetes: Int,
    val chave_pix: String?
)
