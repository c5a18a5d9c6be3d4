package com.fenteno.oficial.utils

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

fun formatarDataBr(dataIso: String?): String {
    if (dataIso == null || !dataIso.contains("-")) return ""
    val partes = dataIso.split("-")
    // A value with exactly three dash parts is reordered from yyyy-mm-dd to dd/mm/yyyy. Any other
    // part count is returned unchanged.
    return if (partes.size == 3) "${partes[2]}/${partes[1]}/${partes[0]}" else dataIso
}

fun formatarCpf(cpf: String?): String {
    if (cpf == null) return ""

    // Padding restores leading zeros lost when a value was stored as a number. Past 11 digits,
    // only the first 11 are formatted.
    val cpfLimpo = cpf.filter { it.isDigit() }.padStart(11, '0')

    return cpfLimpo.replace(
        Regex("(\\d{3})(\\d{3})(\\d{3})(\\d{2})"),
        "$1.$2.$3-$4"
    )
}

fun formatarWhatsapp(whatsapp: String?): String {
    if (whatsapp == null) return ""

    val numero = whatsapp.filter { it.isDigit() }

    // Fewer than 13 digits do not match and come back as bare digits.
    return numero.replace(
        Regex("(\\d{2})(\\d{2})(\\d{5})(\\d{4})"),
        "($1) $2 $3-$4"
    )
}

fun formatarCep(cep: String?): String {
    if (cep == null) return ""
    val cepLimpo = cep.filter { it.isDigit() }.padStart(8, '0')
    return cepLimpo.replace(Regex("(\\d{2})(\\d{3})(\\d{3})"), "$1.$2-$3")
}

/**
 * dd/MM/aaaa digitado vira aaaa-MM-dd; um texto sem as três partes volta como está.
 */
fun converterDataParaISO(data: String): String {
    val partes = data.split("/")
    return if (partes.size == 3) "${partes[2]}-${partes[1]}-${partes[0]}" else data
}

/**
 * Data e hora ISO locais (como data_fim de uma edição) em "dd/MM/aaaa às HH:mm"; um valor que
 * não se lê volta como está.
 */
fun formatarData(dataIso: String): String = try {
    LocalDateTime.parse(dataIso)
        .format(DateTimeFormatter.ofPattern("dd/MM/yyyy 'às' HH:mm"))
} catch (e: Exception) {
    dataIso
}
