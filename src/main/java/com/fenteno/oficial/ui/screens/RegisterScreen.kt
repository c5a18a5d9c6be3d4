/*
 * Builds a four-step sign-up form with Jetpack Compose: personal data, then CPF and WhatsApp, then
 * address, then password, shown one step at a time inside a card with a progress bar.
 * RegisterScreen holds every field value and error flag as Compose state. LaunchedEffect blocks
 * keyed on field text and the current step clear errors as the user types, fill the address from a
 * CEP lookup, and ask CadastroViewModel whether a CPF or WhatsApp is already registered. The Next
 * button checks that the step's fields are filled and then applies that step's own rules before it
 * advances. On step 4 it submits a UsuarioCadastro, stores the returned session in UserViewModel
 * and navigates to the welcome screen. The rest of the file holds the error-message row,
 * dropdowns, styled field composables and the text helpers they share.
 */
package com.fenteno.oficial.ui.screens

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.Wc
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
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
import com.fenteno.oficial.utils.CampoFormato
import com.fenteno.oficial.utils.converterDataParaISO
import com.fenteno.oficial.utils.formatarCPF
import com.fenteno.oficial.utils.formatarCampo
import com.fenteno.oficial.utils.formatarWhatsapp
import com.fenteno.oficial.utils.removerPrefixoLogradouro
import com.fenteno.oficial.utils.validarCPF
import com.fenteno.oficial.viewmodel.CadastroViewModel
import com.fenteno.oficial.viewmodel.CadastroViewModelFactory
import com.fenteno.oficial.viewmodel.UserViewModel
import kotlinx.coroutines.CancellationException

/**
 * Choices for the sex dropdown on step 1. The chosen label is stored in sexoSelecionado and goes
 * into UsuarioCadastro exactly as written here, so renaming an option also changes the value that
 * is submitted.
 */
private val opcoesSexo = listOf("Masculino", "Feminino")

/**
 * Gives short haptic feedback on validation failures. On Android O (API 26) and later it plays a
 * one-shot 100 ms vibration at the default amplitude, and below that it uses the older
 * vibrate(long) call. The ?. calls make it do nothing when the device has no Vibrator service.
 */
fun vibrarErro(context: Context) {
    val vibrator = context.getSystemService(Vibrator::class.java)
    // VibrationEffect exists only from API 26, which is why the code branches on the version here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator?.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        // vibrate(long) is deprecated from API 26 but is the only option on older devices. The
        // annotation only silences the compiler warning.
        @Suppress("DEPRECATION")
        vibrator?.vibrate(100)
    }
}

/**
 * Hosts the whole registration flow. userViewModel is used twice: it is passed into the factory
 * that builds CadastroViewModel, and it receives the session data after a successful sign-up.
 * navController performs the final move to the welcome screen.
 */
