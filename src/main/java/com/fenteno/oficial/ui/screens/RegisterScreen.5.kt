package com.fenteno.oficial.ui.screens

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.ui.theme.greenPrimary
import com.fenteno.oficial.ui.theme.greenSecondary

/**
 * Expands and fades in over 150 ms when visible, and shrinks and fades out when hidden.
 */
@Composable
fun MensagemErro(mensagem: String, visible: Boolean) {
    AnimatedVisibility(
        visible = visible,
        enter = expandVertically(animationSpec = tween(durationMillis = 150)) + fadeIn(),
        exit = shrinkVertically(animationSpec = tween(durationMillis = 150)) + fadeOut()
    ) {
        Text(
            text = mensagem,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            textAlign = TextAlign.Start
        )
    }
}

fun formatarTexto(texto: String): String {
    val textoMinusculo = texto.lowercase()
    // Splitting on single spaces and dropping empty pieces collapses runs of spaces and removes
    // leading and trailing ones, so "  ana   MARIA " becomes "Ana Maria" and blank input becomes
    // "". Only the space character separates words; tabs stay inside a word.
    val palavras = textoMinusculo.trim().split(" ").filter { it.isNotEmpty() }
    return palavras.joinToString(" ") { palavra ->
        val primeiraLetraMaiuscula = palavra.replaceFirstChar { it.uppercase() }
        primeiraLetraMaiuscula
    }
}

@Composable
fun CampoApelido(apelido: MutableState<TextFieldValue>) {
    var mostrarErro by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // getSystemService can return null, which is why every vibrate call below uses a safe call.
    val vibrator = context.getSystemService(Vibrator::class.java)

    // While the error is on, every accent colour switches to the theme's error colour.
    val cursorColor = if (mostrarErro) MaterialTheme.colorScheme.error else greenPrimary
    val focusedBorderColor = if (mostrarErro) MaterialTheme.colorScheme.error else greenPrimary
    val unfocusedBorderColor = if (mostrarErro) MaterialTheme.colorScheme.error else greenSecondary
    val focusedLabelColor = if (mostrarErro) MaterialTheme.colorScheme.error else greenPrimary
    val unfocusedLabelColor = if (mostrarErro) MaterialTheme.colorScheme.error else greenSecondary

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        OutlinedTextField(
            value = apelido.value,
            onValueChange = { newApelido ->
                // limite de 12 caracteres; ao atingi-lo mostra o erro e vibra
                val textoFormatado = formatarTexto(newApelido.text)
                val textoFinal = if (textoFormatado.length > 12) textoFormatado.take(12) else textoFormatado
                apelido.value = TextFieldValue(
                    text = textoFinal,
                    selection = TextRange(textoFinal.length)
                )
                mostrarErro = textoFinal.length == 12
                if (mostrarErro) {
                    // VibrationEffect only exists from API 26; older devices use the deprecated
                    // duration overload.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator?.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("DEPRECATION")
                        vibrator?.vibrate(100)
                    }
                }
            },
            label = {
                Text(
                    "Como quer ser chamado?",
                    color = if (mostrarErro) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Visible,
                    softWrap = false,
                    maxLines = 1
                )
            },
            singleLine = true,
            leadingIcon = {
                Icon(Icons.Default.Person, contentDescription = "Apelido", tint = greenPrimary)
            },
            trailingIcon = {
                if (mostrarErro) {
                    Icon(Icons.Default.Warning, contentDescription = "Erro", tint = MaterialTheme.colorScheme.error)
                }
            },
            textStyle = TextStyle(fontSize = 22.sp),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = focusedBorderColor,
                unfocusedBorderColor = unfocusedBorderColor,
                cursorColor = cursorColor,
                focusedLabelColor = focusedLabelColor,
                unfocusedLabelColor = unfocusedLabelColor
            ),
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            )
        )

        MensagemErro("Coloque um nome menor", mostrarErro)
    }
}
