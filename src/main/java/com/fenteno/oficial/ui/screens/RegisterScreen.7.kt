package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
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
import androidx.compose.ui.graphics.vector.ImageVector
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

/**
 * The error flags are decided by the caller; this form only displays them and checks neither the
 * length nor the equality of the passwords.
 */
@Composable
fun FormularioSeguranca(
    senha: MutableState<TextFieldValue>,
    confirmacaoSenha: MutableState<TextFieldValue>,
    senhaErro: Boolean,
    confirmacaoErro: Boolean
) {
    SeçãoFormulario("🔒 Segurança")

    CampoTexto(
        label = "Senha",
        state = senha,
        icon = Icons.Default.Lock,
        obrigatorio = true,
        erro = senhaErro,
        mensagemErro = "Mínimo 6 caracteres"
    )

    CampoTexto(
        label = "Confirmar Senha",
        state = confirmacaoSenha,
        icon = Icons.Default.CheckCircle,
        obrigatorio = true,
        erro = confirmacaoErro,
        mensagemErro = "As senhas estão diferentes"
    )
}

@Composable
fun SeçãoFormulario(titulo: String) {
    Text(
        titulo,
        fontSize = 18.sp,
        color = MaterialTheme.colorScheme.primary
    )
    Spacer(Modifier.height(12.dp))
}

/**
 * Formatting runs only when aplicarFormato is true and formato is non-null; either alone leaves
 * the typed text as is.
 */
@Composable
fun CampoTexto(
    label: String,
    state: MutableState<TextFieldValue>,
    icon: ImageVector,
    tipoTeclado: KeyboardType = KeyboardType.Text,
    obrigatorio: Boolean = false,
    formato: CampoFormato? = null,
    aplicarFormato: Boolean = false,
    erro: Boolean = false,
    limparAoDigitar: Boolean = false,
    mensagemErro: String = ""
) {

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Every edit rebuilds the value with the caret after the last character, since formatting
        // may change the length; a caret or selection the user placed mid-text is dropped.
        OutlinedTextField(
            value = state.value,
            onValueChange = { novoValor ->

                val textoAtual =
                    if (limparAoDigitar) novoValor.text
                    else novoValor.text

                // Aplicar formatação
                val textoFormatado =
                    if (aplicarFormato && formato != null)
                        formatar(textoAtual, formato)
                    else
                        textoAtual

                // Atualiza o state
                state.value = TextFieldValue(
                    textoFormatado,
                    selection = TextRange(textoFormatado.length)
                )
            },

            modifier = Modifier.fillMaxWidth(),

            label = {
                Text(
                    label,
                    color = if (erro) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurface
                )
            },

            leadingIcon = {
                Icon(icon, contentDescription = null, tint = greenPrimary)
            },

            trailingIcon = {
                if (erro) {
                    Icon(
                        Icons.Default.Warning,
                        contentDescription = "Erro",
                        tint = MaterialTheme.colorScheme.error
                    )
                }
            },

            isError = erro,
            keyboardOptions = KeyboardOptions(
                keyboardType = tipoTeclado,
                imeAction = ImeAction.Next
            ),

            shape = RoundedCornerShape(12.dp),

            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor =
                    if (erro) MaterialTheme.colorScheme.error else greenPrimary,
                unfocusedBorderColor =
                    if (erro) MaterialTheme.colorScheme.error else greenSecondary,
                cursorColor = greenPrimary
            ),

            textStyle = TextStyle(fontSize = 22.sp)

        )

        // Exibir mensagem abaixo se houver erro
        if (erro && mensagemErro.isNotBlank()) {
            // With the default empty mensagemErro an error shows only the red styling and warning
            // icon, no text.
            MensagemErro(mensagemErro, true)
        }
    }
}

/**
 * Title-cases a name: "MARIA DA SILVA" becomes "Maria da Silva". Splitting on single spaces keeps
 * empty pieces, so runs of spaces and leading or trailing spaces come back unchanged.
 */
fun formatarTexto(texto: String): String {
    val conectores = setOf("de", "do", "dos", "da", "das", "e")

    return texto
        .lowercase()
        .split(" ")
        .joinToString(" ") { palavra ->
            when {
                // Connectors stay lowercase even as the first word, so "DE SOUZA" becomes "de
                // Souza".
                palavra in conectores -> palavra
                // Only the first character is raised; the rest was already lowercased, so "o'NEIL"
                // becomes "O'neil".
                palavra.isNotEmpty() -> palavra.replaceFirstChar { it.uppercase() }
                else -> palavra
            }
        }
}
