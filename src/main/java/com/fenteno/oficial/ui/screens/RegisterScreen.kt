package com.fenteno.oficial.ui.screens

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.with
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.fenteno.oficial.data.remote.buscarEnderecoPorCep
import com.fenteno.oficial.model.UsuarioCadastro
import com.fenteno.oficial.ui.navigation.Screen
import com.fenteno.oficial.ui.theme.GreenBackground
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.ui.theme.GreenSecondary
import com.fenteno.oficial.ui.utils.ehMaiorDeIdade
import com.fenteno.oficial.utils.converterDataParaISO
import com.fenteno.oficial.utils.removerPrefixoLogradouro
import com.fenteno.oficial.utils.validarCPF
import com.fenteno.oficial.viewmodel.CadastroViewModel
import com.fenteno.oficial.viewmodel.CadastroViewModelFactory
import com.fenteno.oficial.viewmodel.UserViewModel

/**
 * Choices for the Sex dropdown. The chosen string is sent unchanged in the registration.
 */
private val opcoesSexo = listOf("Masculino", "Feminino")

/**
 * Vibrates for 100 ms to signal an error. API 26 and later need a VibrationEffect, and older
 * devices use the deprecated long overload. If there is no vibrator service, the safe calls make
 * this do nothing.
 */
fun vibrarErro(context: Context) {
    val vibrator = context.getSystemService(Vibrator::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator?.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator?.vibrate(100)
    }
}

