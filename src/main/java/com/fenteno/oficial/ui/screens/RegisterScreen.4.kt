package com.fenteno.oficial.ui.screens

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Phone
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
import com.fenteno.oficial.utils.CampoFormato
import com.fenteno.oficial.utils.formatarCampo
import com.fenteno.oficial.utils.formatarWhatsapp

@Composable
fun CampoWhatsapp(
    whatsapp: MutableState<TextFieldValue>,
    mostrarErro: Boolean = false,
    mensagemErro: String = ""
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The text is rebuilt on each change and the cursor is moved to the end, so it stays after
        // the formatted text.
        OutlinedTextField(
            value = whatsapp.value,
            onValueChange = {
                // Keep only digits, at most 11 (area code + number)
                val apenasNumeros = it.text.filter(Char::isDigit).take(11)
                val textoFormatado = formatarWhatsapp(apenasNumeros)
                whatsapp.value = TextFieldValue(
                    text = textoFormatado,
                    selection = TextRange(textoFormatado.length)
                )
            },
            textStyle = TextStyle(fontSize = 22.sp),
            label = { Text("WhatsApp") },
            leadingIcon = {
                Icon(Icons.Default.Phone, contentDescription = "WhatsApp")
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Next
            ),
            isError = false,
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = greenPrimary,
                focusedBorderColor = greenPrimary,
                unfocusedBorderColor = greenSecondary
            )
        )

        // The error shows only when the flag is set and the message is not blank. isError stays
        // false, so the border never switches to the error colour.
        if (mostrarErro && mensagemErro.isNotBlank()) {
            MensagemErro(mensagem = mensagemErro, visivel = true)
        }
    }
}

@Composable
fun CampoDataNascimento(
    dataNascimento: MutableState<TextFieldValue>,
    invalido: Boolean,
    maiorDeIdade: Boolean
) {
    val context = LocalContext.current
    val vibrator = context.getSystemService(Vibrator::class.java)

    // When both flags are set, invalido wins, so the wrong-date message is shown rather than the
    // age message.
    val temErro = invalido || maiorDeIdade
    val mensagemErro = when {
        invalido -> "Digite a data correta."
        maiorDeIdade -> "Você precisa ser maior de 18 anos"
        else -> ""
    }

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Each edit is reformatted as a date and the cursor is moved to the end of the new text.
        OutlinedTextField(
            value = dataNascimento.value,
            onValueChange = {
                var textoDigitado = it.text
                if (textoDigitado.length > 10) {
                    // Input longer than 10 characters is cut to 10 before formatting, and the
                    // device vibrates for 100 ms to signal the rejected keystroke.
                    textoDigitado = textoDigitado.take(10)
                    // VibrationEffect needs API 26 or later. Older devices fall back to the
                    // deprecated vibrate(long).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // getSystemService may return null, so the vibration is skipped when no
                        // Vibrator is available.
                        vibrator?.vibrate(
                            VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE)
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        vibrator?.vibrate(100)
                    }
                }
                val textoFormatado = formatarCampo(textoDigitado, CampoFormato.DATA)
                dataNascimento.value = TextFieldValue(text = textoFormatado, selection = TextRange(textoFormatado.length))
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = 22.sp),
            label = { Text("Data de nascimento") },
            leadingIcon = { Icon(Icons.Default.CheckCircle, contentDescription = "Data de nascimento") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            isError = temErro,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = greenPrimary,
                focusedBorderColor = if (temErro) MaterialTheme.colorScheme.error else greenPrimary,
                unfocusedBorderColor = if (temErro) MaterialTheme.colorScheme.error else greenSecondary
            )
        )
        // Always composed, with visibility following temErro, so the message clears once both
        // flags are false.
        MensagemErro(mensagem = mensagemErro, visivel = temErro)
    }
}
