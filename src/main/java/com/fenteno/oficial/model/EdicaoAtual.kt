/*
 * Holds the current edition's id, number, image address and dates as strings.
 */
package com.fenteno.oficial.model

data class EdicaoAtual(
    val id: Int,
    val numero: Int,
    val imagem_url: String,
    val data_inicio: String,
    val data_fim: String
)
