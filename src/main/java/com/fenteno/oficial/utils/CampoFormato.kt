package com.fenteno.oficial.utils

enum class CampoFormato { DATA, CEP, UF }

/**
 * Máscaras aplicadas enquanto se digita: DATA vira dd/MM/aaaa aos poucos (no máximo 8 dígitos),
 * CEP usa formatarCEP e UF guarda só as duas primeiras letras, em maiúsculas.
 */
fun formatarCampo(texto: String, formato: CampoFormato): String = when (formato) {
    CampoFormato.DATA -> {
        val digitos = texto.filter { it.isDigit() }.take(8)
        when {
            digitos.length <= 2 -> digitos
            digitos.length <= 4 -> "${digitos.take(2)}/${digitos.drop(2)}"
            else -> "${digitos.take(2)}/${digitos.substring(2, 4)}/${digitos.drop(4)}"
        }
    }
    CampoFormato.CEP -> formatarCEP(texto)
    CampoFormato.UF -> texto.filter { it.isLetter() }.take(2).uppercase()
}
