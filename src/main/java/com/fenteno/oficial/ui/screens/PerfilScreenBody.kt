/*
 * Draws the profile tab's scrollable body. The greeting comes first, then the summary card from
 * PerfilCardContent, then the "Meus Dados" and "Regulamento" buttons, and finally the account row
 * with the cancel link and the logout button. PerfilScreenBody holds no state of its own: every
 * MutableState it gets belongs to the caller, and each button only changes one of those flags or
 * calls into UserViewModel. The logout and rules dialogs are drawn at the end of the same Column
 * and show only while their flag is true.
 */
package com.fenteno.oficial.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.fenteno.oficial.R
import com.fenteno.oficial.viewmodel.UserViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each MutableState field is the caller's own object, passed by reference. Writing `.value` here
 * therefore recomposes every composable that reads that flag, both inside and outside this class.
 * The class only reads and writes these flags and never creates new state.
 */
internal class PerfilScreenBody(
    private val apelido: String,
    private val mostrarDialogoSair: MutableState<Boolean>,
    private val mostrarRegulamento: MutableState<Boolean>,
    private val userViewModel: UserViewModel,
    private val context: Context,
    private val mostrarDialogoResgate: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val mostrarDialogoFotoObrigatoria: MutableState<Boolean>,
    private val mostrarModalSaque: MutableState<Boolean>,
    private val mostrarDialogoInfoResgate: MutableState<Boolean>,
    private val mensagemResgate: MutableState<String>,
    private val mostrarDialogoInfoIndicados: MutableState<Boolean>,
    private val tituloNotificacao: MutableState<String>,
    private val mensagemNotificacao: MutableState<String>,
    private val sucessoNotificacao: MutableState<Boolean>,
    private val mostrarNotificacao: MutableState<Boolean>,
    private val mostrarModalIndicar: MutableState<Boolean>,
    private val navController: NavController,
    private val mostrarMeusDados: MutableState<Boolean>,
) {

    /**
     * As an operator `invoke`, an instance can be called like a composable function, for example
     * `body(innerPadding)`, and it renders with whatever the injected states hold at that moment.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The caller's innerPadding is applied first and the extra 60dp top offset is added on top
        // of it. Because `verticalScroll` comes after both paddings, the padding stays fixed and
        // only the content inside it scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(top = 60.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // `apelido` is placed into the text exactly as given. If it is empty, the line still
            // shows the greeting and emoji with nothing between them.
            Text(
                text = "Olá, $apelido 👋",
                fontSize = 25.sp,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                fontFamily = FontFamily(Font(R.font.souvenir))
            )

            // The border and the card shape use the same 24dp corner radius so the white outline
            // follows the rounded edge. The border is applied after the 16dp padding, so it is
            // drawn on the card itself and not around the outer margin.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(16.dp)
                    .border(2.dp, Color.White, RoundedCornerShape(24.dp)),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.7f)),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                // Nearly all of the state goes to the card content. Only `apelido`, the logout
                // flag, the rules flag and `mostrarMeusDados` stay in this class.
                PerfilCardContent(
                    mostrarDialogoResgate = mostrarDialogoResgate,
                    userViewModel = userViewModel,
                    scope = scope,
                    mostrarDialogoFotoObrigatoria = mostrarDialogoFotoObrigatoria,
                    mostrarModalSaque = mostrarModalSaque,
                    context = context,
                    mostrarDialogoInfoResgate = mostrarDialogoInfoResgate,
                    mensagemResgate = mensagemResgate,
                    mostrarDialogoInfoIndicados = mostrarDialogoInfoIndicados,
                    tituloNotificacao = tituloNotificacao,
                    mensagemNotificacao = mensagemNotificacao,
                    sucessoNotificacao = sucessoNotificacao,
                    mostrarNotificacao = mostrarNotificacao,
                    mostrarModalIndicar = mostrarModalIndicar,
                    navController = navController
                )
            }

            // Both buttons use `weight(1f)`, so they split the row width equally after the 10dp
            // gap. `maxLines = 1` keeps each label on a single line.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // This screen never sets `mostrarMeusDados` itself; it only passes the flag to
                // carregarDadosAposUsuarioId, which runs inside a coroutine in the caller's scope.
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            // Each tap launches a separate coroutine in the caller's scope, so
                            // quick repeated taps can run carregarDadosAposUsuarioId more than once
                            // at the same time.
                            carregarDadosAposUsuarioId(userViewModel, mostrarMeusDados)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.3f),
                        contentColor = Color.White
                    ),
                    border = BorderStroke(2.dp, MaterialTheme.colorScheme.background),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp)
                ) {
                    Text("Meus Dados", maxLines = 1, textAlign = TextAlign.Center)
                }
                // The load request goes out before the flag flips. When the dialog below enters
                // composition, its LaunchedEffect then calls efeitoRegulamento as a second step.
                OutlinedButton(
                    onClick = {
                        userViewModel.carregarRegulamento(context)
                        mostrarRegulamento.value = true
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.3f),
                        contentColor = Color.White
                    ),
                    border = BorderStroke(2.dp, MaterialTheme.colorScheme.background),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp)
                ) {
                    Text("Regulamento", maxLines = 1, textAlign = TextAlign.Center)
                }
            }

            // Botão de Sair na parte inferior
            Spacer(modifier = Modifier.height(12.dp))
            // SpaceBetween places the cancel link at the start edge and the fixed-width logout
            // button at the end edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping the text sends an `ACTION_VIEW` intent, so the account-cancellation page
                // opens in whatever app the system picks for that web address, outside this app.
                Text(
                    text = "Cancelar Conta",
                    color = Color.Red,
                    fontSize = 16.sp,
                    modifier = Modifier.clickable {
                        val url = "https://sorteios.example/excluircadastro"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        context.startActivity(intent)
                    }
                )
                // The button only raises `mostrarDialogoSair`; the logout itself happens only from
                // inside the dialog content.
                OutlinedButton(
                    onClick = { mostrarDialogoSair.value = true },
                    modifier = Modifier.width(170.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = Color.Red.copy(alpha = 0.25f),
                        contentColor = Color.White
                    ),
                    border = BorderStroke(2.dp, Color.Red.copy(alpha = 0.6f)),
                    contentPadding = PaddingValues(vertical = 12.dp)
                ) {
                    Text("Sair da Conta")
                }
            }

            // The dialog exists only while the flag is true. Back press or a tap outside calls
            // `onDismissRequest`, which clears the flag and removes the Dialog on the next
            // recomposition. PerfilSairDialogContent gets the same flag object so it can close the
            // dialog the same way.
            if (mostrarDialogoSair.value) {
                Dialog(onDismissRequest = { mostrarDialogoSair.value = false }) {
                    PerfilSairDialogContent(
                        userViewModel = userViewModel,
                        navController = navController,
                        mostrarDialogoSair = mostrarDialogoSair
                    )
                }
            }

            if (mostrarRegulamento.value) {
                // The effect is keyed on `Unit`, so it runs once each time this block enters
                // composition and is not repeated by recompositions while the dialog stays open.
                // Closing the dialog and opening it again runs the effect again.
                LaunchedEffect(Unit) { efeitoRegulamento(userViewModel, context) }
                Dialog(onDismissRequest = { mostrarRegulamento.value = false }) {
                    PerfilRegulamentoDialogContent(
                        userViewModel = userViewModel,
                        mostrarRegulamento = mostrarRegulamento
                    )
                }
            }
            // Adds 100dp of blank scrollable space after the last row so it can be scrolled clear
            // of the screen bottom.
            Spacer(modifier = Modifier.height(100.dp))
        }
    }
}
