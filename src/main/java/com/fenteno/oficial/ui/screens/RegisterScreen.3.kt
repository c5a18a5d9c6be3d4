package com.fenteno.oficial.ui.screens

import android.os.Vibrator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.ui.theme.greenPrimary
import com.fenteno.oficial.ui.theme.greenSecondary
import com.fenteno.oficial.utils.formatarCPF
import com.fenteno.oficial.utils.validarCPF

/**
 * The caller owns the text state and whether the error shows. This field never sets
 * mostrarErroExterno itself.
 */
@Composable
fun CampoCPF(
    cpf: MutableState<TextFieldValue>,
    mostrarErroExterno: Boolean,
    mensagemErro: String,
    onValorCorrigido: () -> Unit, // callback quando a pessoa digitar correto
    onLimparErrosCPF: () -> Unit,

    forcarVerificacaoCPF: () -> Unit,
) {
    val context = LocalContext.current
    val vibrator = context.getSystemService(Vibrator::class.java)

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Every edit keeps only the digits and reformats them, so pasted punctuation or letters
        // are dropped. The cursor is always put at the end, because the inserted mask characters
        // would shift any earlier selection.
        OutlinedTextField(
            value = cpf.value,
            onValueChange = { novo ->
                val numeros = novo.text.filter { it.isDigit() }
                val formatado = formatarCPF(numeros)
                cpf.value = TextFieldValue(formatado, TextRange(formatado.length))



                if (numeros.length < 11) {
                    // While fewer than 11 digits are typed, errors are cleared on each keystroke
                    // so a half-typed CPF never stays marked as wrong.
                    onLimparErrosCPF()     // limpa os erros do CPF enquanto digita
                    forcarVerificacaoCPF()

                }

                if (numeros.length == 11 && validarCPF(numeros)) {
                    // With exactly 11 digits that fail validarCPF, or with more than 11, neither
                    // branch runs, so any error already shown stays. Only a complete, valid number
                    // reports the correction, and errors are cleared before the callbacks run.
                    onLimparErrosCPF()     // limpa os erros do CPF
                    onValorCorrigido()
                    forcarVerificacaoCPF()
                }

            },
            textStyle = TextStyle(fontSize = 22.sp),
            label = {
                Text(
                    "CPF",
                    color = if (mostrarErroExterno)
                        MaterialTheme.colorScheme.error
                    else
                        MaterialTheme.colorScheme.onSurface
                )
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Filled.Person,
                    contentDescription = null
                )
            },
            trailingIcon = {
                if (mostrarErroExterno) {
                    Icon(
                        imageVector = Icons.Filled.Warning,
                        contentDescription = "Erro",
                        tint = MaterialTheme.colorScheme.error
                    )
                }
            },
            isError = mostrarErroExterno,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),

            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = greenPrimary,

                focusedBorderColor =
                    if (mostrarErroExterno) MaterialTheme.colorScheme.error
                    else greenPrimary,

                unfocusedBorderColor =
                    if (mostrarErroExterno) MaterialTheme.colorScheme.error
                    else greenSecondary
            )


        )

        // The flag alone turns the field red. The text appears only when a non-blank message is
        // also given.
        if (mostrarErroExterno && mensagemErro.isNotBlank()) {
            MensagemErro(mensagemErro, true)
        }
    }
}
