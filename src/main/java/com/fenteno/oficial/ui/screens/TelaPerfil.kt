/*
 * Builds the profile tab: balance, points, vale-bilhetes, referrals, photo, logout and rules.
 * PerfilScreen creates the dialog flags and message values as MutableState objects and passes them
 * to PerfilScreenBody and PerfilCardContent. Those composables flip the flags, and PerfilScreen
 * draws each dialog while its flag is true. The card's buttons launch suspend helpers in the
 * screen's coroutine scope. Those helpers receive the same flags and message holders. The
 * withdrawal flow and the referral flow both report their outcome through a shared notification
 * dialog built from DialogoCard and MensagemMascote.
 */
package com.fenteno.oficial.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.fenteno.oficial.R
import com.fenteno.oficial.ui.navigation.Screen
import com.fenteno.oficial.ui.theme.GreenBackground
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.viewmodel.UserViewModel
import com.fenteno.oficial.viewmodel.persistirTipoChavePix
import com.ixnovel.ui.components.ModalSaquePix
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Tela de perfil (aba Perfil). O arquivo não se chama PerfilScreen.kt: esse nome colidiria com o
// objeto ComposableSingletons$PerfilScreenKt.
@Composable
fun PerfilScreen(userViewModel: UserViewModel, navController: NavController) {
    // The context goes to the view model loaders, the photo upload and the share chooser.
    val context = LocalContext.current
    // The scope is tied to this screen's composition, so coroutines started from buttons are
    // cancelled when the profile leaves composition.
    val scope = rememberCoroutineScope()
    // Each flag is a MutableState object rather than a delegated var so it can be passed down; the
    // child that receives it opens the dialog, and this function draws it.
    val mostrarDialogoSair = remember { mutableStateOf(false) }
    val mostrarRegulamento = remember { mutableStateOf(false) }
    val mostrarDialogoResgate = remember { mutableStateOf(false) }
    val mostrarDialogoFotoObrigatoria = remember { mutableStateOf(false) }
    val mostrarModalSaque = remember { mutableStateOf(false) }
    val mostrarDialogoInfoResgate = remember { mutableStateOf(false) }
    // The redeem helper fills this before it raises mostrarDialogoResgate, and the dialog then
    // shows the text as it stands.
    val mensagemResgate = remember { mutableStateOf("") }
    val mostrarDialogoInfoIndicados = remember { mutableStateOf(false) }
    // These four values back a single notification dialog: the title, the text, the success choice
    // and the visibility flag. They are always written together, with the visibility flag set
    // last.
    val tituloNotificacao = remember { mutableStateOf("") }
    val mensagemNotificacao = remember { mutableStateOf("") }
    val sucessoNotificacao = remember { mutableStateOf(false) }
    val mostrarNotificacao = remember { mutableStateOf(false) }
    val mostrarModalIndicar = remember { mutableStateOf(false) }
    val mostrarMeusDados = remember { mutableStateOf(false) }

    // Saldo, pontos e vales são buscados de novo sempre que o usuário carregado muda
    LaunchedEffect(userViewModel.usuarioId.value) { userViewModel.carregarDadosFinanceiros() }

    // A transparent Scaffold lets the gradient on its modifier show behind the body.
    // PerfilScreenBody returns the content lambda, which is called here with the Scaffold's inner
    // padding.
    Scaffold(
        modifier = Modifier.background(Brush.verticalGradient(listOf(GreenBackground, GreenPrimary))),
        containerColor = Color.Transparent
    ) { innerPadding ->
        PerfilScreenBody(
            apelido = userViewModel.apelido.value,
            mostrarDialogoSair = mostrarDialogoSair,
            mostrarRegulamento = mostrarRegulamento,
            userViewModel = userViewModel,
            context = context,
            mostrarDialogoResgate = mostrarDialogoResgate,
            scope = scope,
            mostrarDialogoFotoObrigatoria = mostrarDialogoFotoObrigatoria,
            mostrarModalSaque = mostrarModalSaque,
            mostrarDialogoInfoResgate = mostrarDialogoInfoResgate,
            mensagemResgate = mensagemResgate,
            mostrarDialogoInfoIndicados = mostrarDialogoInfoIndicados,
            tituloNotificacao = tituloNotificacao,
            mensagemNotificacao = mensagemNotificacao,
            sucessoNotificacao = sucessoNotificacao,
            mostrarNotificacao = mostrarNotificacao,
            mostrarModalIndicar = mostrarModalIndicar,
            navController = navController,
            mostrarMeusDados = mostrarMeusDados
        )(innerPadding)
    }

    // The modal gets the current balance converted to Float and the saved Pix key and type. On
    // confirm, the key (null becomes "") is sent as typed. For a phone, the leading "+55" is
    // stripped before saving, so "+5511912345678" is sent but "11912345678" is stored. Success
    // persists the key type in the background and fills the notification as a success; failure
    // fills it as an error. In both cases onResultado tells the modal the outcome.
    if (mostrarModalSaque.value) {
        ModalSaquePix(
            valor = userViewModel.saldo.value.toFloat(),
            chavePix = userViewModel.chavePix.value,
            tipoChaveSalva = userViewModel.tipoChavePixSalva.value,
            onDismiss = { mostrarModalSaque.value = false },
            onConfirmarSaque = { valor, chave, isCelular, onResultado ->
                // A chave guardada é a digitada, sem o +55 que o envio de telefone acrescenta
                val chaveEnviada = chave.orEmpty()
                userViewModel.solicitarSaque(
                    valor = valor,
                    chavePix = chaveEnviada,
                    chaveParaSalvar = if (isCelular) chaveEnviada.removePrefix("+55") else chaveEnviada,
                    onSuccess = { mensagem ->
                        scope.launch { userViewModel.persistirTipoChavePix() }
                        tituloNotificacao.value = "Saque solicitado!"
                        mensagemNotificacao.value = mensagem
                        sucessoNotificacao.value = true
                        mostrarNotificacao.value = true
                        onResultado(true)
                    },
                    onError = { erro ->
                        tituloNotificacao.value = "Erro ao sacar"
                        mensagemNotificacao.value = erro
                        sucessoNotificacao.value = false
                        mostrarNotificacao.value = true
                        onResultado(false)
                    }
                )
            }
        )
    }

    // The mascot image is the congratulation drawable only when imagemMascote is exactly
    // "coelho_parabens"; any other value, including empty, shows the alert drawable.
    if (mostrarDialogoResgate.value) {
        DialogoCard({ mostrarDialogoResgate.value = false }) {
            MensagemMascote(
                imagem = if (userViewModel.imagemMascote.value == "coelho_parabens") R.drawable.coelho_parabens else R.drawable.ic_coelho_alerta,
                titulo = "Resgate de pontos",
                mensagem = mensagemResgate.value,
                corTitulo = MaterialTheme.colorScheme.primary,
                fechar = { mostrarDialogoResgate.value = false },
                rotulo = `ComposableSingletons$PerfilScreenKt`.textoEntendiResgate
            )
        }
    }

    // sucessoNotificacao picks both the image and the title colour: the green congratulation look
    // for true, and the alert image with the theme's error colour for false.
    if (mostrarNotificacao.value) {
        DialogoCard({ mostrarNotificacao.value = false }) {
            MensagemMascote(
                imagem = if (sucessoNotificacao.value) R.drawable.coelho_parabens else R.drawable.ic_coelho_alerta,
                titulo = tituloNotificacao.value,
                mensagem = mensagemNotificacao.value,
                corTitulo = if (sucessoNotificacao.value) GreenPrimary else MaterialTheme.colorScheme.error,
                fechar = { mostrarNotificacao.value = false },
                rotulo = `ComposableSingletons$PerfilScreenKt`.textoEntendiNotificacao
            )
        }
    }

    // PerfilScreenSobreResgate returns a content lambda, which is invoked with the card's
    // ColumnScope as its receiver.
    if (mostrarDialogoInfoResgate.value) {
        DialogoCard({ mostrarDialogoInfoResgate.value = false }) {
            PerfilScreenSobreResgate(userViewModel, mostrarDialogoInfoResgate)(this)
        }
    }

    if (mostrarDialogoInfoIndicados.value) {
        DialogoCard({ mostrarDialogoInfoIndicados.value = false }) {
            // The indicated-users info receives the flag so its own content can close the dialog.
            PerfilIndicadosInfoContent(userViewModel, mostrarDialogoInfoIndicados)
        }
    }

    if (mostrarMeusDados.value) {
        DialogoCard({ mostrarMeusDados.value = false }) {
            // The registration-data content closes itself through mostrarMeusDados, the same flag
            // that opened it.
            PerfilScreenDadosCadastrais(userViewModel, mostrarMeusDados)(this)
        }
    }

    if (mostrarModalIndicar.value) {
        DialogoCard({ mostrarModalIndicar.value = false }) {
            // The link lives inside the dialog's content, so it returns to null each time the
            // dialog opens and is generated again.
            val link = remember { mutableStateOf<String?>(null) }
            // This runs once per opening. The weekly count loads only when a user id is known, and
            // generating the link is requested afterwards; its callback stores the result.
            LaunchedEffect(Unit) {
                userViewModel.usuarioId.value?.let { userViewModel.carregarIndicacoesSemana(it) }
                userViewModel.gerarLinkIndicacao(context) { link.value = it }
            }
            Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Indique amigos", color = MaterialTheme.colorScheme.primary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                // The count is read from the view model on each recomposition, so it updates after
                // carregarIndicacoesSemana fills it.
                Text("Indicações nesta semana: ${userViewModel.indicacoesSemana.value}", fontSize = 17.sp)
                Spacer(Modifier.height(12.dp))
                // The placeholder stays until the link callback sets a value.
                Text(link.value ?: "Gerando link...", color = Color.DarkGray, textAlign = TextAlign.Center)
                Spacer(Modifier.height(16.dp))
                // The button stays disabled while the link is null, so the share intent never goes
                // out without text.
                Button(
                    enabled = link.value != null,
                    onClick = {
                        val envio = Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, link.value)
                        context.startActivity(Intent.createChooser(envio, "Compartilhar link"))
                    }
                ) { Text("Compartilhar link") }
                // Closing only clears the flag; the link state and its effect leave composition
                // with the dialog.
                TextButton(onClick = { mostrarModalIndicar.value = false }, content = `ComposableSingletons$PerfilScreenKt`.textoFechar)
            }
        }
    }
}

