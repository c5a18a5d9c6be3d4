/*
 * Ticket record with snake_case fields; only usuario_id may be null.
 */
package com.fenteno.oficial.model

data class Bilhete(
    val id: Int,
    val numero_bilhete: Int,
    val chance_1: String,
    val chance_2: String,
    val edicao_id: Int,
    val vendido: Boolean,
    val usuario_id: Int?
)