@Composable
fun RegisterScreen(
    navController: NavController,
    onRegisterSuccess: (uid: String) -> Unit,
    userViewModel: UserViewModel
) {
    // Current step, from 1 to 4. It is saved like the field values below, so a restore keeps it.
    val step = rememberSaveable { mutableStateOf(1) }

    /* STATES */
    val nome = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    // Field values use rememberSaveable with TextFieldValue.Saver, so both text and cursor
    // position survive configuration changes and process restore. A user who rotates the device
    // mid-form keeps everything typed so far.
    val apelido = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val dataNascimento = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    // Holds one of the labels from opcoesSexo. An empty string means nothing has been picked yet,
    // and validarCamposPreenchidosDoStep treats that as a missing field on step 1.
    val sexoSelecionado = rememberSaveable { mutableStateOf("") }
    // CPF and WhatsApp keep whatever punctuation the user typed. Every check and the final payload
    // filter them down to digits first, so '123.456.789-09' and '12345678909' are handled alike.
    val cpf = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val whatsapp = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    // Any edit here restarts the CEP lookup effect below. On a match, that effect overwrites uf,
    // cidade, bairro and rua.
    val cep = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val uf = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val cidade = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val bairro = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val rua = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }

    // The password and its confirmation are only compared and length-checked on step 4. The
    // password is submitted untrimmed, so leading or trailing spaces are part of it.
    val senha = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val confirmacaoSenha = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }

    // Error flags and check bookkeeping use plain remember, not rememberSaveable. After the
    // activity is recreated the typed values come back, but every error starts hidden and the live
    // checks run again.
    val erroMensagem = remember { mutableStateOf("") }
    // Set by the Next button when the date text is not exactly 10 characters long. The date
    // effects clear it once the text reaches 10.
    val mostrarErroData = remember { mutableStateOf(false) }
    // True when ehMaiorDeIdade rejects a complete date. It turns the date field red just like the
    // length error does.
    val mostrarErroMenorIdade = remember { mutableStateOf(false) }
    // Invalid and duplicate CPF are tracked separately. When both are set the field shows the
    // duplicate message, and the Next button stops on either one.
    val mostrarErroCPFInvalido = remember { mutableStateOf(false) }
    val mostrarErroCPFDuplicado = remember { mutableStateOf(false) }
    // Receives the last CPF that passed the offline check and was sent to the server by
    // verificarCpfNoApp.
    val ultimoCpfVerificado = remember { mutableStateOf("") }
    // Set by every CPF edit and used as a key of the CPF effect. After a check of 11 digits, the
    // effect resets it to false.
    val forcarVerificacaoCPF = remember { mutableStateOf(false) }
    // In-flight lock for the CPF request. verificarCpfNoApp sets it before calling the server and
    // clears it at the start of the callback.
    val verificandoCPF = remember { mutableStateOf(false) }
    // mostrarErroWhatsapp means the server reported the number as already registered.
    // mostrarErroWhatsappFormato means the Next button found fewer than 11 digits. The field's
    // edit handler clears both on every keystroke.
    val mostrarErroWhatsapp = remember { mutableStateOf(false) }
    val mostrarErroWhatsappFormato = remember { mutableStateOf(false) }
    // Last WhatsApp digit string sent for the duplicate check. The second WhatsApp effect compares
    // against it so that it does not resend a check for the same number.
    val whatsappJaVerificado = remember { mutableStateOf("") }
    // The name, city, CEP, password and confirmation flags are raised by the Next button, or by
    // the CEP lookup for the CEP flag. They are lowered by the matching live effect or by editing
    // the field.
    val mostrarErroNome = remember { mutableStateOf(false) }
    val mostrarErroCidade = remember { mutableStateOf(false) }
    val mostrarErroCep = remember { mutableStateOf(false) }
    val mostrarErroSenha = remember { mutableStateOf(false) }
    val mostrarErroConfirmacao = remember { mutableStateOf(false) }

    // Used by vibrarErro throughout. It is also handed to the CPF and WhatsApp checks so that
    // their server callbacks can vibrate.
    val context = LocalContext.current

    // Cria o ViewModel de cadastro
    val viewModel: CadastroViewModel = viewModel(
        factory = CadastroViewModelFactory(userViewModel)
    )

    // ===== LÓGICA PRINCIPAL =====

    // Buscar endereço pelo CEP (em tempo real)
    LaunchedEffect(cep.value.text) {
        // The effect is keyed on the CEP text, so every keystroke restarts it and cancels the
        // previous run. Only digits count: '12345-678' becomes '12345678', which has 8 digits and
        // triggers a lookup.
        val cepLimpo = cep.value.text.filter { it.isDigit() }
        if (cepLimpo.length == 8) {
            println("Buscando endereço para o CEP: $cepLimpo")
            try {
                val endereco = buscarEnderecoPorCep(cepLimpo)
                // A null result, or a result whose cep is null, counts as 'not found'. It is shown
                // as an invalid CEP, with a vibration.
                if (endereco != null && endereco.cep != null) {
                    // The address parts overwrite whatever the user had typed in those fields.
                    // Parts the lookup left out become empty strings through orEmpty, and the
                    // step-3 blank check will then ask the user to fill them.
                    uf.value = TextFieldValue(endereco.uf.orEmpty())
                    cidade.value = TextFieldValue(endereco.localidade.orEmpty())
                    bairro.value = TextFieldValue(endereco.bairro.orEmpty())

                    // ✅ Remove prefixo do logradouro automaticamente
                    val ruaLimpa = removerPrefixoLogradouro(endereco.logradouro.orEmpty())
                    rua.value = TextFieldValue(ruaLimpa)

                    // A successful lookup clears any earlier CEP error, for example one left by a
                    // mistyped digit.
                    mostrarErroCep.value = false
                } else {
                    mostrarErroCep.value = true
                    vibrarErro(context)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a restart caused by a newer CEP value ends this
                // coroutine. Without it, the generic catch below would flag the CEP as invalid on
                // every fast edit.
                throw e
            } catch (e: Exception) {
                // Any other failure, such as a network error, is shown the same way as an unknown
                // CEP.
                mostrarErroCep.value = true
                vibrarErro(context)
            }
        } else {
            // Any digit count other than 8 is treated as incomplete, not wrong, so no error
            // appears while the user is still typing.
            mostrarErroCep.value = false
        }

    }

    // Validação em tempo real da cidade
    LaunchedEffect(cidade.value.text, step.value) {
        // This effect only clears the city error and never sets it; the Next button on step 3
        // raises it. The rule is the same as there: at least 3 characters after trimming, made
        // only of letters and whitespace. 'Rio' passes and 'S2' fails.
        if (step.value == 3 && mostrarErroCidade.value) {
            val cidadeLimpa = cidade.value.text.trim()
            if (cidadeLimpa.length >= 3 && cidadeLimpa.all { it.isLetter() || it.isWhitespace() }) {
                mostrarErroCidade.value = false
            }
        }
    }

    // Clears the name error as soon as the typed name meets the Next button's rule, without
    // waiting for another press. It acts only while the error is showing on step 1.
    LaunchedEffect(nome.value.text, step.value) {
        if (step.value == 1 && mostrarErroNome.value) {
            val nomeCompleto = nome.value.text.trim()
            val partes = nomeCompleto.split(" ").filter { it.isNotBlank() }

            // Same rule as the Next button: at least two words and at least 10 characters once the
            // spaces are removed. 'Ana Lima' has two words but only 7 letters, so it stays
            // flagged; 'Maria Souza' has 10 letters and clears it.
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
        if (step.value == 1 &&
            nome.value.text.isNotBlank() &&
            apelido.value.text.isNotBlank() &&
            dataNascimento.value.text.isNotBlank() &&
            sexoSelecionado.value.isNotBlank()
        ) {
            erroMensagem.value = ""
        }

        // A 10-character date removes the length error here. The age effect below makes the same
        // length check and also decides the age error.
        if (step.value == 1 && dataNascimento.value.text.length == 10) {
            mostrarErroData.value = false
        }
    }

    // ===== VERIFICAÇÃO INSTANTÂNEA DE CPF NO APP =====
    LaunchedEffect(step.value, cpf.value.text, forcarVerificacaoCPF.value) {
        // CPF checks run only on step 2. When the step changes, the effect restarts and returns
        // here without touching the CPF flags.
        if (step.value != 2) return@LaunchedEffect
        val cpfLimpo = cpf.value.text.filter { it.isDigit() }
        // Only a full 11-digit value is checked; for example, '123.456.789-09' filters to 11
        // digits. Shorter input does nothing here, because the field's edit handler has already
        // cleared both CPF errors.
        if (cpfLimpo.length == 11) {
            verificarCpfNoApp(
                context, viewModel, verificandoCPF, mostrarErroCPFInvalido,
                mostrarErroCPFDuplicado, erroMensagem, ultimoCpfVerificado,
                cpf, cpfLimpo
            )
            // Resetting the flag is itself a key change, so the effect runs once more with the
            // same CPF. If the first request is still pending, that extra pass stops at the
            // in-flight check in verificarCpfNoApp.
            forcarVerificacaoCPF.value = false
        }

    }

// ===== VERIFICAÇÃO INSTANTÂNEA DE WHATSAPP NO APP =====
    LaunchedEffect(whatsapp.value.text, step.value) {
        // Checks a full 11-digit WhatsApp number against the server whenever the text or the step
        // changes. It drops the duplicate error once the number falls below 11 digits.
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
    // Runs on the same keys as the effect above. It also clears the format error once 11 or more
    // digits are present, and it asks the server only when the digits differ from the last number
    // recorded in whatsappJaVerificado.
    LaunchedEffect(whatsapp.value.text, step.value) {
        if (step.value == 2) {
            val cleaned = whatsapp.value.text.filter { it.isDigit() }
            if (cleaned.length >= 11 && mostrarErroWhatsappFormato.value) {
                mostrarErroWhatsappFormato.value = false
            }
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
        val data = dataNascimento.value.text
        // Age is judged only on step 1 and only once the date has 10 characters; ehMaiorDeIdade
        // decides the result. A rejected date sets the error and vibrates on each change that
        // leaves a complete, underage date.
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
        // The card takes 95% of the width and sits centred on a vertical green gradient that fills
        // the screen.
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
                // Progress equals step divided by 4: step 1 shows 0.25, step 3 shows 0.75, and
                // step 4 fills the bar.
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
                            // Step 1 uses plain text fields for the nickname and the date. No
                            // capitalization, length limit or date mask is applied while typing;
                            // the date is only length-checked and age-checked.
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The label gains an asterisk while the name error is showing.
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

                                // The date is stored exactly as typed. Only its length and the
                                // ehMaiorDeIdade result are checked before advancing.
                                OutlinedTextField(
                                    value = dataNascimento.value,
                                    onValueChange = { dataNascimento.value = it },
                                    label = { Text("Data de Nascimento") },
                                    leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth(),
                                    isError = mostrarErroData.value || mostrarErroMenorIdade.value
                                )
                                MensagemErro("Data inválida. Verifique o dia e mês.", mostrarErroData.value)
                                // The two date messages animate independently. The age message can
                                // only appear once the date has 10 characters, and at that length
                                // the length message is cleared.
                                MensagemErro("Você deve ter 18 anos ou mais para se cadastrar.", mostrarErroMenorIdade.value)

                                // Choosing an option writes its label into sexoSelecionado. The
                                // field cannot be typed into.
                                DropdownMenuBasic(label = "Sexo", opcoes = opcoesSexo, selecionado = sexoSelecionado.value) {
                                    sexoSelecionado.value = it
                                }
                            }
                        }
                        // ETAPA 2 – DOCUMENTOS E CONTATO
                        2 -> {
                            // Step 2 collects the CPF and the WhatsApp number. Both have live
                            // server checks, driven by the effects above.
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
                                // The duplicate message takes priority over the invalid one, so
                                // only one CPF message is shown at a time. Any edit clears both
                                // flags.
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
                                            // Both WhatsApp error kinds add the same asterisk to
                                            // the label. The message below the field tells them
                                            // apart.
                                            mostrarErroWhatsappFormato.value -> Text("WhatsApp *")
                                            mostrarErroWhatsapp.value -> Text("WhatsApp *")
                                            else -> Text("WhatsApp")
                                        }
                                    },
                                    leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth(),
                                    isError = mostrarErroWhatsapp.value || mostrarErroWhatsappFormato.value
                                )
                                // The format message takes priority. Otherwise, the row shows the
                                // duplicate text and is visible only while the server has flagged
                                // the number.
                                MensagemErro(
                                    if (mostrarErroWhatsappFormato.value) "WhatsApp muito curto" else "Este WhatsApp já está cadastrado",
                                    mostrarErroWhatsapp.value || mostrarErroWhatsappFormato.value
                                )
                            }
                        }
                        // ETAPA 3 – ENDEREÇO
                        3 -> {
                            // Step 3 collects the address. The CEP field stores raw text, and the
                            // lookup effect reduces it to digits.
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

                                // UF, city, neighbourhood and street stay editable after a lookup
                                // fills them. A later successful lookup overwrites them again.
                                OutlinedTextField(
                                    value = uf.value, onValueChange = { uf.value = it },
                                    label = { Text("UF") },
                                    leadingIcon = { Icon(Icons.Default.Place, contentDescription = null) },
                                    modifier = Modifier.fillMaxWidth()
                                )
                                // Only the city has a format rule, and the Next button applies it.
                                // The other address fields only need to be non-blank.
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
                            // Step 4 collects the password and its confirmation.
                            // PasswordVisualTransformation masks both fields.
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Typing clears the password error at once. Only the Next button
                                // raises it again.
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
                                // The 'crie uma senha' text appears when the password is empty.
                                // Otherwise the error here means the password has fewer than 6
                                // characters.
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
                                // Raised when the two texts differ in any way, including case and
                                // spaces.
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

                // The Back and Next buttons share a row. Back appears from step 2 onward.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    if (step.value > 1) {
                        // Going back keeps every value and every error flag as they are.
                        Button(onClick = { step.value = step.value - 1 }) {
                            Text("Voltar")
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                    }

                    // First clears the general message, then requires every field of the current
                    // step to be non-blank, then runs that step's own rules in a fixed order. Any
                    // failure sets its flag, vibrates and returns before the step changes.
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
                                val nomeCompleto = nome.value.text.trim()
                                val partes = nomeCompleto.split(" ").filter { it.isNotBlank() }
                                // Same rule as the live name effect: at least two words and at
                                // least 10 characters once the spaces are removed.
                                val nomeValido = partes.size >= 2 && nomeCompleto.replace(" ", "").length >= 10
                                mostrarErroNome.value = !nomeValido

                                // Only the length is checked here. Any 10-character text passes
                                // this test and is then judged by ehMaiorDeIdade.
                                val dataValida = dataNascimento.value.text.length == 10
                                mostrarErroData.value = !dataValida
                                if (dataValida) {
                                    // Age is evaluated only for a complete date, so a short date
                                    // never shows the age error.
                                    mostrarErroMenorIdade.value = !ehMaiorDeIdade(dataNascimento.value.text)
                                }

                                // mostrarErroMenorIdade is read right after it is assigned above,
                                // so this check uses the fresh result.
                                if (!nomeValido || !dataValida || mostrarErroMenorIdade.value) {
                                    vibrarErro(context)
                                    return@Button
                                }
                            }

                            if (step.value == 2) {
                                // The step-2 checks run in this order, each with an early return:
                                // WhatsApp length, blank fields, offline CPF validity, then the
                                // duplicate flags left by the live server checks.
                                val cpfLimpo = cpf.value.text.filter { it.isDigit() }
                                val whatsappLimpo = whatsapp.value.text.filter { it.isDigit() }

                                // Example: '(11) 9876-5432' has 10 digits, so it stops here with
                                // the format error.
                                if (whatsappLimpo.length < 11) {
                                    mostrarErroWhatsappFormato.value = true
                                    // This text contains 'WhatsApp', so the general slot hides it
                                    // and only the message under the field shows.
                                    erroMensagem.value = "WhatsApp está ERRADO"
                                    vibrarErro(context)
                                    return@Button
                                }
                                mostrarErroWhatsappFormato.value = false

                                // By this point the WhatsApp number has at least 11 digits, so
                                // this only catches a CPF field that holds no digits at all.
                                if (cpfLimpo.isBlank() || whatsappLimpo.isBlank()) {
                                    erroMensagem.value = "Preencha todos os campos obrigatórios."
                                    mostrarErroCPFDuplicado.value = false
                                    mostrarErroCPFInvalido.value = false
                                    vibrarErro(context)
                                    return@Button
                                }

                                // validarCPF runs offline here, so a wrong CPF is blocked even
                                // when the live check never got an answer.
                                if (cpfLimpo.length != 11 || !validarCPF(cpfLimpo)) {
                                    mostrarErroCPFInvalido.value = true
                                    mostrarErroCPFDuplicado.value = false
                                    erroMensagem.value = "CPF inválido"
                                    vibrarErro(context)
                                    return@Button
                                }
                                mostrarErroCPFInvalido.value = false

                                // A CPF that the live check found registered stops here too.
                                if (mostrarErroCPFDuplicado.value) {
                                    erroMensagem.value = "CPF já cadastrado"
                                    vibrarErro(context)
                                    return@Button
                                }

                                // This check depends on the live WhatsApp answer having already
                                // arrived. While a response is still pending the flag stays false,
                                // and the step advances.
                                if (mostrarErroWhatsapp.value) {
                                    erroMensagem.value = "WhatsApp já cadastrado"
                                    vibrarErro(context)
                                    return@Button
                                }
                            }

                            if (step.value == 3) {
                                // Runs removerPrefixoLogradouro on the street again, because the
                                // user may have edited it after the lookup filled it in.
                                rua.value = TextFieldValue(removerPrefixoLogradouro(rua.value.text))
                                val cidadeLimpa = cidade.value.text.trim()
                                // Same city rule as the live effect. 'São Paulo' passes because
                                // accented characters count as letters; 'SP' fails for being
                                // shorter than 3 characters.
                                val cidadeValida = cidadeLimpa.length >= 3 &&
                                        cidadeLimpa.all { it.isLetter() || it.isWhitespace() }
                                mostrarErroCidade.value = !cidadeValida
                                if (!cidadeValida) {
                                    vibrarErro(context)
                                    return@Button
                                }
                            }

                            if (step.value == 4) {
                                // Both flags are recomputed together, so both password messages
                                // can show at once.
                                val senhaDigitada = senha.value.text
                                val confirmacao = confirmacaoSenha.value.text
                                // Length counts characters as typed: '12345' fails and '123456'
                                // passes.
                                mostrarErroSenha.value = senhaDigitada.length < 6
                                mostrarErroConfirmacao.value = senhaDigitada != confirmacao
                                if (mostrarErroSenha.value || mostrarErroConfirmacao.value) {
                                    vibrarErro(context)
                                    return@Button
                                }
                            }

                            if (step.value < 4) {
                                // Steps 1 to 3 move forward by one step.
                                erroMensagem.value = ""
                                step.value = step.value + 1
                            } else {
                                erroMensagem.value = ""
                                // Builds the payload from trimmed names and address parts, with
                                // CPF, WhatsApp and CEP reduced to digits, the date converted by
                                // converterDataParaISO, and the password unchanged. The arguments
                                // are positional, so their order must match the UsuarioCadastro
                                // constructor.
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
                                // On a non-null response, stores the nickname, token, id and
                                // status plus the submitted WhatsApp digits, loads the current
                                // edition and opens the welcome screen. A null response is shown
                                // as a connection error and leaves the user on step 4 with every
                                // value kept.
                                viewModel.cadastrar(cadastro) { response ->
                                    if (response != null) {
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
                        // The button label changes to 'Finalizar Cadastro' on step 4, where a
                        // press submits the form instead of advancing.
                        Text(if (step.value < 4) "Avançar" else "Finalizar Cadastro")
                    }
                }
            }
        }
    }
}

