package com.fenteno.oficial.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.fenteno.oficial.utils.CampoFormato
import com.fenteno.oficial.utils.formatarCampo

// Value-change handler for the text field: filters and formats the input, then stores it in the state.
private fun campoTextoInputFilter(
    formato: CampoFormato?,
    capitalizarPrimeiroNome: Boolean,
    state: MutableState<TextFieldValue>,
    moverCursorAoFinal: Boolean
): (TextFieldValue) -> Unit = { input ->
    var digits = input.text
    when (formato) {
        // Non-digits are dropped before the 8-character cap, so typed separators never use up the
        // limit; "01310-100" becomes "01310100" before formatting.
        CampoFormato.CEP -> digits = digits.filter { it.isDigit() }.take(8)
        // Only the first two letters are kept, then uppercased, so "s1p" becomes "SP".
        CampoFormato.UF -> digits = digits.filter { it.isLetter() }.take(2).uppercase()
        else -> {}
    }
    val formatted = formato?.let { formatarCampo(digits, it) } ?: digits
    val finalText = if (capitalizarPrimeiroNome) formatarTexto(formatted) else formatted
    state.value = TextFieldValue(
        text = finalText,
        selection = if (moverCursorAoFinal) TextRange(finalText.length) else input.selection
    )
}
