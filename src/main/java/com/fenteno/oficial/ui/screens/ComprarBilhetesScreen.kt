/*
 * Builds the ticket-buying screen, where the user picks tickets from the current edition and pays
 * for them. Tickets and the edition come from BilheteViewModel as collected state; the user
 * filters them by up to five numbers or looks one up by its number, and the chosen numbers go into
 * one shared selection list. That list feeds the carousel, the numeric lookup dialog, the bottom
 * total bar and every payment path. Pressing Finalizar either buys at once with a voucher or opens
 * a payment picker offering balance, Pix, card or cash. Boolean state flags decide which overlay
 * or dialog is drawn on top of the main column.
 */
package com.fenteno.oficial.ui.screens

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.fenteno.oficial.R
import com.fenteno.oficial.model.BilheteUi
import com.fenteno.oficial.model.GerarCobrancaRequest
import com.fenteno.oficial.model.toBilheteUi
import com.fenteno.oficial.ui.components.CarrosselBilhetes
import com.fenteno.oficial.ui.components.DialogCarregandoPix
import com.fenteno.oficial.ui.components.DialogSelecionarPagamento
import com.fenteno.oficial.ui.navigation.Screen
import com.fenteno.oficial.ui.theme.GreenBackground
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.viewmodel.BilheteViewModel
import com.fenteno.oficial.viewmodel.UserViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * Keeps all purchase state local to this composable. A null current edition stops composition
 * partway through, so the total bar and every overlay below appear only once the edition has
 * loaded.
 */