/**
 * Takes `cpfNumeros` as digits only. No request is sent for fewer than 11 digits or for a CPF
 * that fails `validarCPF`. Only the in-flight lock stops overlapping requests.
 */
private fun verificarCpfNoApp(
    context: Context,
    model: CadastroViewModel,
    verificandoCpf: MutableState<Boolean>,
    erroCpf: MutableState<Boolean>,
    cpfJaCadastrado: MutableState<Boolean>,
    mensagemCpf: MutableState<String>,
    cpfSalvo: MutableState<String>,
    campoCpf: MutableState<TextFieldValue>,
    cpfNumeros: String // O CPF só com números
) {
    // Returns at once while a request is pending, without queuing a check for the newer value. The
    // stale-response filter in the callback then discards the old answer if the text has changed.
    if (verificandoCpf.value) return // Evita consultas simultâneas no servidor

    //  Limpa tudo imediatamente se o texto estiver incompleto
    if (cpfNumeros.length < 11) {
        erroCpf.value = false
        cpfJaCadastrado.value = false
        mensagemCpf.value = ""
        return
    }

    // Passa na validação offline
    if (!validarCPF(cpfNumeros)) {
        // An offline failure sets the invalid flag and its message without contacting the server.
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
    cpfSalvo.value = cpfNumeros

    // Bloqueia novas verificações enquanto o servidor responde
    verificandoCpf.value = true

    // The callback first releases the lock, then reads the field's current digits. If the user
    // changed the CPF in the meantime, the answer belongs to the old value and is dropped.
    model.verificarCPF(cpfNumeros) { existe ->
        verificandoCpf.value = false // Libera para a próxima verificação

        val cpfAtualVisivel = campoCpf.value.text.filter { it.isDigit() }

        // Se o campo mudou enquanto o servidor respondia, ignora o resultado
        if (cpfAtualVisivel != cpfNumeros) {
            return@verificarCPF
        }

        // A duplicate sets its own flag and message. The Next button then refuses to leave step 2.
        if (existe) {
            cpfJaCadastrado.value = true
            mensagemCpf.value = "CPF já cadastrado"
            vibrarErro(context)
        } else {
            cpfJaCadastrado.value = false
        }
    }
}

/**
 * Asks the server whether a WhatsApp number is already registered, and sets the caller's duplicate
 * flag from the answer. It records the number first, so the caller can skip repeat checks for the
 * same digits.
 */
private fun verificarWhatsappNoApp(
    model: CadastroViewModel,
    whatsappSalvo: MutableState<String>,
    campoWhatsapp: MutableState<TextFieldValue>,
    context: Context,
    whatsappInvalido: MutableState<Boolean>,
    whatsappNumeros: String
) {
    //  Guarda o WhatsApp atual
    whatsappSalvo.value = whatsappNumeros

    // There is no in-flight flag here. Overlapping responses are filtered only by the
    // visible-field comparison below, and `whatsappNumeros` goes to the server without a length or
    // format check.
    model.verificarWhatsapp(whatsappNumeros) { existe ->
        val whatsappAtualVisivel = campoWhatsapp.value.text.filter { it.isDigit() }

        // Se o campo mudou enquanto o servidor respondia, ignora o resultado
        if (whatsappAtualVisivel != whatsappNumeros) {
            return@verificarWhatsapp
        }

        // whatsappInvalido is the caller's mostrarErroWhatsapp, the duplicate flag; the format
        // error is handled separately by the Next button.
        if (existe) {
            whatsappInvalido.value = true
            vibrarErro(context)
        } else {
            whatsappInvalido.value = false
        }
    }
}

/**
 * A styled sex dropdown: a read-only text field anchored to an ExposedDropdownMenu, with green
 * colours and 22sp text. The selection goes out through onSexoSelecionado, and the menu closes
 * after a pick or on dismiss. It keeps its own copy of the two option labels, separate from the
 * file-level list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CampoSexoPersonalizado(sexoSelecionado: String, onSexoSelecionado: (String) -> Unit) {
    // Opções exibidas no menu
    val opcoesSexo = listOf("Masculino", "Feminino")
    // Whether the menu is open lives in this composable and resets when the composable leaves the
    // composition.
    var expanded by remember { mutableStateOf(false) }

    // Tapping the anchor field toggles the menu open and closed.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded }
    ) {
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

        // The menu gets a 12dp rounded clip and a background in the theme's background colour.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.background, RoundedCornerShape(12.dp))
        ) {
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

// Menu de escolha simples: o campo só muda pela opção escolhida no menu.
@Composable
fun DropdownMenuBasic(label: String, opcoes: List<String>, selecionado: String, onSelecionado: (String) -> Unit) {
    // Only the open/closed state is local. The selected value is hoisted to the caller.
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = !expanded }) {
        // Because the field is readOnly and onValueChange ignores input, keyboard edits have no
        // effect; only a menu pick changes the value.
        OutlinedTextField(
            readOnly = true,
            value = selecionado,
            onValueChange = {},
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor()
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            opcoes.forEach { opcao ->
                DropdownMenuItem(
                    text = { Text(opcao) },
                    onClick = {
                        onSelecionado(opcao)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * The 'all filled' check that the Next button runs for a step. It returns true only when every
 * field of that step has non-whitespace text, so a field holding only spaces counts as empty. Step
 * 1 also needs a sex choice. Any step number outside 1 to 4 returns false, and the button will
 * then not advance.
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

/**
 * A styled CPF field that reformats input through formatarCPF and reports progress through
 * callbacks. The error state comes from outside, through mostrarErroExterno and mensagemErro. The
 * component only tells the caller when to clear errors, when the value became valid and when to
 * force a recheck.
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
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each change rebuilds the value from digits alone and moves the cursor to the end.
        // Inserted punctuation changes the text length, so an edit in the middle makes the cursor
        // jump to the end.
        OutlinedTextField(
            value = cpf.value,
            onValueChange = { novo ->
                val numeros = novo.text.filter { it.isDigit() }
                val formatado = formatarCPF(numeros)
                cpf.value = TextFieldValue(formatado, TextRange(formatado.length))



                if (numeros.length < 11) {
                    // Below 11 digits, every keystroke clears the CPF errors and requests a
                    // recheck.
                    onLimparErrosCPF()     // limpa os erros do CPF enquanto digita
                    forcarVerificacaoCPF()

                }

                if (numeros.length == 11 && validarCPF(numeros)) {
                    // A complete CPF that passes validarCPF clears the errors, reports the
                    // correction and forces a recheck. An 11-digit CPF that fails validarCPF
                    // triggers none of the callbacks, so any error already showing stays.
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
                cursorColor = GreenPrimary,

                focusedBorderColor =
                    if (mostrarErroExterno) MaterialTheme.colorScheme.error
                    else GreenPrimary,

                unfocusedBorderColor =
                    if (mostrarErroExterno) MaterialTheme.colorScheme.error
                    else GreenSecondary
            )


        )

        // The message appears only when there is an error and the text is non-blank.
        if (mostrarErroExterno && mensagemErro.isNotBlank()) {
            MensagemErro(mensagemErro, true)
        }
    }
}

/**
 * A styled WhatsApp field limited to 11 digits, formatted by formatarWhatsapp, with the cursor
 * kept at the end. isError is fixed at false, so an error shows only through the message below and
 * never through the field's colours.
 */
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
        // take(11) keeps the first 11 digits. Pasting a 13-digit number with a country prefix
        // therefore drops the last two digits, not the prefix.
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
                cursorColor = GreenPrimary,
                focusedBorderColor = GreenPrimary,
                unfocusedBorderColor = GreenSecondary
            )
        )

        if (mostrarErro && mensagemErro.isNotBlank()) {
            MensagemErro(mensagem = mensagemErro, visivel = true)
        }
    }
}