// Cartão de saldo, pontos, vales e indicação, com os diálogos que só ele abre
@Composable
internal fun PerfilCardContent(
    mostrarDialogoResgate: MutableState<Boolean>,
    userViewModel: UserViewModel,
    scope: CoroutineScope,
    mostrarDialogoFotoObrigatoria: MutableState<Boolean>,
    mostrarModalSaque: MutableState<Boolean>,
    context: Context,
    mostrarDialogoInfoResgate: MutableState<Boolean>,
    mensagemResgate: MutableState<String>,
    mostrarDialogoInfoIndicados: MutableState<Boolean>,
    tituloNotificacao: MutableState<String>,
    mensagemNotificacao: MutableState<String>,
    sucessoNotificacao: MutableState<Boolean>,
    mostrarNotificacao: MutableState<Boolean>,
    mostrarModalIndicar: MutableState<Boolean>,
    navController: NavController,
) {
    // The formatter is built once with the Brazilian locale, so a balance of 12.5 shows as "R$
    // 12,50".
    val formato = remember { NumberFormat.getCurrencyInstance(Locale("pt", "BR")) }
    // These flags and the vale error message belong only to this card, because the dialogs they
    // drive are drawn at the end of this function.
    val mostrarDialogoInfoSaldo = remember { mutableStateOf(false) }
    val mostrarDialogoInfoVale = remember { mutableStateOf(false) }
    val mensagemErroVale = remember { mutableStateOf("") }
    val mostrarDialogoAlerta = remember { mutableStateOf(false) }
    // GetContent opens the system picker. A cancel (null uri) changes nothing, so the
    // photo-required dialog, if open, stays open.
    val seletorFoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The upload starts before the dialog closes; the dialog closes whether or not the
            // upload later succeeds.
            userViewModel.uploadFotoLocal(uri, context)
            mostrarDialogoFotoObrigatoria.value = false
        }
    }

    Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The default avatar stands in while loading, on load error and when fotoUrl is null.
        // Tapping the avatar opens the picker limited to images.
        AsyncImage(
            model = userViewModel.fotoUrl.value,
            contentDescription = "Foto de perfil",
            placeholder = painterResource(R.drawable.ic_perfil_padrao),
            error = painterResource(R.drawable.ic_perfil_padrao),
            fallback = painterResource(R.drawable.ic_perfil_padrao),
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(96.dp).clip(CircleShape).clickable { seletorFoto.launch("image/*") }
        )

        // Tapping help starts loading the balance text and opens the dialog at once; the dialog
        // shows "Carregando..." until textoInfoSaldo arrives.
        LinhaPerfil("Saldo", formato.format(userViewModel.saldo.value)) {
            userViewModel.carregarTextoInfoSaldo(context)
            mostrarDialogoInfoSaldo.value = true
        }
        // The withdrawal helper receives both the photo-required flag and the modal flag, so it
        // can open either of the two.
        Button(onClick = {
            scope.launch { perfilCarregarDados(userViewModel, mostrarDialogoFotoObrigatoria, mostrarModalSaque) }
        }) { Text("Sacar via PIX") }

        LinhaPerfil("Pontos", userViewModel.pontos.value.toString()) {
            userViewModel.carregarTextoInfoResgate(context)
            mostrarDialogoInfoResgate.value = true
        }
        // The redeem helper writes mensagemResgate and raises the redeem dialog drawn in
        // PerfilScreen.
        Button(onClick = {
            scope.launch { perfilResgatarBilhete(userViewModel, mensagemResgate, mostrarDialogoResgate) }
        }) { Text("Resgatar vale") }

        LinhaPerfil("Vale-bilhetes", userViewModel.valeBilhetes.value.toString()) {
            userViewModel.carregarTextoInfoVale(context)
            mostrarDialogoInfoVale.value = true
        }
        // The vale button never starts a coroutine: it decides from the current vale count alone.
        Button(onClick = {
            // Com vale, a compra em ComprarBilhetes não passa pelo pagamento
            if (userViewModel.valeBilhetes.value > 0) {
                // usandoVale is set before navigating, so ComprarBilhetes already sees it when it
                // opens.
                userViewModel.usandoVale.value = true
                navController.navigate(Screen.ComprarBilhetes.route)
            } else {
                // With zero vales, the message is stored and the local alert dialog is opened
                // instead of navigating.
                mensagemErroVale.value = "Você não tem vale-bilhetes.\n\nJunte pontos e resgate um vale!"
                mostrarDialogoAlerta.value = true
            }
        }) { Text("Usar vale") }

        // No value is passed, so this row shows only the label and its help button.
        LinhaPerfil("Indicações") {
            userViewModel.carregarTextoInfoIndicados(context)
            mostrarDialogoInfoIndicados.value = true
        }
        Button(onClick = {
            scope.launch {
                // The status helper gets the notification values and the referral flag, so it can
                // open either the notification or the referral modal.
                perfilAtualizarStatus(
                    userViewModel, tituloNotificacao, mensagemNotificacao, sucessoNotificacao,
                    mostrarNotificacao, mostrarModalIndicar
                )
            }
        }) { Text("Indicar amigos") }
    }

    // textoInfoSaldo stays null until the loader started by the help button fills it, and until
    // then the dialog shows "Carregando...".
    if (mostrarDialogoInfoSaldo.value) {
        DialogoCard({ mostrarDialogoInfoSaldo.value = false }) {
            MensagemMascote(
                imagem = null,
                titulo = "ℹ️ Sobre o saldo:",
                mensagem = userViewModel.textoInfoSaldo.value ?: "Carregando...",
                corTitulo = MaterialTheme.colorScheme.primary,
                fechar = { mostrarDialogoInfoSaldo.value = false },
                rotulo = `ComposableSingletons$PerfilScreenKt`.textoEntendiSaldo
            )
        }
    }

    if (mostrarDialogoInfoVale.value) {
        Dialog(onDismissRequest = { mostrarDialogoInfoVale.value = false }) {
            // The vale info card receives its flag and closes itself.
            PerfilValeCard(userViewModel, mostrarDialogoInfoVale)
        }
    }

    if (mostrarDialogoAlerta.value) {
        Dialog(onDismissRequest = { mostrarDialogoAlerta.value = false }) {
            // PerfilAlertCardContent returns a composable lambda, which is invoked here with no
            // arguments.
            PerfilAlertCardContent(mensagemErroVale, mostrarDialogoAlerta)()
        }
    }

    // The button in this dialog relaunches the image picker instead of closing it. Only a chosen
    // photo, or dismissing the dialog, clears the flag.
    if (mostrarDialogoFotoObrigatoria.value) {
        DialogoCard({ mostrarDialogoFotoObrigatoria.value = false }) {
            MensagemMascote(
                imagem = R.drawable.ic_coelho_alerta,
                titulo = "Foto obrigatória",
                mensagem = "Para sacar, envie antes uma foto sua no perfil.",
                corTitulo = MaterialTheme.colorScheme.error,
                fechar = { seletorFoto.launch("image/*") },
                rotulo = { Text("Escolher foto", fontSize = 18.sp) }
            )
        }
    }
}