@Composable
fun ComprarBilhetesScreen(
    userViewModel: UserViewModel,
    bilheteViewModel: BilheteViewModel = viewModel(),
    navController: NavController
    ) {
    // Used for toasts, and handed to the Pix charge routine.
    val context = LocalContext.current
    // With no initial value given, both flows are read as state, and a change in either recomposes
    // the screen.
    val isLoading by bilheteViewModel.isLoading.collectAsState()
    val edicao by bilheteViewModel.edicaoAtual.collectAsState()
    // Holds ticket numbers as strings, in the order they were picked. The same list instance is
    // mutated by the carousel toggle, the lookup dialog and the purchase callbacks. Since it is
    // held with remember rather than rememberSaveable, it is lost on a configuration change.
    val selecionados = remember { mutableStateListOf<String>() }
    // Its job is the parent of work started here, which is cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Read once per composition. It decides both what Finalizar does and whether the payment
    // picker may be shown.
    val usandoVale = userViewModel.usandoVale.value
    var mostrarDialogPagamento by remember { mutableStateOf(false) }
    var mostrarCarregandoPix by remember { mutableStateOf(false) }
    var mostrarCompraSucesso by remember { mutableStateOf(false) }
    var mostrarSaldoInsuficiente by remember { mutableStateOf(false) }
    var mostrarDialogBilhete by remember { mutableStateOf(false) }
    var numeroSelecionado by remember { mutableStateOf<String?>(null) }
    var mostrarDialogBolas by remember { mutableStateOf(false) }
    // The active number filter; an empty list means no filtering.
    var bolasSelecionadas by remember { mutableStateOf<List<Int>>(emptyList()) }
    // Kept as a MutableState object, not a delegated var, so DialogEscolherBilhete can receive it
    // and switch it on.
    val reordenarPorFoco = remember { mutableStateOf(false) }

    // Pads the edition number to three digits: 7 becomes "007" and 1234 stays "1234". "???" is
    // shown while no edition is loaded.
    val numeroEdicao = edicao?.numero?.toString()?.padStart(3, '0') ?: "???"


    // Keyed on Unit, so it runs once when the screen enters composition. It refreshes the balance
    // only when a user id is already known.
    LaunchedEffect(Unit) {
        if (userViewModel.usuarioId.value != null) {
            userViewModel.atualizarSaldo()
        }
    }

    // Also runs once per entry, and its progress is exposed through isLoading.
    LaunchedEffect(Unit) {
        bilheteViewModel.carregarEdicaoEbilhetes()
    }

    // Filtro de bilhetes disponíveis
    val bilhetesDisponiveis = bilheteViewModel.bilhetesDisponiveis.collectAsState().value
    // Recomputed on every recomposition, so the filter and sort below always work on the latest
    // list.
    val bilhetesUi = bilhetesDisponiveis.map { it.toBilheteUi() }

    // Mantém os bilhetes que contêm todas as dezenas em alguma das chances, e sempre os já selecionados
    val bilhetesFiltrados = bilhetesUi.filter { bilhete ->
        val combinaBolas = if (bolasSelecionadas.isEmpty()) true
        else {
            // Each chance is checked on its own. With filter [5, 12], a ticket whose chance1 holds
            // both numbers passes, while one with 5 only in chance1 and 12 only in chance2 does
            // not.
            val possuiNaChance1 = bolasSelecionadas.all { it in bilhete.chance1 }
            val possuiNaChance2 = bolasSelecionadas.all { it in bilhete.chance2 }
            possuiNaChance1 || possuiNaChance2
        }
        // Tickets already selected stay visible even when they fail the filter, so a new filter
        // never hides part of the selection.
        combinaBolas || selecionados.contains(bilhete.numero)
    }

    // Primary key: when reordenarPorFoco is on, selected tickets come first in the order they were
    // picked, and all others share Int.MAX_VALUE. When it is off, every key is equal and only the
    // numeric order applies. For selection ["30", "12"] with focus on, the order is 30, 12, then
    // the rest ascending.
    val bilhetesOrdenados = bilhetesFiltrados.sortedWith(
        compareBy<BilheteUi> {
            if (reordenarPorFoco.value) {
                selecionados.indexOf(it.numero).let { idx -> if (idx == -1) Int.MAX_VALUE else idx }
            } else {
                Int.MAX_VALUE
            }
        }.thenBy { it.numero.toIntOrNull() ?: Int.MAX_VALUE }
    )

    // Adds the number if it is absent and removes it if present. Because the list is a snapshot
    // list, the bar count and the carousel recompose after each toggle.
    fun toggleSelecao(lista: SnapshotStateList<String>, item: String) {
        if (lista.contains(item)) lista.remove(item) else lista.add(item)
    }

    // Children are stacked in declaration order, so the bar and the later overlays are drawn over
    // the main column.
    Box(modifier = Modifier
        .fillMaxSize()
    ) {

        // Conteúdo principal
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFF7FFB6), // amarelo claro no topo
                            GreenPrimary // verde oliva no fundo
                        )
                    )
                )
        ) {

            // Given an empty title, it acts only as a coloured band at the top.
            TopAppBar(
                title = { },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = Color.White,
                )
            )


            // Shows the padded edition number computed above.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 6.dp
                )
            ) {
                Row(
                    modifier = Modifier.padding(7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        imageVector = Icons.Default.CalendarToday,
                        contentDescription = "Ícone de edição",
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "Edição: $numeroEdicao",
                        style = MaterialTheme.typography.bodyLarge.copy(fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    )
                }
            }

            // The negative offset pulls this block up 20dp so the image overlaps the edition card.
            Column(
                modifier = Modifier.offset(y = (-20).dp),
                verticalArrangement = Arrangement.Top
            ) {
                // Stays above the tickets area in every state.
                Image(
                    painter = painterResource(id = R.drawable.coelho_escolha_sorte2),
                    contentDescription = "Escolha sua sorte",
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )


                // Reached only when loading has finished and no ticket survived the filter.
                // Because selected tickets always pass, this means nothing is selected and nothing
                // matches. The current filter and the last looked-up number are handed to the card
                // content.
                if (!isLoading && bilhetesOrdenados.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                    ) {
                        val shape = RoundedCornerShape(16.dp)

                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .border(2.dp, Color(0xFFD32FAF), RoundedCornerShape(16.dp))
                                .padding(16.dp),
                            shape = shape,
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                        ) {
                            EscolhaSorteCardContent(
                                bolasSelecionadas,
                                numeroSelecionado,
                            )
                        }
                    }
                } else {
                    // While loading, an hourglass animation takes the carousel's place at a fixed
                    // 240dp height.
                    if (isLoading) {
                        val composition by rememberLottieComposition(
                            LottieCompositionSpec.RawRes(R.raw.ampulheta)
                        )
                        val progress by animateLottieCompositionAsState(composition)
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(240.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            LottieAnimation(
                                composition = composition,
                                progress = { progress },
                                modifier = Modifier.size(180.dp)
                            )
                        }
                    } else {
                        // Carrossel Bilhetes
                        CarrosselBilhetes(
                            bilhetesOrdenados,
                            selecionados,
                            onToggleSelecionado = { numero -> toggleSelecao(selecionados, numero) },
                            bolasDestaque = bolasSelecionadas
                        )
                    }
                    // Sits under both the animation and the carousel, but is not shown in the
                    // empty-result case.
                    Spacer(Modifier.height(9.dp))
                }