/**
 * A styled birth-date field. It caps input at 10 characters, vibrating briefly when it cuts, masks
 * the text through formatarCampo with CampoFormato.DATA, and keeps the cursor at the end. Either
 * flag turns the field red, and invalido takes priority over menorDeIdade when choosing the
 * message.
 */
@Composable
fun CampoDataNascimento(
    dataNascimento: MutableState<TextFieldValue>,
    invalido: Boolean,
    menorDeIdade: Boolean
) {
    val context = LocalContext.current
    // The Vibrator is fetched once per composition here, and the same 100 ms effect as vibrarErro
    // is built inline below.
    val vibrator = context.getSystemService(Vibrator::class.java)

    val temErro = invalido || menorDeIdade
    val mensagemErro = when {
        invalido -> "Digite a data correta."
        menorDeIdade -> "Você precisa ser maior de 18 anos"
        else -> ""
    }

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        OutlinedTextField(
            value = dataNascimento.value,
            onValueChange = {
                var textoDigitado = it.text
                if (textoDigitado.length > 10) {
                    // The cut happens before formatting, so formatarCampo never receives more than
                    // 10 characters.
                    textoDigitado = textoDigitado.take(10)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
                cursorColor = GreenPrimary,
                focusedBorderColor = if (temErro) MaterialTheme.colorScheme.error else GreenPrimary,
                unfocusedBorderColor = if (temErro) MaterialTheme.colorScheme.error else GreenSecondary
            )
        )
        MensagemErro(mensagem = mensagemErro, visivel = temErro)
    }
}

