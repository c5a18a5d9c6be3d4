/*
 * Lists the user's raspadinhas under a selector for buying more. On each entry to the screen, it
 * asks UserViewModel to load the list, the current edition, the balance and the user status. It
 * then redraws from the view model's flows. The selector reports each purchase outcome through
 * callbacks. Those callbacks only set local flags, and the flags open the insufficient-balance
 * dialog or the inactive-status alert below the layout.
 */
package com.fenteno.oficial.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.fenteno.oficial.ui.components.SeletorRaspadinhas
import com.fenteno.oficial.viewmodel.UserViewModel

/**
 * Lista as raspadinhas do usuário e, acima dela, o seletor para comprar mais.
 */
@Composable
fun MinhasRaspadinhasScreen(navController: NavController, userViewModel: UserViewModel) {
    // The context shows the toasts and is handed to the list loader.
    val context = LocalContext.current
    // One value per composition: the lazy list re-runs its block and must see the same list
    val raspadinhas = userViewModel.minhasRaspadinhas.collectAsState().value
    // This flag only matters while the list is empty: it picks between the spinner and the empty
    // message.
    val carregando by userViewModel.carregandoRaspadinhas.collectAsState()
    val edicao by userViewModel.edicaoAtual.collectAsState()
    // This is kept as a MutableState object, not a delegated var, because SaldoInsuficienteCard
    // receives it and can close the dialog itself.
    val mostrarCardSemSaldo = remember { mutableStateOf(false) }
    // The callback sets this before the flag, so the dialog opens already showing the amount of
    // the purchase that failed.
    var valorCompra by remember { mutableStateOf(0.0) }
    var mostrarInativo by remember { mutableStateOf(false) }

    // Roda a cada entrada na tela, inclusive ao voltar de uma raspadinha ou do Pix.
    LaunchedEffect(Unit) {
        // A load failure only shows its message as a long toast, and the current list stays on
        // screen.
        userViewModel.carregarMinhasRaspadinhas(context) { erro ->
            Toast.makeText(context, erro, Toast.LENGTH_LONG).show()
        }
        userViewModel.carregarEdicaoAtual()
        userViewModel.atualizarSaldo()
        userViewModel.atualizarStatusUsuario()
    }

    // The top bar, the selector, the empty-state line and the list are stacked and horizontally
    // centred.
    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        TopAppBar(
            title = { Text("Minhas Raspadinhas") },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary,
                titleContentColor = Color.White
            )
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The selector does the purchase, and this screen only reacts to its outcome: a success
        // toast, the balance dialog with the value, or the inactive alert.
        SeletorRaspadinhas(
            userViewModel = userViewModel,
            edicao = edicao,
            navController = navController,
            onCompraConcluida = {
                Toast.makeText(context, "Raspadinhas compradas com sucesso!", Toast.LENGTH_SHORT).show()
            },
            onSaldoInsuficiente = { valor ->
                valorCompra = valor
                mostrarCardSemSaldo.value = true
            },
            onStatusInativo = { mostrarInativo = true }
        )
        Spacer(modifier = Modifier.height(12.dp))
        // With an empty list, a spinner shows while loading is in progress; otherwise a message
        // says there are none yet. Once any item exists, neither is shown.
        if (raspadinhas.isEmpty()) {
            if (carregando) CircularProgressIndicator(modifier = Modifier.padding(24.dp))
            else Text("Você ainda não tem raspadinhas.", modifier = Modifier.padding(24.dp))
        }
        val conteudo = RaspadinhaItemContent(raspadinhas, this, navController)
        // weight(1f) gives the list only the height left below the selector, so it scrolls inside
        // that space instead of pushing the column.
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(
                count = raspadinhas.size,
                key = ItemKeyAt({ it.id }, raspadinhas),
                contentType = ItemContentTypeAt(NoItemKey, raspadinhas)
            ) { index -> conteudo(this, index) }
        }
    }

    // Dismissing outside the card sets the same flag back to false, which the card can also do.
    if (mostrarCardSemSaldo.value) {
        Dialog(onDismissRequest = { mostrarCardSemSaldo.value = false }) {
            Card(content = SaldoInsuficienteCard(valorCompra, mostrarCardSemSaldo))
        }
    }

    // Both the dismiss action and the only button clear the flag; the alert takes no other action.
    if (mostrarInativo) {
        AlertDialog(
            onDismissRequest = { mostrarInativo = false },
            title = { Text("Atenção!") },
            text = { Text("Você precisa estar ATIVO para comprar raspadinhas.\n\nCompre um bilhete para se ativar!") },
            confirmButton = {
                TextButton(onClick = { mostrarInativo = false }) { Text("Entendi") }
            }
        )
    }
}