// Botões Numéricos e Bolas (sempre visíveis)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Opens the lookup dialog, whose state is held by the flag below.
                    Button(
                        onClick = { mostrarDialogBilhete = true },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(
                            "Bilhetes Numéricos",
                            fontWeight = FontWeight.SemiBold,
                        )

                    }

                    Button(
                        onClick = { mostrarDialogBolas = true },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(
                            "Escolher Dezenas",
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                        )
                    }
                }

// Diálogo Escolher Dezenas
                if (mostrarDialogBolas) {
                    // Filtering with an empty list restores the full list, because an empty filter
                    // matches every ticket.
                    DialogEscolherBolas(
                        onDismiss = { mostrarDialogBolas = false },
                        onFiltrar = { bolas ->
                            bolasSelecionadas = bolas
                            mostrarDialogBolas = false
                        }
                    )
                }

// Diálogo Escolher Bilhete Numérico
                if (mostrarDialogBilhete) {
                    // Receives the unfiltered list, so a ticket hidden by the current number
                    // filter can still be found. After a pick the number filter is cleared, and
                    // the found number is kept for the empty-state card.
                    DialogEscolherBilhete(
                        onDismiss = { mostrarDialogBilhete = false },
                        bilhetesDisponiveis = bilhetesUi,
                        selecionados = selecionados,
                        onBilheteEscolhido = { numero ->
                            numeroSelecionado = numero
                            bolasSelecionadas = emptyList()
                            mostrarDialogBilhete = false
                        },
                        reordenarPorFoco
                    )
                }
            }
        }

        // Botão Fixo com Total
        val edicaoId = bilheteViewModel.edicaoAtual.collectAsState().value?.id ?: return
        // May be null. The voucher and balance paths then do nothing, and the Pix and cash paths
        // show an error toast.
        val usuarioId = userViewModel.usuarioId.value
        val saldo = userViewModel.saldo.value
        // Ten per ticket, so 3 tickets make 30.0. This must agree with the default unit price of
        // BarraFinalizarCompra, which computes its own total.
        val valorTotal = selecionados.size * 10.0

        // The bar's button is disabled at zero tickets, so onFinalizar only runs with a non-empty
        // selection. With a voucher active, the purchase starts at once and no payment picker
        // opens.
        BarraFinalizarCompra(
            quantidade = selecionados.size,
            onFinalizar = {
                if (usandoVale) {
                    // 🔐 Usa o valor do vale

                    usuarioId?.let {
                        // The list is copied before sending, so clearing it on success does not
                        // touch the copy. Both callbacks switch usandoVale off, so each voucher
                        // gets a single attempt; after that, Finalizar opens the payment picker
                        // instead.
                        bilheteViewModel.finalizarCompraComVale(
                            usuarioId = it,
                            edicaoId = edicaoId,
                            bilhetes = selecionados.toList(),
                            onSuccess = {
                                mostrarCompraSucesso = true
                                selecionados.clear()
                                userViewModel.atualizarSaldo() // atualização após a compra

                                // Atualiza o status do usuário após compra com vale
                                userViewModel.atualizarStatusUsuario()
                                userViewModel.usandoVale.value = false // Reset após uso
                            },
                            onError = { erro ->
                                Toast.makeText(context, erro, Toast.LENGTH_LONG).show()
                                userViewModel.usandoVale.value = false
                            }
                        )
                    }
                } else {
                    // 💳 Mostra o diálogo de pagamento
                    mostrarDialogPagamento = true
                }
            },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
        )



        // DIALOG DE SALDO INSUFICIENTE
        if (mostrarSaldoInsuficiente) {
            // Drawn after the bar, so it covers the whole screen until Fechar is tapped.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xB2000000)) // transparência
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFFFF3E0)
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Saldo insuficiente",
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(8.dp))

                        // Uses the default locale, so with three tickets it reads "R$ 30.00", or
                        // "R$ 30,00" under a Portuguese locale.
                        Text(
                            text = "Total da compra: R\$ %.2f".format(valorTotal),
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(12.dp))

                        Button(onClick = { mostrarSaldoInsuficiente = false }) {
                            Text("Fechar")
                        }
                    }
                }
            }
        }

        // Checking usandoVale here as well keeps the picker hidden whenever a voucher is active,
        // even if the flag was set earlier.
        if (!usandoVale && mostrarDialogPagamento) {
            DialogSelecionarPagamento(
                onDismiss = { mostrarDialogPagamento = false },
                onSaldoClick = {
                    mostrarDialogPagamento = false

                    if (valorTotal > saldo) {
                        mostrarSaldoInsuficiente = true
                    } else {
                        usuarioId?.let {
                            context.getSharedPreferences("indicacao", Context.MODE_PRIVATE)
                            // The referral token is forwarded with a balance purchase, just as
                            // with Pix.
                            val tokenIndicacao = userViewModel.tokenIndicacao

                            // On error the selection is kept, so the user can retry with the same
                            // tickets.
                            bilheteViewModel.finalizarCompra(
                                usuarioId = it,
                                edicaoId = edicaoId,
                                bilhetes = selecionados.toList(),
                                tipoPagamento = "saldo",
                                tokenIndicacao = tokenIndicacao,
                                onSuccess = {
                                    mostrarCompraSucesso = true
                                    selecionados.clear()
                                    userViewModel.atualizarSaldo() // atualização após a compra
                                },
                                onError = { erro ->
                                    Toast.makeText(context, erro, Toast.LENGTH_LONG).show()
                                }
                            )
                        }
                    }
                },
                onPixClick = {
                    mostrarDialogPagamento = false
                    mostrarCarregandoPix = true

                    val bilhetesIds = selecionados.mapNotNull { it.toIntOrNull() }
                    val usuarioIdAtual = userViewModel.usuarioId.value
                    val edicaoAtual = bilheteViewModel.edicaoAtual.value
                    val tokenIndicacao = userViewModel.tokenIndicacao
                    Log.d("INDICACAO", "Token antes da cobrança Pix: $tokenIndicacao")

                    if (usuarioIdAtual != null && edicaoAtual != null && bilhetesIds.isNotEmpty()) {
                        // Built only when a user, an edition and at least one numeric ticket
                        // exist.
                        val request = GerarCobrancaRequest(
                            usuario_id = usuarioIdAtual,
                            edicao_id = edicaoAtual.id,
                            bilhetes = bilhetesIds,
                            token_indicacao = tokenIndicacao
                        )

                        // The new scope uses the screen scope's job as its parent, so the charge
                        // runs on the IO dispatcher but is still cancelled when the screen leaves
                        // composition.
                        CoroutineScope(Dispatchers.IO + scope.coroutineContext.job).launch {
                            // Receives the setter for the Pix loading flag, the live selection
                            // list, the navigator, the numeric ids and the context.
                            processarCobrancaPix(
                                request,
                                onLoadingChange = { mostrarCarregandoPix = it },
                                selecionados,
                                navController,
                                bilhetesIds,
                                context
                            )
                        }
                    } else {
                        // Resets the loading flag that was switched on at the start of this
                        // handler.
                        mostrarCarregandoPix = false
                        Toast.makeText(
                            context,
                            "Erro ao processar dados do pagamento.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                },
                onCardClick = {
                    mostrarDialogPagamento = false
                    Toast.makeText(
                        context,
                        "Pagamento com cartão ainda não disponível.",
                        Toast.LENGTH_SHORT
                    ).show()
                },
                onEspecieClick = {
                    mostrarDialogPagamento = false

                    val bilhetesIds = selecionados.mapNotNull { it.toIntOrNull() }
                    val usuarioIdAtual = userViewModel.usuarioId.value
                    val edicaoAtual = bilheteViewModel.edicaoAtual.value

                    if (usuarioIdAtual != null && edicaoAtual != null && bilhetesIds.isNotEmpty()) {
                        // The three values are written to the current back-stack entry before
                        // navigate is called. After navigating, currentBackStackEntry would point
                        // to the cash screen instead, so this order matters.
                        navController.currentBackStackEntry?.savedStateHandle?.set(
                            "usuario_id",
                            usuarioIdAtual
                        )
                        navController.currentBackStackEntry?.savedStateHandle?.set(
                            "edicao_id",
                            edicaoAtual.id
                        )
                        navController.currentBackStackEntry?.savedStateHandle?.set(
                            "bilhetes_ids",
                            bilhetesIds
                        )

                        // Safe to clear here because the ids were already copied into bilhetesIds.
                        selecionados.clear()
                        navController.navigate(Screen.TelaEspecie.route)
                    } else {
                        Toast.makeText(
                            context,
                            "Erro ao processar pagamento em espécie.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            )

        }

        // DIALOG DE SUCESSO
        if (mostrarCompraSucesso) {
            // Covers the screen after a voucher or balance purchase. Its only exit is the button
            // below.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xB2000000)) // transparência
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFE8F5E9)
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Imagem (SVG ou PNG)
                        Image(
                            painter = painterResource(id = R.drawable.coelho_parabens),
                            contentDescription = "Mascote parabéns",
                            modifier = Modifier.size(180.dp)
                        )

                        Text(
                            text = "Compra realizada com sucesso!",
                            color = Color(0xFF2E7D32),
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(8.dp))

                        Text(
                            text = "Seus bilhetes foram adicionados.",
                            color = Color(0xFF33691E),
                            fontSize = 17.sp,
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(12.dp))



                        // Goes to the scratch-card list, popping everything above Home while
                        // keeping Home itself. This removes this screen from the stack, and
                        // launchSingleTop avoids stacking a second copy of the destination.
                        Button(
                            onClick = {
                                mostrarCompraSucesso = false
                                navController.navigate(Screen.MinhasRaspadinhas.route) {
                                    popUpTo(Screen.Home.route) { inclusive = false }
                                    launchSingleTop = true
                                }
                            }
                        ) {
                            Text("Ver Raspadinhas")
                        }


                    }
                }
            }

        }

        // Declared last, so while a Pix charge is being prepared it is drawn above every other
        // overlay.
        if (mostrarCarregandoPix) {
            DialogCarregandoPix()
        }

    }
}

/**
 * Computes the total from the quantity and the unit price, for example 4 × 10.0 = 40.0. Finalizar
 * is enabled only when the quantity is above zero.
 */
@Composable
fun BarraFinalizarCompra(
    quantidade: Int,
    valorUnitario: Double = 10.0,
    onFinalizar: () -> Unit,
    modifier: Modifier = Modifier
) {
    val valorTotal = quantidade * valorUnitario

    Surface(
        modifier = modifier
            .fillMaxWidth(),
        color = Color(0xFFFFD770), // Fundo amarelo para destaque
        tonalElevation = 8.dp,
        shadowElevation = 4.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Selecionados: $quantidade",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(5.dp))

                Text(
                    text = "Total: R\$ %.2f".format(valorTotal),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 20.sp
                )
            }

            Button(
                onClick = onFinalizar,
                enabled = quantidade > 0
            ) {
                Text("Finalizar")
            }
        }
    }
}

