/*
 * Shows a waiting screen for a cash payment. On entry it asks for a cash payment for the ticket
 * ids and the edition id left by the previous screen. It then polls every five seconds until the
 * status leaves "aguardando". That status string is the shared state: it turns the back-press
 * confirmation on or off, keeps the polling loop running, and, once it becomes "pago", swaps the
 * waiting card for a success card and reloads the user. The previous screen must put "edicao_id"
 * and "bilhetes_ids" in its own savedStateHandle before navigating here.
 */
package com.fenteno.oficial.ui.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.viewmodel.BilheteViewModel
import com.fenteno.oficial.viewmodel.UserViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * usuarioId is used three times: in the payment request, in every status poll and in the user
 * reload after confirmation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PagamentoEspecieScreen(
    navController: NavController,
    usuarioId: Int,
    bilheteViewModel: BilheteViewModel,
    userViewModel: UserViewModel,
) {
    val context = LocalContext.current
    // Any value other than "aguardando" ends the polling loop, but only "pago" shows the success
    // card. So a poll that returns some other string stops polling and leaves the waiting card on
    // screen.
    var status by remember { mutableStateOf("aguardando") }
    var mostrarCardSucesso by remember { mutableStateOf(false) }
    var mostrarDialogoSair by remember { mutableStateOf(false) }


    // The id is read from the entry below this one on the back stack, not from this route's
    // arguments. If there is no previous entry or no "edicao_id" key, 0 is sent as the edition id.
    val edicaoId = navController.previousBackStackEntry
        ?.savedStateHandle
        ?.get<Int>("edicao_id") ?: 0

    // A missing list becomes an empty list. The request then gets no ticket ids, and the card
    // reads just "Bilhetes: ".
    val bilhetes = navController.previousBackStackEntry
        ?.savedStateHandle
        ?.get<List<Int>>("bilhetes_ids").orEmpty()




    // Enquanto o pagamento não é confirmado, voltar pede confirmação
    BackHandler(enabled = status == "aguardando") {
        mostrarDialogoSair = true
    }

    // The dialog appears only after a back press while waiting. Tapping outside it goes through
    // onDismissRequest, so it acts like "Continuar".
    if (mostrarDialogoSair) {
        Dialog(onDismissRequest = { mostrarDialogoSair = false }) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(2.dp, Color(0xFFD32F2F), RoundedCornerShape(16.dp))
                    .padding(8.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Deseja realmente sair? O pagamento ainda não foi confirmado.")
                    Row {
                        TextButton(onClick = { mostrarDialogoSair = false }) {
                            Text("Continuar")
                        }
                        // Leaving here only pops the back stack. Nothing in this screen cancels
                        // the payment request already sent.
                        TextButton(onClick = {
                            mostrarDialogoSair = false
                            navController.popBackStack()
                        }) {
                            Text("Sair")
                        }
                    }
                }
            }
        }
    }


    // Solicitar o pagamento em espécie só uma vez ao entrar na tela
    LaunchedEffect(Unit) {
        // A failed request is reported only by a long toast. The polling effect below runs on its
        // own and does not wait for this call, so polling starts even after an error.
        bilheteViewModel.solicitarPagamentoEspecie(
            usuarioId = usuarioId,
            edicaoId = edicaoId,
            bilhetes = bilhetes,

            onErro = { mensagem ->
                Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show()
            }
        )
    }


    // Corrotina para lidar com o LaunchedEffect
    val coroutineScope = rememberCoroutineScope()

    // Efeito para tarefas assíncronas DENTRO do bloco de corrotina
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the status the loop sets does not start a second run. It runs in the
        // screen's scope and stops when the loop ends or the screen leaves composition.
        coroutineScope.launch {
            // Consulta o status até o pagamento sair de "aguardando"
            while (status == "aguardando") {
                // The delay comes before each query. The first status check therefore happens
                // about five seconds after entry, and each later one five seconds after the
                // previous result.
                delay(5000)
                // Writing status recomposes the screen. As soon as it differs from "aguardando",
                // the BackHandler is disabled and the loop condition fails.
                status = bilheteViewModel.verificarPagamentoEspecie(usuarioId, bilhetes)
            }
            if (status == "pago") {
                mostrarCardSucesso = true
                // The user is reloaded only on "pago". It happens after the success card is
                // switched on and before the toast.
                userViewModel.atualizarUsuario(usuarioId)
                Toast.makeText(context, "Pagamento confirmado!", Toast.LENGTH_SHORT).show()
            }
        }
    }


    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Pagamento em Espécie") })
        },
        content = { innerPadding ->
            // Box principal com o gradiente
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color(0xFFF7FFB6), GreenPrimary)))
                    // O innerPadding faz o conteúdo começar abaixo da TopAppBar
                    .padding(innerPadding),
                contentAlignment = Alignment.Center
            ) {

                // Se o card de sucesso for true
                if (mostrarCardSucesso) {
                    // This card replaces the waiting card entirely. Back presses are no longer
                    // intercepted at this point, so both "Voltar" and the system back simply pop
                    // the screen.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth(0.9f)
                            .wrapContentHeight(),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F5E9)),
                        elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                    ) {
                        Column(
                            modifier = Modifier.padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("Pagamento confirmado!")
                            Button(onClick = { navController.popBackStack() }) {
                                Text("Voltar")
                            }
                        }
                    }
                } else {
                    // Card Principal (Aguardando o Pagamento em Dinheiro)
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(16.dp),
                        shape = RoundedCornerShape(24.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                        border = BorderStroke(2.dp, GreenPrimary)
                    ) {
                        Column(
                            modifier = Modifier.padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("Aguardando o pagamento em dinheiro")
                            // The ids are joined with a comma and a space, so a list [12, 15]
                            // shows "Bilhetes: 12, 15".
                            Text("Bilhetes: ${bilhetes.joinToString(", ")}")
                        }
                    }
                }
            }
        }
    )


}
