/*
 * Renders a card where the user picks a quantity of raspadinhas and opens a payment dialog, then
 * runs the chosen payment. The local state (quantidade, mostrarPagamento, pixCarregando) is owned
 * here; the card's content only receives values and setter callbacks. The Pix path asks the view
 * model for a charge, stores the response in the current back stack entry's savedStateHandle under
 * "pix_response", then navigates to the Pix screen. The balance path checks the user and the
 * balance before calling the purchase. The card and cash options only show a toast.
 */
package com.fenteno.oficial.ui.components

import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.fenteno.oficial.model.Edicao
import com.fenteno.oficial.ui.navigation.Screen
import com.fenteno.oficial.viewmodel.UserViewModel

@Composable
fun SeletorRaspadinhas(
    userViewModel: UserViewModel,
    edicao: Edicao?,
    navController: NavController,
    onCompraConcluida: () -> Unit,
    onSaldoInsuficiente: (Double) -> Unit,
    onStatusInativo: () -> Unit
) {
    // The same context is used for every Toast here and is passed into both view model calls.
    val context = LocalContext.current

    // Starts at 1 and changes only through the setQuantidade callback passed to the content, so
    // the prices below are recomputed on each recomposition.
    var quantidade by remember { mutableStateOf(1) }
    var carregando by remember { mutableStateOf(false) }
    var pixCarregando by remember { mutableStateOf(false) }
    var mostrarPagamento by remember { mutableStateOf(false) }

    val preco = 3.0

    // With quantidade = 4, valorCheio = 20.0 and valorAPagar = 12.0.
    val valorCheio = quantidade * 5.0
    val valorAPagar = quantidade * preco

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF434600)),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
    ) {
        // The content gets the computed totals and callbacks rather than the state itself, so this
        // composable stays the single owner of quantidade.
        SeletorRaspadinhasConteudo(
            userViewModel = userViewModel,
            onStatusInativo = onStatusInativo,
            valorCheio = valorCheio,
            valorAPagar = valorAPagar,
            quantidade = quantidade,
            setQuantidade = { quantidade = it },
            onMostrarPagamento = { mostrarPagamento = true }
        )
    }

    if (mostrarPagamento) {
        // Every option first sets mostrarPagamento to false, so the dialog closes before any work
        // starts. Pix sets pixCarregando before the request, and both of its callbacks clear it
        // again.
        DialogSelecionarPagamento(
            onDismiss = { mostrarPagamento = false },
            onPixClick = {
                mostrarPagamento = false

                val id = edicao?.id
                if (id == null) {
                    // Without an edition id, no charge is requested and pixCarregando is never
                    // set, so the loading dialog does not appear.
                    Toast.makeText(context, "Edição atual não encontrada.", Toast.LENGTH_LONG).show()
                    return@DialogSelecionarPagamento
                }

                pixCarregando = true
                userViewModel.gerarCobrancaPixRaspadinha(
                    edicaoId = id,
                    quantidade = quantidade,
                    context = context,
                    onSuccess = { response ->
                        pixCarregando = false
                        navController.currentBackStackEntry
                            ?.savedStateHandle
                            ?.set("pix_response", response)
                        navController.navigate(Screen.TelaPixPagamento.route)
                    },
                    onError = { erro ->
                        pixCarregando = false
                        Toast.makeText(context, erro, Toast.LENGTH_LONG).show()
                    }
                )
            },
            onSaldoClick = {
                mostrarPagamento = false
                val usuarioId = userViewModel.usuarioId.value
                val saldo = userViewModel.saldo.value
                val valorNecessario = quantidade * preco

                when {
                    // The checks run in order: a missing user id stops first, and the balance is
                    // compared only after that.
                    usuarioId == null -> {
                        Toast.makeText(context, "Usuário não identificado.", Toast.LENGTH_LONG).show()
                    }

                    // The comparison is strict, so an equal balance proceeds to purchase. With
                    // quantidade = 4, valorNecessario is 12.0: a saldo of 10.0 calls
                    // onSaldoInsuficiente(12.0), while a saldo of 12.0 buys.
                    saldo < valorNecessario -> {
                        onSaldoInsuficiente(valorNecessario)
                    }

                    else -> {
                        // Unlike the Pix path, no loading flag is shown here. Success is left to
                        // the caller's onCompraConcluida, and errors only become a toast.
                        userViewModel.comprarVariasRaspadinhas(
                            usuarioId = usuarioId,
                            quantidade = quantidade,
                            context = context,
                            onSuccess = {
                                onCompraConcluida()
                            },
                            onError = { erro ->
                                Toast.makeText(context, erro, Toast.LENGTH_LONG).show()
                            }
                        )
                    }
                }
            },
            onCardClick = {
                mostrarPagamento = false
                Toast.makeText(context, "Pagamento com cartão não disponível", Toast.LENGTH_SHORT).show()
            },
            onEspecieClick = {
                mostrarPagamento = false
                Toast.makeText(context, "Pagamento em espécie não disponível", Toast.LENGTH_SHORT).show()
            }
        )
    }

    // Drawn after the card and the dialog, so it shows on top while a Pix charge is pending.
    if (pixCarregando) {
        DialogCarregandoPix()
    }
}

@Composable
fun BotaoQuantidade(simbolo: String, onClick: () -> Unit) {
    // clip comes before border and clickable, so the click indication stays inside the 8.dp
    // rounded shape of the 48.dp box.
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(1.5.dp, Color(0xFFFFC107), RoundedCornerShape(8.dp))
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(simbolo, fontSize = 28.sp, color = Color.White)
    }
}
