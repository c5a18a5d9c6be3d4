package com.fenteno.oficial.model

// --- PREMIAÇÕES ---

data class ResultadoPremiacao(
    val tipo: String,
    val titulo: String,
    val descricao_premio: String,
    val bolas_chamadas: List<Int>?,
    val nome: String,
    val cidade: String,
    val bairro: String,
    val numero_bilhete: String,
    val foto_url: String
)