/**
 * Draws the logout confirmation card. Cancel only clears the flag that shows it. Confirm clears
 * the flag, logs out through the view model and then navigates to Login.
 */
@Composable
internal fun PerfilSairDialogContent(
    userViewModel: UserViewModel,
    navController: NavController,
    mostrarDialogoSair: MutableState<Boolean>
) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Sair da conta", color = MaterialTheme.colorScheme.primary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            Text("Tem certeza que deseja sair?", color = Color.DarkGray, fontSize = 17.sp)
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(
                    onClick = { mostrarDialogoSair.value = false },
                    content = `ComposableSingletons$PerfilScreenKt`.textoCancelarSaida
                )
                // The dialog is hidden before logout and navigation, so it is not left open.
                TextButton(
                    onClick = {
                        mostrarDialogoSair.value = false
                        userViewModel.logout()
                        // Login passa a ser a única tela da pilha
                        navController.navigate(Screen.Login.route) {
                            // Popping up to the graph's own id with inclusive removes every
                            // destination before Login is pushed.
                            popUpTo(navController.graph.id) { inclusive = true }
                        }
                    },
                    content = `ComposableSingletons$PerfilScreenKt`.textoConfirmarSaida
                )
            }
        }
    }
}

/**
 * Draws the rules card. It shows "Carregando..." until regulamento holds text, and the button
 * clears mostrarRegulamento.
 */
