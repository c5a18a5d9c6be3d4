/*
 * Pure string helpers: CPF check-digit validation, a WhatsApp mask check, progressive masking of
 * CPF, WhatsApp and CEP input, and stripping a leading street-type prefix. The formatters drop
 * non-digits first, so they can be re-run on already masked text.
 */
package com.fenteno.oficial.utils

fun validarCPF(cpf: String): Boolean {
    val cpfLimpo = cpf.filter { it.isDigit() }
    if (cpfLimpo.length != 11) return false
    // Rejects repeated-digit strings such as 11111111111, which would otherwise pass the
    // check-digit test.
    if (cpfLimpo.all { it == cpfLimpo[0] }) return false

    val digitos = cpfLimpo.map { it.toString().toInt() }

    fun calcularDigito(pesoInicial: Int): Int {
        // Weights run from pesoInicial down to 2: 10..2 over digits 0-8 for the first check digit,
        // 11..2 over digits 0-9 for the second.
        val soma = (0..pesoInicial - 2).sumOf { i -> digitos[i] * (pesoInicial - i) }
        // Check digit is soma*10 mod 11, with 10 mapped to 0; for example, soma 295 gives 2950 %
        // 11 = 2.
        val resto = (soma * 10) % 11
        return if (resto == 10) 0 else resto
    }

    val digito1 = calcularDigito(10)
    val digito2 = calcularDigito(11)

    return digitos[9] == digito1 && digitos[10] == digito2
}

fun formatarCPF(cpf: String): String {
    val apenasNumeros = cpf.filter { it.isDigit() }
    return when {
        apenasNumeros.length <= 3 -> apenasNumeros
        apenasNumeros.length <= 6 -> "${apenasNumeros.substring(0, 3)}.${apenasNumeros.substring(3)}"
        apenasNumeros.length <= 9 -> "${apenasNumeros.substring(0, 3)}.${apenasNumeros.substring(3, 6)}.${apenasNumeros.substring(6)}"
        // Up to 11 digits gets the full mask; longer input falls to else, which returns the first
        // 11 digits without any mask.
        apenasNumeros.length <= 11 -> "${apenasNumeros.substring(0, 3)}.${apenasNumeros.substring(3, 6)}.${apenasNumeros.substring(6, 9)}-${apenasNumeros.substring(9)}"
        else -> apenasNumeros.substring(0, 11)
    }
}

fun validarWhatsapp(numero: String): Boolean {
    val regex = "^\\(\\d{2}\\) \\d{5}-\\d{4}$".toRegex()
    return regex.matches(numero)
}

fun formatarWhatsapp(numero: String): String {
    val apenasNumeros = numero.filter { it.isDigit() }
    return when {
        apenasNumeros.length <= 2 -> apenasNumeros
        apenasNumeros.length <= 7 -> "(${apenasNumeros.take(2)}) ${apenasNumeros.drop(2)}"
        // From 8 to 11 digits, digits 3-7 go before the dash and the rest after; above 11, else
        // caps the tail at 4, so 123456789012 becomes (12) 34567-8901.
        apenasNumeros.length <= 11 -> "(${apenasNumeros.take(2)}) ${apenasNumeros.drop(2).take(5)}-${apenasNumeros.drop(7)}"
        else -> "(${apenasNumeros.take(2)}) ${apenasNumeros.drop(2).take(5)}-${apenasNumeros.drop(7).take(4)}"
    }
}

fun formatarCEP(texto: String): String {
    // At most 8 digits are kept and the dash goes after the fifth, so 12345678 becomes 12345-678.
    val digitos = texto.filter { it.isDigit() }.take(8)
    return if (digitos.length <= 5) {
        digitos
    } else {
        val inicio = digitos.substring(0, 5)
        val fim = digitos.substring(5)
        "$inicio-$fim"
    }
}

fun removerPrefixoLogradouro(texto: String): String {
    val prefixos = listOf("Rua", "R.", "Avenida", "Av.", "Travessa", "Tv.")
    var resultado = texto.trim()

    for (prefixo in prefixos) {
        // Only the first prefix found in list order is dropped; the match ignores case and does
        // not require a following space.
        if (resultado.startsWith(prefixo, ignoreCase = true)) {
            resultado = resultado.drop(prefixo.length).trim()
            break
        }
    }

    return resultado
}