@Composable
fun RegisterScreen(
    navController: NavController,
    onRegisterSuccess: (uid: String) -> Unit,
    userViewModel: UserViewModel
) {
    // Current step, from 1 to 4. It uses plain remember, unlike the field values below, so it is
    // not restored the way the rememberSaveable fields are.
    val step = remember { mutableStateOf(1) }

    /* STATES */
    val nome = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val apelido = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val dataNascimento = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val sexoSelecionado = rememberSaveable { mutableStateOf("") }
    val cpf = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val whatsapp = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val cep = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val uf = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val cidade = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val bairro = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val rua = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }

    val senha = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val confirmacaoSenha = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }

    // Error flags use plain remember, so they are not restored with the field values.
    val erroMensagem = remember { mutableStateOf("") }
    val mostrarErroData = remember { mutableStateOf(false) }
    val mostrarErroMenorIdade = remember { mutableStateOf(false) }
    val mostrarErroCPFInvalido = remember { mutableStateOf(false) }
    val mostrarErroCPFDuplicado = remember { mutableStateOf(false) }
    val ultimoCpfVerificado = remember { mutableStateOf("") }
    // Set to true on every CPF edit and cleared after a check. It is a key of the CPF effect.
    val forcarVerificacaoCPF = remember { mutableStateOf(false) }
    val verificandoCPF = remember { mutableStateOf(false) }
    val mostrarErroWhatsapp = remember { mutableStateOf(false) }
    val mostrarErroWhatsappFormato = remember { mutableStateOf(false) }
    // Holds the last WhatsApp number sent for checking. The second WhatsApp effect compares
    // against it so the same number is not checked twice.
    val whatsappJaVerificado = remember { mutableStateOf("") }
    val mostrarErroNome = remember { mutableStateOf(false) }
    val mostrarErroCidade = remember { mutableStateOf(false) }
    val mostrarErroCep = remember { mutableStateOf(false) }
    val mostrarErroSenha = remember { mutableStateOf(false) }
    val mostrarErroConfirmacao = remember { mutableStateOf(false) }

    val context = LocalContext.current
    val vibrator = context.getSystemService(Vibrator::class.java)

    // Cria o ViewModel de cadastro
    val viewModel: CadastroViewModel = viewModel(
        factory = CadastroViewModelFactory(userViewModel)
    )

    // ===== LÓGICA PRINCIPAL =====

    // Buscar endereço pelo CEP (em tempo real)
    LaunchedEffect(cep.value.text) {
        // The lookup runs only on exactly 8 digits after stripping mask characters, e.g.
        // "01310-100" becomes "01310100". Because the effect is keyed on the text, each keystroke
        // cancels any lookup still in flight.
        val cepLimpo = cep.value.text.filter { it.isDigit() }
        if (cepLimpo.length == 8) {
            println("Buscando endereço para o CEP: $cepLimpo")
            try {
                val endereco = buscarEnderecoPorCep(cepLimpo)
                // A result without a cep counts as not found, the same as a null result.
                if (endereco != null && endereco.cep != null) {
                    // A successful lookup overwrites whatever the user typed in UF, city, district
                    // and street.
                    uf.value = TextFieldValue(endereco.uf.orEmpty())
                    cidade.value = TextFieldValue(endereco.localidade.orEmpty())
                    bairro.value = TextFieldValue(endereco.bairro.orEmpty())

                    // ✅ Remove prefixo do logradouro automaticamente
                    val ruaLimpa = removerPrefixoLogradouro(endereco.logradouro.orEmpty())
                    rua.value = TextFieldValue(ruaLimpa)

                    mostrarErroCep.value = false
                } else {
                    mostrarErroCep.value = true
                    vibrarErro(context)
                }
            } catch (e: Exception) {
                mostrarErroCep.value = true
                vibrarErro(context)
            }
        } else {
            // While the CEP is incomplete or too long, no error is shown.
            mostrarErroCep.value = false
        }

    }

    // Validação em tempo real da cidade
    LaunchedEffect(cidade.value.text, step.value) {
        // This only clears the city error once the input becomes valid. The error itself is set
        // only by Advance on step 3. The rule is at least 3 characters after trim, letters and
        // whitespace only: "São Paulo" passes and "Rio 2" fails.
        if (step.value == 3 && mostrarErroCidade.value) {
            val cidadeLimpa = cidade.value.text.trim()
            if (cidadeLimpa.length >= 3 && cidadeLimpa.all { it.isLetter() || it.isWhitespace() }) {
                mostrarErroCidade.value = false
            }
        }
    }

    // This only clears the name error. The rule matches the step 1 Advance check: at least two
    // words and at least 10 characters once spaces are removed. "Ana Souza" (8) fails and "Maria
    // Souza" (10) passes.
    LaunchedEffect(nome.value.text, step.value) {
        if (step.value == 1 && mostrarErroNome.value) {
            val nomeCompleto = nome.value.text.trim()
            val partes = nomeCompleto.split(" ").filter { it.isNotBlank() }

            if (partes.size >= 2 && nomeCompleto.replace(" ", "").length >= 10) {
                mostrarErroNome.value = false
            }
        }
    }

    // Validação geral das etapas
    LaunchedEffect(
        nome.value.text,
        apelido.value.text,
        dataNascimento.value.text,
        sexoSelecionado.value,
        step.value
    ) {
        // Clears the general message once all four step 1 inputs are non-blank.
        if (step.value == 1 &&
            nome.value.text.isNotBlank() &&
            apelido.value.text.isNotBlank() &&
            dataNascimento.value.text.isNotBlank() &&
            sexoSelecionado.value.isNotBlank()
        ) {
            erroMensagem.value = ""
        }

        // A 10-character date clears the format error. The age check is done in its own effect.
        if (step.value == 1 && dataNascimento.value.text.length == 10) {
            mostrarErroData.value = false
        }
    }

    // ===== VERIFICAÇÃO INSTANTÂNEA DE CPF NO APP =====
    LaunchedEffect(step.value, cpf.value.text, forcarVerificacaoCPF.value) {
        // CPF is checked only while step 2 is shown, and only once it has 11 digits.
        if (step.value != 2) return@LaunchedEffect
        val cpfLimpo = cpf.value.text.filter { it.isDigit() }
        if (cpfLimpo.length == 11) {
            verificarCpfNoApp(
                context, viewModel, verificandoCPF, mostrarErroCPFInvalido,
                mostrarErroCPFDuplicado, erroMensagem, ultimoCpfVerificado,
                cpf, cpfLimpo
            )
            // Cleared after the check so the next edit sets it again.
            forcarVerificacaoCPF.value = false
        }

    }