/**
 * Shows a 60-number grid and collects at most five picks in local state. The picks are handed to
 * onFiltrar only when the user taps Filtrar. The confirm and dismiss slots are left empty, and the
 * dialog draws its own buttons. The local picks live only while the dialog is shown, so each
 * opening starts with none.
 */
@Composable
fun DialogEscolherBolas(
    onDismiss: () -> Unit,
    onFiltrar: (List<Int>) -> Unit
) {
    var selecionadas by remember { mutableStateOf<List<Int>>(emptyList()) }
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // Ball size is 9% of the screen width: 360dp gives 32.4dp, and the label becomes 16.2sp.
    val bolaSize = screenWidth * 0.09f

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {},
        title = {
            Column(modifier = Modifier.fillMaxWidth().padding(vertical = 0.dp)) {
            }
        },
        text = {
            Column {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(5),
                    modifier = Modifier
                        .height(300.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Indexes 0..59 become the numbers 1..60, shown with two digits, so 7 reads
                    // "07".
                    items(60) { index ->
                        val num = index + 1
                        val selecionado = selecionadas.contains(num)
                        // Once five numbers are picked, unpicked balls are disabled, but picked
                        // ones stay tappable so they can be removed.
                        val podeSelecionar = selecionado || selecionadas.size < 5
                        val valor = num.toString().padStart(2, '0')

                        Surface(
                            shape = CircleShape,
                            border = if (selecionado) BorderStroke(2.dp, Color(0xFF6CB02A)) else BorderStroke(
                                1.dp,
                                Color.LightGray
                            ),
                            color = if (selecionado) GreenBackground else Color.White,
                            tonalElevation = if (selecionado) 4.dp else 0.dp,
                            modifier = Modifier
                                .size(bolaSize)
                                .clickable(enabled = podeSelecionar) {
                                    // Assigns a new list each time, since mutableStateOf only
                                    // notices reassignment and not changes inside the list. The
                                    // size check repeats the podeSelecionar rule inside the
                                    // handler.
                                    if (selecionado) {
                                        selecionadas = selecionadas - num
                                    } else if (selecionadas.size < 5) {
                                        selecionadas = selecionadas + num
                                    }
                                }
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Text(
                                    text = valor,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = (bolaSize.value * 0.5f).sp,
                                    color = if (selecionado) Color(0xFF2E7D32) else Color.Black
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(20.dp)) // separação entre dezenas e botões

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),

                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top // ⬅️ mantém o altura padrão

                ) {
                    // Dismisses the dialog without applying anything, so the current filter stays
                    // unchanged.
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier
                             .weight(1f)
                    ) {
                        Text(
                            text = "Cancelar",
                        )
                    }

                    // Filtering with no picks clears the screen's filter.
                    Button(
                        onClick = { onFiltrar(selecionadas) },
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        Text(
                            "Filtrar Bilhetes",
                        )

                    }
                }
            }
        }
    )
}

