package com.fenteno.oficial.ui.utils

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Recebe dd/MM/aaaa; true a partir do dia em que se completam 18 anos. Uma data que não se lê dá
 * false.
 */
fun ehMaiorDeIdade(data: String): Boolean = try {
    val nascimento = LocalDate.parse(data, DateTimeFormatter.ofPattern("dd/MM/yyyy"))
    !nascimento.plusYears(18).isAfter(LocalDate.now())
} catch (e: Exception) {
    false
}
