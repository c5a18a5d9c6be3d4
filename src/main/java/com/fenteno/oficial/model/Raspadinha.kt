package com.fenteno.oficial.model

import com.google.gson.annotations.SerializedName

// --- RASPADINHAS ---

data class Raspadinha(
    val id: Int,
    val premio: String,
    val utilizada: Boolean,
    @SerializedName("data_utilizacao") val dataUtilizacao: String? = null,
    @SerializedName("edicao_id") val edicaoId: Int,
    val numero: Int
)