/**
 * Looks up one ticket by its typed number in the list passed in. If found, it adds the ticket to
 * the shared selection, turns on selected-first ordering and reports the number. Matching compares
 * strings exactly, so the typed text must equal numero character for character, including any
 * leading zeros.
 */
@Composable
fun DialogEscolherBilhete(
    onDismiss: () -> Unit,
    bilhetesDisponiveis: List<BilheteUi>,
    selecionados: SnapshotStateList<String>,
    onBilheteEscolhido: (String) -> Unit,
    reordenarPorFoco: MutableState<Boolean>,
) {
    var numeroDigitado by remember { mutableStateOf("") }
    // Null hides the error line; any edit to the field clears it.
    var erro by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {},
        title = {
        },
        text = {
            Column {
                OutlinedTextField(
                    value = numeroDigitado,
                    onValueChange = {
                        numeroDigitado = it
                        erro = null
                    },
                    textStyle = LocalTextStyle.current.copy(fontSize = 22.sp),
                    label = { Text("Número do bilhete") },
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = MaterialTheme.colorScheme.primary,
                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f),
                        focusedLabelColor = MaterialTheme.colorScheme.primary
                    ),
                    keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    )

                // Shown under the field only after a failed Buscar.
                erro?.let {
                    Text(
                        text = it,
                        color = Color.Red,
                        fontSize = 16.sp,
                        modifier = Modifier
                            .padding(top = 5.dp)
                            .align(Alignment.CenterHorizontally)
                    )
                }

                Spacer(Modifier.height(20.dp)) // espaçamento padrão entre texto e botão

                // Container de botões
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top // ⬅️ mantém o altura padrão
                ) {
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        Text(
                            text = "Cancelar",
                        )
                    }

                    Spacer(Modifier.width(12.dp))

                    // Validation comes first: blank text, or text with any non-digit such as
                    // "12a", sets the validity error and skips the lookup.
                    Button(
                        onClick = {
                            if (numeroDigitado.isNotBlank() && numeroDigitado.all { it.isDigit() }) {
                                val bilhete =
                                    bilhetesDisponiveis.find { it.numero == numeroDigitado }
                                if (bilhete != null) {
                                    // A number already in the selection is not added twice and
                                    // shows no toast, but the ordering switch and the callback
                                    // still run.
                                    if (!selecionados.contains(numeroDigitado)) {
                                        selecionados.add(numeroDigitado)
                                        Toast.makeText(
                                            context,
                                            "Bilhete $numeroDigitado adicionado!",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    // Once on, it stays on for this screen's state, because
                                    // nothing in this file switches it off.
                                    reordenarPorFoco.value = true
                                    // In the screen, this callback closes the dialog and clears
                                    // the number filter.
                                    onBilheteEscolhido(numeroDigitado)
                                } else {
                                    // Shown when no available ticket has exactly the typed number.
                                    erro = "Bilhete não encontrado ou já vendido"
                                }
                            } else {
                                erro = "Digite um número válido"
                            }
                        },
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        Text(
                            text = "Buscar",
                        )
                    }
                }
            }
        }
    )
}