/**
 * A nickname field that capitalizes words through formatarTexto and cuts the text at 12
 * characters. When the text reaches 12, the field turns red, vibrates and asks for a shorter name.
 * The error flag is local and is recomputed on every edit.
 */
@Composable
fun CampoApelido(apelido: MutableState<TextFieldValue>) {
    // Not saved across activity recreation; the next edit derives it again.
    var mostrarErro by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val vibrator = context.getSystemService(Vibrator::class.java)

    // All five colours switch to the error colour together while mostrarErro is true.
    val cursorColor = if (mostrarErro) MaterialTheme.colorScheme.error else GreenPrimary
    val focusedBorderColor = if (mostrarErro) MaterialTheme.colorScheme.error else GreenPrimary
    val unfocusedBorderColor = if (mostrarErro) MaterialTheme.colorScheme.error else GreenSecondary
    val focusedLabelColor = if (mostrarErro) MaterialTheme.colorScheme.error else GreenPrimary
    val unfocusedLabelColor = if (mostrarErro) MaterialTheme.colorScheme.error else GreenSecondary

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Example: 'JOÃO DA SILVA' becomes 'João da Silva' (13 characters), is cut to 'João da
        // Silv' and is flagged. A name of exactly 12 characters is also flagged, even though
        // nothing was cut.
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
                    // Vibrates on every edit that leaves 12 characters, not only the first time
                    // the limit is reached.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
                Icon(Icons.Default.Person, contentDescription = "Apelido", tint = GreenPrimary)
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

/**
 * The shared error row: an error icon and red text on a faint, rounded, error-tinted background.
 * It fades and slides in over 300 ms and out over 200 ms. Callers keep it in the layout and toggle
 * visivel so the message animates; once the exit finishes, it takes up no space.
 */
@Composable
fun MensagemErro(mensagem: String, visivel: Boolean) {
    AnimatedVisibility(
        visible = visivel,
        enter = fadeIn(animationSpec = tween(300)) + slideInVertically(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(200)) + slideOutVertically(animationSpec = tween(200))
    ) {
        // Padding is applied before and after the background, which gives a 7dp gap above the
        // tinted box and 8dp of padding inside it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 7.dp)
                .background(
                    color = MaterialTheme.colorScheme.error.copy(alpha = 0.08f),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Rounded.ErrorOutline,
                contentDescription = "Erro",
                tint = MaterialTheme.colorScheme.error
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = mensagem,
                color = MaterialTheme.colorScheme.error,
                fontSize = 16.sp
            )
        }
    }
}

