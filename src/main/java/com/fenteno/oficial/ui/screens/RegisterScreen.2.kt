package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wc
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.ui.theme.GreenSecondary
import com.fenteno.oficial.utils.validarCPF
import com.fenteno.oficial.viewmodel.CadastroViewModel

/**
 * Takes `s` as digits only. No request is sent for fewer than 11 digits or for a CPF that fails
 * `validarCPF`. Only the in-flight lock stops overlapping requests.
 */
private fun verificarCpfNoApp(
    context: android.content.Context,
    model: CadastroViewModel,
    verificandoCpf: MutableState<Boolean>,
    erroCpf: MutableState<Boolean>,
    cpfJaCadastrado: MutableState<Boolean>,
    mensagemCpf: MutableState<String>,
    cpfSalvo: MutableState<String>,
    campoCpf: MutableState<TextFieldValue>,
    s: String // O CPF só com números
) {
    // While a request is pending, every call returns here. Even a shortened entry leaves the old
    // flags and message in place until the response arrives.
    if (verificandoCpf.value) return // Evita consultas simultâneas no servidor

    //  Limpa tudo imediatamente se o texto estiver incompleto
    if (s.length < 11) {
        erroCpf.value = false
        cpfJaCadastrado.value = false
        mensagemCpf.value = ""
        return
    }

    // Passa na validação offline
    if (!validarCPF(s)) {
        erroCpf.value = true
        cpfJaCadastrado.value = false
        mensagemCpf.value = "CPF inválido"
        vibrarErro(context)
        return
    }

    // Era válido até agora, removemos qualquer erro antigo
    erroCpf.value = false
    cpfJaCadastrado.value = false
    mensagemCpf.value = ""

    //  Guarda o CPF atual
    cpfSalvo.value = s

    // Bloqueia novas verificações enquanto o servidor responde
    verificandoCpf.value = true

    model.verificarCPF(s) { existe ->
        verificandoCpf.value = false // Libera para a próxima verificação

        // The in-flight flag is already cleared above, so a dropped stale result still frees the
        // next check. Only the digits are compared, so mask characters typed in the field do not
        // count as a change.
        val cpfAtualVisivel = campoCpf.value.text.filter { it.isDigit() }

        // Se o campo mudou enquanto o servidor respondia, ignora o resultado
        if (cpfAtualVisivel != s) {
            return@verificarCPF
        }

        if (existe) {
            cpfJaCadastrado.value = true
            mensagemCpf.value = "CPF já cadastrado"
            vibrarErro(context)
        } else {
            // The message stays empty because it was already cleared before the request.
            cpfJaCadastrado.value = false
        }
    }
}

private fun verificarWhatsappNoApp(
    model: CadastroViewModel,
    whatsappSalvo: MutableState<String>,
    campoWhatsapp: MutableState<TextFieldValue>,
    context: android.content.Context,
    whatsappInvalido: MutableState<Boolean>,
    s: String
) {
    //  Guarda o WhatsApp atual
    whatsappSalvo.value = s

    // There is no in-flight flag here. Overlapping responses are filtered only by the
    // visible-field comparison below, and `s` goes to the server without a length or format check.
    model.verificarWhatsapp(s) { existe ->
        val whatsappAtualVisivel = campoWhatsapp.value.text.filter { it.isDigit() }

        // Se o campo mudou enquanto o servidor respondia, ignora o resultado
        if (whatsappAtualVisivel != s) {
            return@verificarWhatsapp
        }

        if (existe) {
            whatsappInvalido.value = true
            vibrarErro(context)
        } else {
            whatsappInvalido.value = false
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CampoSexoPersonalizado(sexoSelecionado: String, onSexoSelecionado: (String) -> Unit) {
    // Opções exibidas no menu
    val opcoesSexo = listOf("Masculino", "Feminino")
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded }
    ) {
        // The field is read-only, so the value can only change through a menu pick.
        OutlinedTextField(
            readOnly = true,
            value = sexoSelecionado,
            onValueChange = {}, // Readonly não precisa de onValueChange
            label = { Text("Sexo") },
            leadingIcon = {
                Icon(Icons.Default.Wc, "Sexo", tint = GreenPrimary)
            },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = GreenPrimary,
                focusedBorderColor = GreenPrimary,
                unfocusedBorderColor = GreenSecondary
            ),
            textStyle = TextStyle(fontSize = 22.sp)
        )

        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.background, RoundedCornerShape(12.dp))
        ) {
            // The stored value is the label text itself, "Masculino" or "Feminino".
            opcoesSexo.forEach { opcao ->
                DropdownMenuItem(
                    text = {
                        Text(
                            opcao,
                            fontWeight = FontWeight.Bold
                        )
                    },
                    onClick = {
                        onSexoSelecionado(opcao)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Checks only that the step's required fields are not blank. Whitespace-only text counts as empty,
 * and formats are not checked. Any step outside 1 to 4 returns false.
 */
fun validarCamposPreenchidosDoStep(
    step: Int,
    nome: TextFieldValue,
    apelido: TextFieldValue,
    dataNascimento: TextFieldValue,
    sexo: String,
    cpf: TextFieldValue,
    whatsapp: TextFieldValue,
    cep: TextFieldValue,
    uf: TextFieldValue,
    cidade: TextFieldValue,
    bairro: TextFieldValue,
    rua: TextFieldValue,
    senha: TextFieldValue,
    confirmacaoSenha: TextFieldValue
): Boolean {
    return when (step) {
        1 -> nome.text.isNotBlank() && apelido.text.isNotBlank() && dataNascimento.text.isNotBlank() && sexo.isNotBlank()
        2 -> cpf.text.isNotBlank() && whatsapp.text.isNotBlank()
        3 -> cep.text.isNotBlank() && uf.text.isNotBlank() && cidade.text.isNotBlank() && bairro.text.isNotBlank() && rua.text.isNotBlank()
        4 -> senha.text.isNotBlank() && confirmacaoSenha.text.isNotBlank()
        else -> false
    }
}
