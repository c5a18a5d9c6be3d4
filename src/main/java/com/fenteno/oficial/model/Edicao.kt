/*
 * Describes an edition; SerializedName maps the snake_case JSON keys data_fim, imagem_url and
 * limite_venda onto camelCase properties.
 */
package com.fenteno.oficial.model

import com.google.gson.annotations.SerializedName

data class Edicao(
    val id: Int,
    val numero: Int,
    val descricao: String,
    @SerializedName("data_fim")
    val dataFim: String,
    @SerializedName("imagem_url")
    val imagemUrl: String,
    @SerializedName("limite_venda")
    val limiteVenda: String
)