/**
 * Lays out the personal-data section with the styled fields: the full name through CampoTexto,
 * then CampoApelido, CampoDataNascimento and CampoSexoPersonalizado. All values and error flags
 * come from the caller, so this composable holds no state of its own.
 */
@Composable
fun FormularioDadosPessoais(
    nome: MutableState<TextFieldValue>,
    apelido: MutableState<TextFieldValue>,
    dataNascimento: MutableState<TextFieldValue>,
    idadeInvalida: Boolean,
    sexoSelecionado: String,
    onSexoSelecionado: (String) -> Unit,
    dataNascimentoInvalida: Boolean,
    nomeInvalido: Boolean
) {
    SeçãoFormulario("📌 Dados Pessoais")

    // No formato is passed, so the name is stored as typed, with the cursor moved to the end on
    // each edit.
    CampoTexto(
        label = "Nome Completo",
        state = nome,
        icon = Icons.Default.Person,
        obrigatorio = true,
        invalido = nomeInvalido,
        mensagemErro = "Digite seu nome completo"
    )

    CampoApelido(apelido = apelido)

    CampoDataNascimento(
        dataNascimento,
        idadeInvalida,
        dataNascimentoInvalida
    )

    CampoSexoPersonalizado(
        sexoSelecionado = sexoSelecionado,
        onSexoSelecionado = onSexoSelecionado,
    )
}