@Composable
internal fun PerfilRegulamentoDialogContent(
    userViewModel: UserViewModel,
    mostrarRegulamento: MutableState<Boolean>
) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Regulamento", color = MaterialTheme.colorScheme.primary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            // Long rules are capped at 420dp and scroll within that height, so the close button
            // stays reachable.
            Text(
                userViewModel.regulamento.value ?: "Carregando...",
                color = Color.DarkGray,
                fontSize = 15.sp,
                modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())
            )
            Spacer(Modifier.height(12.dp))
            Button(onClick = { mostrarRegulamento.value = false }, content = `ComposableSingletons$PerfilScreenKt`.textoFechar)
        }
    }
}

// Ao abrir o regulamento: busca o texto se ainda não há nenhum
suspend fun efeitoRegulamento(userViewModel: UserViewModel, context: Context) {
    // The text is fetched only while regulamento is null, so once loaded it is reused on every
    // later opening.
    if (userViewModel.regulamento.value == null) userViewModel.carregarRegulamento(context)
}

/**
 * Wraps content in a full-width white Dialog card with rounded corners and a 12dp shadow. fechar
 * becomes the dismiss request, so tapping outside or pressing back calls it.
 */
@Composable
private fun DialogoCard(fechar: () -> Unit, conteudo: @Composable ColumnScope.() -> Unit) {
    Dialog(onDismissRequest = fechar) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 12.dp),
            content = conteudo
        )
    }
}

