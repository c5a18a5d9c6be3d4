/*
 * Composes a login form with a masked CPF field that keeps only digits, a password field with a
 * visibility toggle, and a button that runs performLogin in a coroutine. It also has links to
 * registration and to a password recovery dialog. The CPF state is shared with that dialog, so a
 * CPF typed in either place shows in both. The loading and error states are handed to performLogin
 * as mutable states rather than as values.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.fenteno.oficial.ui.theme.GreenBackground
import com.fenteno.oficial.utils.converterDataParaISO
import com.fenteno.oficial.utils.formatarCPF
import com.fenteno.oficial.viewmodel.UserViewModel
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(
    userViewModel: UserViewModel,
    onLoginSuccess: () -> Unit,
    onNavigateToRegister: () -> Unit
) {
    // O CPF fica só com os dígitos; o campo mostra a máscara
    val cpf = remember { mutableStateOf("") }
    val senha = remember { mutableStateOf("") }
    // Disables the button and replaces its label with a spinner while true.
    val isLoading = remember { mutableStateOf(false) }
    // A blank message hides the error text.
    val mensagemErro = remember { mutableStateOf("") }
    var senhaVisivel by remember { mutableStateOf(false) }
    // Controls whether the recovery dialog is composed, and the dialog's close callback clears it.
    var mostrarRecuperacao by remember { mutableStateOf(false) }
    // The scope is tied to this composable, so a login still running is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GreenBackground)
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The field gets the state itself, not its value, so its edits write straight into cpf.
        CampoCpfLogin(cpf)
        Spacer(modifier = Modifier.height(12.dp))

        OutlinedTextField(
            value = senha.value,
            onValueChange = { senha.value = it },
            label = { Text("Senha") },
            singleLine = true,
            visualTransformation = if (senhaVisivel) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                IconButton(onClick = { senhaVisivel = !senhaVisivel }) {
                    // The icon shows the current state: Visibility while the password is readable,
                    // VisibilityOff while it is masked.
                    LoginVisibilityIcon(if (senhaVisivel) Icons.Filled.Visibility else Icons.Filled.VisibilityOff)
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        if (mensagemErro.value.isNotBlank()) {
            Text(mensagemErro.value, color = MaterialTheme.colorScheme.error)
        }
        Spacer(modifier = Modifier.height(16.dp))

        // performLogin encerra o carregamento em todos os caminhos
        Button(
            onClick = {
                isLoading.value = true
                mensagemErro.value = ""
                scope.launch {
                    // This runs in the remembered scope after the flags above are set, so enabled
                    // already blocks a second tap and the old error is already gone.
                    performLogin(userViewModel, onLoginSuccess, cpf, senha, isLoading, mensagemErro)
                }
            },
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth()
        ) {
            if (isLoading.value) CircularProgressIndicator(modifier = Modifier.size(20.dp)) else Text("Entrar")
        }

        TextButton(onClick = onNavigateToRegister) { Text("Criar conta") }
        // Opens the recovery dialog with the CPF already typed, because the dialog shares the cpf
        // state.
        TextButton(onClick = { mostrarRecuperacao = true }) { Text("Esqueci minha senha") }
    }

    if (mostrarRecuperacao) {
        // onFechar only clears the flag, so the typed CPF stays in the shared state after the
        // dialog closes.
        DialogRecuperarSenha(userViewModel, cpf) { mostrarRecuperacao = false }
    }
}

/**
 * Used by both the login form and the recovery dialog. Each composition builds a fresh
 * TextFieldValue from cpf, so the field keeps no selection of its own.
 */
@Composable
private fun CampoCpfLogin(cpf: MutableState<String>) {
    // Cada edição guarda só os dígitos (até 11) e o cursor fica no fim do texto mascarado
    val formatado = formatarCPF(cpf.value)
    // A paste follows the same rule: 123.456.789-0912 is stored as 12345678909 after take(11).
    OutlinedTextField(
        value = TextFieldValue(formatado, TextRange(formatado.length)),
        onValueChange = { cpf.value = it.text.filter { c -> c.isDigit() }.take(11) },
        label = { Text("CPF") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Asks for a CPF and a birth date, then calls recuperarSenha with the date passed through
 * converterDataParaISO. Each reply replaces the message shown inside the dialog.
 */
@Composable
private fun DialogRecuperarSenha(
    userViewModel: UserViewModel,
    cpf: MutableState<String>,
    onFechar: () -> Unit
) {
    // This state lives only while the dialog is composed, so closing and reopening the dialog
    // starts with an empty date.
    val dataNascimento = remember { mutableStateOf(TextFieldValue("")) }
    // Empty until the first reply. On success it holds a fixed text and ignores msg, and on
    // failure it holds msg as given.
    var mensagem by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onFechar,
        title = { Text("Recuperar senha") },
        text = {
            Column {
                CampoCpfLogin(cpf)
                // invalido and menorDeIdade are always false here, and the date is sent as
                // converted, with no check in this dialog.
                CampoDataNascimento(dataNascimento, invalido = false, menorDeIdade = false)
                if (mensagem.isNotBlank()) Text(mensagem)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                userViewModel.recuperarSenha(cpf.value, converterDataParaISO(dataNascimento.value.text)) { sucesso, msg ->
                    mensagem = if (sucesso) "Nova senha enviada para o seu WhatsApp." else msg
                }
            }) { Text("Recuperar") }
        },
        dismissButton = { TextButton(onClick = onFechar) { Text("Fechar") } }
    )
}