/**
 * The contact section. CampoCPF gets one combined error flag and a message in which 'invalid'
 * takes priority over 'already registered'. CampoWhatsapp likewise gets a combined flag and a
 * message that prefers the format error.
 */
@Composable
fun FormularioContato(
    cpf: MutableState<TextFieldValue>,
    whatsapp: MutableState<TextFieldValue>,
    cpfInvalido: Boolean,
    cpfJaCadastrado: Boolean,
    whatsappJaCadastrado: Boolean,
    whatsappInvalido: Boolean,
    onCpfCorrigido: () -> Unit,
    onLimparErrosCPF: () -> Unit,
    forcarVerificacaoCPF: () -> Unit
) {
    SeçãoFormulario("📞 Informações de Contato")
    CampoCPF(
        cpf,
        cpfInvalido || cpfJaCadastrado,
        when {
            cpfInvalido -> "CPF inválido"
            cpfJaCadastrado -> "CPF já cadastrado"
            else -> ""
        },
        onCpfCorrigido,
        onLimparErrosCPF,
        forcarVerificacaoCPF
    )
    CampoWhatsapp(
        whatsapp,
        whatsappJaCadastrado || whatsappInvalido,
        if (whatsappInvalido) "WhatsApp está ERRADO" else if (whatsappJaCadastrado) "WhatsApp já cadastrado" else ""
    )
}