/**
 * Draws a centred message with an optional mascot image, a coloured title and a single button. The
 * button runs fechar, which callers use to close a dialog or, for the photo dialog, to open the
 * picker.
 */
@Composable
private fun MensagemMascote(
    imagem: Int?,
    titulo: String,
    mensagem: String,
    corTitulo: Color,
    fechar: () -> Unit,
    rotulo: @Composable RowScope.() -> Unit
) {
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // A null image skips both the picture and its spacer, so the title moves to the top.
        if (imagem != null) {
            Image(painterResource(imagem), contentDescription = null, modifier = Modifier.size(120.dp))
            Spacer(Modifier.height(16.dp))
        }
        Text(titulo, color = corTitulo, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(mensagem, color = Color.DarkGray, fontSize = 17.sp, textAlign = TextAlign.Center, lineHeight = 22.sp)
        Spacer(Modifier.height(20.dp))
        Button(onClick = fechar, content = rotulo)
    }
}

// Rótulo, valor e o botão de ajuda que abre o texto explicativo do item
@Composable
private fun LinhaPerfil(rotulo: String, valor: String? = null, abrirAjuda: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The value is appended after a colon when present, so "Saldo" with "R$ 10,00" gives
        // "Saldo: R$ 10,00", while null leaves only "Saldo". The text takes all the width the icon
        // leaves.
        Text(if (valor == null) rotulo else "$rotulo: $valor", color = Color.DarkGray, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        IconButton(onClick = abrirAjuda) {
            // The content description names the row, so each help button can be told apart by
            // accessibility services.
            Icon(Icons.Default.Info, contentDescription = "Ajuda: $rotulo", tint = GreenPrimary)
        }
    }
}
