/*
 * Holds a bulk purchase reply: message, new raspadinhas ids and updated balance.
 */
package com.fenteno.oficial.model

data class ComprarVariasRaspadinhasResponse(
    val message: String,
    val raspadinhas_ids: List<Int>,
    val novo_saldo: Double
)
