/*
 * Shows a video player above a carousel of the signed-in user's tickets for the current edition,
 * and lets the user highlight numbers on them. On first composition, one coroutine looks up a live
 * video id and keeps the default if that fails. It then loads the user's tickets and sorts them by
 * ticket number. A loading flag keeps a spinner in place of the player until both steps finish.
 * The highlighted numbers live in a remembered list that the carousel's callbacks toggle and
 * clear.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.fenteno.oficial.model.BilheteUi
import com.fenteno.oficial.model.toBilheteUi
import com.fenteno.oficial.network.RetrofitInstance
import com.fenteno.oficial.ui.components.CarrosselBilhetes
import com.fenteno.oficial.ui.components.YoutubePlayer
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.viewmodel.UserViewModel

import kotlinx.coroutines.launch

@Composable
fun MarcarScreen(userViewModel: UserViewModel) {
    // Passed to the carousel as bolasDestaque; tapping a number adds it if absent or removes it if
    // present, so each number appears at most once.
    val selecionados = remember { mutableStateListOf<Int>() }
    // A snapshot state list, so clearing and refilling it recomposes the carousel.
    val bilhetesUsuario = remember { mutableStateListOf<BilheteUi>() }
    val coroutineScope = rememberCoroutineScope()
    // Used as-is whenever the live lookup throws or returns a null or blank id.
    var videoId by remember { mutableStateOf("Ulv1Cu76CH4") }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the loading runs once when the screen enters composition and does not
    // rerun if the view model's values change later.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            try {
                // The inner try isolates the video lookup, so its failure does not skip loading
                // the tickets.
                try {
                    val response = RetrofitInstance.api.getLiveVideo()
                    response.videoId?.takeIf { it.isNotBlank() }?.let { videoId = it }
                } catch (e: Exception) {
                    // The live video is optional; keep the default id on failure
                }
                
                // The edition is read once here; without one, return@launch ends the coroutine,
                // and the finally block still clears the loading flag.
                val edicaoId = userViewModel.edicaoAtual.value?.id ?: run {
                    errorMessage = "Edição não disponível no momento."
                    return@launch
                }
                
                // A missing user id ends loading without setting errorMessage, so the screen falls
                // through to the empty card.
                val usuarioId = userViewModel.usuarioId.value ?: return@launch
                val response = RetrofitInstance.api.getBilhetesDoUsuario(usuarioId, edicaoId)
                
                if (response.isSuccessful) {
                    val bilhetes = response.body() ?: emptyList()
                    bilhetesUsuario.clear()
                    // Non-numeric ticket numbers sort as 0; for example, "12", "ab" and "3" end up
                    // as "ab", "3", "12".
                    bilhetesUsuario.addAll(bilhetes.map { it.toBilheteUi() }.sortedBy { it.numero.toIntOrNull() ?: 0 })
                } else {
                    errorMessage = "Erro ao carregar bilhetes do usuário."
                }
            } catch (e: Exception) {
                errorMessage = "Erro ao carregar dados: ${e.message}"
            } finally {
                // This sits in finally so the spinner is replaced on every path, including the
                // early returns and exceptions.
                isLoading = false
            }
        }
    }
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFFF7FFB6),
                            GreenPrimary
                        )
                    )
                )
        ) {
            TopAppBar(
                title = {},
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = Color.White
                )
            )

            // Holding back the player until loading ends means it first composes with the final
            // video id rather than the default.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxWidth().height(300.dp).background(GreenPrimary), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color.White)
                }
            } else {
                YoutubePlayer(videoId = videoId)
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Whole-ticket selection is turned off here by passing an empty list and a no-op
            // callback; only number highlighting is active.
            if (bilhetesUsuario.isNotEmpty()) {
                CarrosselBilhetes(
                    bilhetes = bilhetesUsuario,
                    selecionados = emptyList(),
                    onToggleSelecionado = {  },
                    bolasDestaque = selecionados,
                    onToggleNumero = { numero ->
                        if (selecionados.contains(numero)) selecionados.remove(numero) else selecionados.add(numero)
                    },
                    mostrarBotaoLimpar = true,
                    onLimparBolas = { selecionados.clear() }
                )
            } else {
                // The card appears only after loading succeeds with no tickets; when errorMessage
                // is set, neither the carousel nor the card is shown.
                if (!isLoading && errorMessage == null) {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0)),
                        elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                    ) {

                    }
                }
            }
        }
    }
}