// ===== VERIFICAÇÃO INSTANTÂNEA DE WHATSAPP NO APP =====
    LaunchedEffect(whatsapp.value.text, step.value) {
        // A complete 11-digit number triggers the duplicate check. Going back under 11 digits
        // hides a duplicate error left over from a previous number.
        if (step.value == 2) {
            val cleaned = whatsapp.value.text.filter { it.isDigit() }
            if (cleaned.length == 11) {
                verificarWhatsappNoApp(
                    viewModel, whatsappJaVerificado, whatsapp, context,
                    mostrarErroWhatsapp, cleaned
                )
            }
            if (cleaned.length < 11 && mostrarErroWhatsapp.value) {
                mostrarErroWhatsapp.value = false
            }
        }

    }
    LaunchedEffect(whatsapp.value.text, step.value) {
        if (step.value == 2) {
            val cleaned = whatsapp.value.text.filter { it.isDigit() }
            // The "too short" error is dropped as soon as 11 digits are reached.
            if (cleaned.length >= 11 && mostrarErroWhatsappFormato.value) {
                mostrarErroWhatsappFormato.value = false
            }
            // A number already sent for checking is not checked again.
            if (cleaned.length == 11 && cleaned != whatsappJaVerificado.value) {
                verificarWhatsappNoApp(
                    viewModel, whatsappJaVerificado, whatsapp, context,
                    mostrarErroWhatsapp, cleaned
                )
            }
            if (cleaned.length < 11 && mostrarErroWhatsapp.value) {
                mostrarErroWhatsapp.value = false
            }
        }
    }

    // Verifica idade
    LaunchedEffect(dataNascimento.value.text, step.value) {
        // Every complete 10-character date is checked for age, and an underage date vibrates each
        // time it is entered.
        val data = dataNascimento.value.text
        if (step.value == 1 && data.length == 10) {
            mostrarErroData.value = false
            if (!ehMaiorDeIdade(data)) {
                mostrarErroMenorIdade.value = true
                vibrarErro(context)
            } else {
                mostrarErroMenorIdade.value = false
            }
        }
    }

    // ===== INTERFACE =====
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        GreenPrimary,
                        GreenSecondary,
                        GreenBackground
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 24.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Cadastro",
                    fontSize = 24.sp,
                    color = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Step 1 shows 25% and step 4 shows 100%.
                LinearProgressIndicator(
                    progress = step.value / 4f,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(16.dp))

                // Uma etapa por vez, com transição vertical
                AnimatedContent(
                    targetState = step.value,
                    transitionSpec = {
                        (fadeIn(animationSpec = tween(300)) + slideInVertically(animationSpec = tween(300))) with
                                (fadeOut(animationSpec = tween(200)) + slideOutVertically(animationSpec = tween(200)))
                    }
                ) { currentStep ->
                    when (currentStep) {
                        // ETAPA 1 – DADOS PESSOAIS
                        1 -> {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                OutlinedTextField(
                                    value = nome.value,
                                    onValueChange = { nome.value = it },
                                    label = { Text(if (mostrarErroNome.value) "Nome Completo *" else "Nome Completo") },
                                    leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth(),
                                    isError = mostrarErroNome.value
                                )
                                MensagemErro("Por favor, digite o nome completo", mostrarErroNome.value)

                                OutlinedTextField(
                                    value = apelido.value,
                                    onValueChange = { apelido.value = it },
                                    label = { Text("Apelido") },
                                    leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth()
                                )

                                OutlinedTextField(
                                    value = dataNascimento.value,
                                    onValueChange = { dataNascimento.value = it },
                                    label = { Text("Data de Nascimento") },
                                    leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth(),
                                    isError = mostrarErroData.value || mostrarErroMenorIdade.value
                                )
                                MensagemErro("Data inválida. Verifique o dia e mês.", mostrarErroData.value)
                                MensagemErro("Você deve ter 18 anos ou mais para se cadastrar.", mostrarErroMenorIdade.value)

                                DropdownMenuBasic(label = "Sexo", opcoes = opcoesSexo, selecionado = sexoSelecionado.value) {
                                    sexoSelecionado.value = it
                                }
                            }
                        }
                        // ETAPA 2 – DOCUMENTOS E CONTATO
                        2 -> {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // CPF
                                OutlinedTextField(
                                    value = cpf.value,
                                    onValueChange = {
                                        cpf.value = it
                                        mostrarErroCPFInvalido.value = false
                                        mostrarErroCPFDuplicado.value = false
                                        forcarVerificacaoCPF.value = true
                                    },
                                    label = { Text(if (mostrarErroCPFInvalido.value) "CPF *" else "CPF") },
                                    leadingIcon = { Icon(Icons.Default.PictureInPicture, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth(),
                                    isError = mostrarErroCPFInvalido.value || mostrarErroCPFDuplicado.value
                                )
                                // When both CPF flags are set, the duplicate message is shown
                                // instead of the invalid one.
                                if (mostrarErroCPFDuplicado.value) {
                                    MensagemErro("Oops, CPF já cadastrado!", true)
                                } else if (mostrarErroCPFInvalido.value) {
                                    MensagemErro("CPF inválido. Verifique os números.", true)
                                }

                                // WhatsApp
                                OutlinedTextField(
                                    value = whatsapp.value,
                                    onValueChange = {
                                        whatsapp.value = it
                                        mostrarErroWhatsapp.value = false
                                        mostrarErroWhatsappFormato.value = false
                                    },
                                    label = {
                                        when {
                                            mostrarErroWhatsappFormato.value -> Text("WhatsApp *")
                                            mostrarErroWhatsapp.value -> Text("WhatsApp *")
                                            else -> Text("WhatsApp")
                                        }
                                    },
                                    leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth(),
                                    isError = mostrarErroWhatsapp.value || mostrarErroWhatsappFormato.value
                                )
                                // WhatsApp has a single message slot, and the format message takes
                                // precedence over the duplicate one.
                                MensagemErro(
                                    if (mostrarErroWhatsappFormato.value) "WhatsApp muito curto" else "Este WhatsApp já está cadastrado",
                                    mostrarErroWhatsapp.value || mostrarErroWhatsappFormato.value
                                )
                            }
                        }
                        // ETAPA 3 – ENDEREÇO
                        3 -> {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                OutlinedTextField(
                                    value = cep.value,
                                    onValueChange = {
                                        cep.value = it
                                        mostrarErroCep.value = false
                                    },
                                    label = { Text("CEP") },
                                    leadingIcon = { Icon(Icons.Default.LocationOn, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth(),
                                    isError = mostrarErroCep.value
                                )
                                MensagemErro("CEP inválido.", mostrarErroCep.value)

                                OutlinedTextField(
                                    value = uf.value, onValueChange = { uf.value = it },
                                    label = { Text("UF") },
                                    leadingIcon = { Icon(Icons.Default.Place, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth()
                                )
                                OutlinedTextField(
                                    value = cidade.value, onValueChange = { cidade.value = it },
                                    label = { Text("Cidade") },
                                    leadingIcon = { Icon(Icons.Default.Place, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth(),
                                    isError = mostrarErroCidade.value
                                )
                                MensagemErro("Preencha a cidade", mostrarErroCidade.value)
                                OutlinedTextField(
                                    value = bairro.value, onValueChange = { bairro.value = it },
                                    label = { Text("Bairro") },
                                    leadingIcon = { Icon(Icons.Default.Place, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth()
                                )
                                OutlinedTextField(
                                    value = rua.value, onValueChange = { rua.value = it },
                                    label = { Text("Rua") },
                                    leadingIcon = { Icon(Icons.Default.Place, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                        // ETAPA 4 – DADOS DE ACESSO
                        else -> {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                OutlinedTextField(
                                    value = senha.value,
                                    onValueChange = {
                                        senha.value = it
                                        if (mostrarErroSenha.value) mostrarErroSenha.value = false
                                    },
                                    label = { Text(if (mostrarErroSenha.value) "Senha *" else "Senha") },
                                    leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth(),
                                    visualTransformation = PasswordVisualTransformation(),
                                    isError = mostrarErroSenha.value
                                )
                                // An empty password gets the "create" text. A password that is
                                // present but rejected gets the "valid" text.
                                val textoErroSenha = if (senha.value.text.isEmpty()) {
                                    "Crie uma senha"
                                } else {
                                    "Digite uma senha válida"
                                }
                                MensagemErro(textoErroSenha, mostrarErroSenha.value)

                                OutlinedTextField(
                                    value = confirmacaoSenha.value,
                                    onValueChange = {
                                        confirmacaoSenha.value = it
                                        if (mostrarErroConfirmacao.value) mostrarErroConfirmacao.value = false
                                    },
                                    label = { Text(if (mostrarErroConfirmacao.value) "Confirmar Senha *" else "Confirmar Senha") },
                                    leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth(),
                                    visualTransformation = PasswordVisualTransformation(),
                                    isError = mostrarErroConfirmacao.value
                                )
                                MensagemErro("Senhas diferentes", mostrarErroConfirmacao.value)
                            }
                        }
                    }
                }

                // Erros gerais; os de CPF e WhatsApp aparecem junto aos campos
                if (erroMensagem.value.isNotEmpty() &&
                    !erroMensagem.value.contains("CPF") &&
                    !erroMensagem.value.contains("WhatsApp")
                ) {
                    MensagemErro(erroMensagem.value, true)
                    Spacer(modifier = Modifier.height(8.dp))
                }

                Spacer(modifier = Modifier.height(16.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Back appears from step 2 onward. It changes only the step and leaves error
                    // flags as they are.
                    if (step.value > 1) {
                        Button(onClick = { step.value = step.value - 1 }) {
                            Text("Voltar")
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                    }

                    converterDataParaISO(dataNascimento.value.text)

                    Button(
                        onClick = {
                            erroMensagem.value = ""
                            if (!validarCamposPreenchidosDoStep(
                                    step.value,
                                    nome.value,
                                    apelido.value,
                                    dataNascimento.value,
                                    sexoSelecionado.value,
                                    cpf.value,
                                    whatsapp.value,
                                    cep.value,
                                    uf.value,
                                    cidade.value,
                                    bairro.value,
                                    rua.value,
                                    senha.value,
                                    confirmacaoSenha.value
                                )
                            ) {
                                erroMensagem.value = "Por favor, preencha todos os campos antes de continuar."
                                vibrarErro(context)
                                return@Button
                            }

                            if (step.value == 1) {
                                // Same name rule as the live name effect.
                                val nomeCompleto = nome.value.text.trim()
                                val partes = nomeCompleto.split(" ").filter { it.isNotBlank() }
                                val nomeValido = partes.size >= 2 && nomeCompleto.replace(" ", "").length >= 10
                                mostrarErroNome.value = !nomeValido

                                // Only the length is checked here. Age is computed only for a
                                // 10-character date, so an unchanged age flag can never block a
                                // short date.
                                val dataValida = dataNascimento.value.text.length == 10
                                mostrarErroData.value = !dataValida
                                if (dataValida) {
                                    mostrarErroMenorIdade.value = !ehMaiorDeIdade(dataNascimento.value.text)
                                }

                                if (!nomeValido || !dataValida || mostrarErroMenorIdade.value) {
                                    vibrarErro(context)
                                    return@Button
                                }
                            }

                            if (step.value == 2) {
                                val cpfLimpo = cpf.value.text.filter { it.isDigit() }
                                val whatsappLimpo = whatsapp.value.text.filter { it.isDigit() }

                                // This message contains "WhatsApp", so the general error area
                                // hides it. The field shows "WhatsApp muito curto" instead.
                                if (whatsappLimpo.length < 11) {
                                    mostrarErroWhatsappFormato.value = true
                                    erroMensagem.value = "WhatsApp está ERRADO"
                                    vibrarErro(context)
                                    return@Button
                                }
                                mostrarErroWhatsappFormato.value = false

                                // This message names neither CPF nor WhatsApp, so it appears in
                                // the general area below the form.
                                if (cpfLimpo.isBlank() || whatsappLimpo.isBlank()) {
                                    erroMensagem.value = "Preencha todos os campos obrigatórios."
                                    mostrarErroCPFDuplicado.value = false
                                    mostrarErroCPFInvalido.value = false
                                    vibrarErro(context)
                                    return@Button
                                }

                                // Thanks to short-circuiting, validarCPF is only ever called with
                                // exactly 11 digits. The "CPF inválido" text is hidden from the
                                // general area and shown under the CPF field.
                                if (cpfLimpo.length != 11 || !validarCPF(cpfLimpo)) {
                                    mostrarErroCPFInvalido.value = true
                                    mostrarErroCPFDuplicado.value = false
                                    erroMensagem.value = "CPF inválido"
                                    vibrarErro(context)
                                    return@Button
                                }
                                mostrarErroCPFInvalido.value = false

                                // Duplicate WhatsApp relies on the flag set by the live check.
                                // Advance does not query again, so a check still pending does not
                                // block here.
                                if (mostrarErroWhatsapp.value) {
                                    erroMensagem.value = "WhatsApp já cadastrado"
                                    vibrarErro(context)
                                    return@Button
                                }
                            }

                            if (step.value == 3) {
                                // The street prefix is stripped again because the street may have
                                // been typed or edited by hand after the CEP fill.
                                rua.value = TextFieldValue(removerPrefixoLogradouro(rua.value.text))
                                val cidadeLimpa = cidade.value.text.trim()
                                // Same city rule as the live city effect.
                                val cidadeValida = cidadeLimpa.length >= 3 &&
                                        cidadeLimpa.all { it.isLetter() || it.isWhitespace() }
                                mostrarErroCidade.value = !cidadeValida
                                if (!cidadeValida) {
                                    vibrarErro(context)
                                    return@Button
                                }
                            }

                            if (step.value == 4) {
                                val senhaDigitada = senha.value.text
                                val confirmacao = confirmacaoSenha.value.text
                                // The password needs at least 6 characters and must equal the
                                // confirmation. Both flags are set together so both messages can
                                // show at once.
                                mostrarErroSenha.value = senhaDigitada.length < 6
                                mostrarErroConfirmacao.value = senhaDigitada != confirmacao
                                if (mostrarErroSenha.value || mostrarErroConfirmacao.value) {
                                    vibrarErro(context)
                                    return@Button
                                }
                            }

                            if (step.value < 4) {
                                erroMensagem.value = ""
                                step.value = step.value + 1
                            } else {
                                erroMensagem.value = ""
                                // Text fields are trimmed, and CPF, WhatsApp and CEP keep only
                                // digits. The password is sent untrimmed, and the birth date is
                                // converted to ISO.
                                val cadastro = UsuarioCadastro(
                                    nome.value.text.trim(),
                                    apelido.value.text.trim(),
                                    converterDataParaISO(dataNascimento.value.text),
                                    sexoSelecionado.value,
                                    cpf.value.text.filter { it.isDigit() },
                                    whatsapp.value.text.filter { it.isDigit() },
                                    cep.value.text.filter { it.isDigit() },
                                    rua.value.text.trim(),
                                    bairro.value.text.trim(),
                                    cidade.value.text.trim(),
                                    uf.value.text.trim(),
                                    senha.value.text
                                )
                                // A null response is reported as a connection error and the user
                                // stays on step 4. Any non-null response stores the session, loads
                                // the current edition and opens the welcome screen.
                                viewModel.cadastrar(cadastro) { response ->
                                    if (response != null) {
                                        // The WhatsApp stored is the one submitted, not a value
                                        // from the response.
                                        userViewModel.salvarDadosUsuario(
                                            response.apelido,
                                            response.access_token,
                                            response.id,
                                            response.status,
                                            whatsapp = cadastro.whatsapp
                                        )
                                        userViewModel.carregarEdicaoAtual()
                                        navController.navigate(Screen.BoasVindas.route)
                                    } else {
                                        erroMensagem.value = "Erro ao conectar com o servidor."
                                        vibrarErro(context)
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The label follows the step: step 4 submits instead of advancing.
                        Text(if (step.value < 4) "Avançar" else "Finalizar Cadastro")
                    }
                }
            }
        }
    }
}