/**
 * The address section, built from CampoTexto fields for CEP, UF, city, neighbourhood and street.
 * The CEP and UF fields pass a formato, and the CEP and city fields get their error flags and
 * messages from the caller.
 */
@Composable
fun FormularioEndereco(
    cep: MutableState<TextFieldValue>,
    uf: MutableState<TextFieldValue>,
    cidade: MutableState<TextFieldValue>,
    bairro: MutableState<TextFieldValue>,
    rua: MutableState<TextFieldValue>,
    cidadeInvalida: Boolean,
    cepInvalido: Boolean
) {
    SeçãoFormulario("🏠 Endereço")

    CampoTexto(
        "CEP", cep, Icons.Default.LocationOn, KeyboardType.Number, formato = CampoFormato.CEP,
        invalido = cepInvalido, developerMode = true, mensagemErro = "CEP não encontrado. Verifique o número."
    )
    CampoTexto(
        "UF", uf, Icons.Default.Map, formato = CampoFormato.UF, obrigatorio = false
    )
    CampoTexto(
        "Cidade", cidade, Icons.Default.LocationCity, obrigatorio = true, invalido = cidadeInvalida,
        mensagemErro = "Nome da cidade inválido"
    )
    CampoTexto(
        "Bairro/Localidade",
        bairro,
        Icons.Default.Home,
        obrigatorio = true
    )
    CampoTexto(
        "Rua",
        rua,
        Icons.Default.Directions,
        obrigatorio = true
    )

}

/**
 * The password section: two CampoTexto fields whose error flags are passed in through erro, each
 * with its own message.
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

/**
 * A section heading in the primary colour followed by a 12dp gap. It emits both as siblings into
 * the caller's layout instead of wrapping them in a container.
 */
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
 * A general styled text field. The error look is on when either erro or invalido is true, and the
 * message below appears only when its text is non-blank. Each edit goes through
 * campoTextoInputFilter; formato takes effect only when aplicarFormato is true, and otherwise the
 * text is stored unchanged with the cursor moved to the end.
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
    mensagemErro: String = "",
    invalido: Boolean = false,
    developerMode: Boolean = false
) {
    // Shadows the parameter, so the rest of the body sees the combined flag.
    val erro = erro || invalido

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // A new handler is built on every change and applied at once, with capitalization off and
        // the cursor always moved to the end.
        OutlinedTextField(
            value = state.value,
            onValueChange = { novoValor ->
                // Aplicar formatação e atualiza o state
                campoTextoInputFilter(formato.takeIf { aplicarFormato }, false, state, true)(novoValor)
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
                Icon(icon, contentDescription = null, tint = GreenPrimary)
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
                    if (erro) MaterialTheme.colorScheme.error else GreenPrimary,
                unfocusedBorderColor =
                    if (erro) MaterialTheme.colorScheme.error else GreenSecondary,
                cursorColor = GreenPrimary
            ),

            textStyle = TextStyle(fontSize = 22.sp)

        )

        // Exibir mensagem abaixo se houver erro
        if (erro && mensagemErro.isNotBlank()) {
            MensagemErro(mensagemErro, true)
        }
    }
}

/**
 * Lowercases the whole text, then capitalizes the first character of each space-separated word
 * except the connectors listed below, which stay lowercase. Empty pieces from repeated spaces are
 * kept, so the spacing is preserved. Example: 'MARIA DAS DORES' becomes 'Maria das Dores'.
 */
fun formatarTexto(texto: String): String {
    val conectores = setOf("de", "do", "dos", "da", "das", "e")

    return texto
        .lowercase()
        .split(" ")
        .joinToString(" ") { palavra ->
            when {
                // Connectors stay lowercase even as the first word, so 'de souza' becomes 'de
                // Souza'.
                palavra in conectores -> palavra
                palavra.isNotEmpty() -> palavra.replaceFirstChar { it.uppercase() }
                else -> palavra
            }
        }
}

// Value-change handler for the text field: filters and formats the input, then stores it in the state.
private fun campoTextoInputFilter(
    formato: CampoFormato?,
    capitalizarPrimeiroNome: Boolean,
    state: MutableState<TextFieldValue>,
    moverCursorAoFinal: Boolean
): (TextFieldValue) -> Unit = { input ->
    var digits = input.text
    when (formato) {
        // CEP keeps at most 8 digits, so '12345-6789' becomes '12345678'. The filtered text then
        // goes to formatarCampo with the same formato; with no formato, it is used as is.
        CampoFormato.CEP -> digits = digits.filter { it.isDigit() }.take(8)
        // UF keeps the first two letters, uppercased, so 'sp1' becomes 'SP'. Any other formato
        // skips this filtering and goes straight to formatarCampo.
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
