/*
 * Request pairing a usuario_id with a quantidade; both are plain Ints.
 */
package com.fenteno.oficial.model

data class CompraRaspadinhasRequest(
    val usuario_id: Int,
    val quantidade: Int
)
