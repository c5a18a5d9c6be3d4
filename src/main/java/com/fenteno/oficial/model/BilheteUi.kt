package com.fenteno.oficial.model

/**
 * The number is kept as plain text, so numero_bilhete 7 becomes "7" with no padding.
 */
data class BilheteUi(
    val numero: String,         // o backend retorna como número, mas vamos converter para exibir
    val chance1: List<Int>,     // exemplo: "23,50,11,67" vira [23, 50, 11, 67]
    val chance2: List<Int>      // exemplo: "12,08,80,19" vira [12, 8, 80, 19]
)
