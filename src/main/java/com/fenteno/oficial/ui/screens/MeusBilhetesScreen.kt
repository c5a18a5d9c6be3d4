/*
 * Shows the signed-in user's tickets for the current edition. MeusBilhetesScreen collects the
 * edition, the ticket list and the loading flag from BilheteViewModel, starts the loads through
 * LaunchedEffect, and then shows one of three states: a loading message, a list of ticket cards,
 * or an empty-state card. The empty-state card adds a purchase button only while the edition's
 * sale deadline is still ahead. BilheteCompactoCard draws one ticket as a numbered header with two
 * rows of numbers. BilheteNumerosLinha draws each row and sizes the number cells from the width it
 * is given.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenteno.oficial.model.BilheteUi
import com.fenteno.oficial.ui.components.CardEdicaoAtual
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.viewmodel.BilheteViewModel
import com.fenteno.oficial.viewmodel.EdicaoViewModel
import com.fenteno.oficial.viewmodel.UserViewModel
import java.time.LocalDateTime

@Composable
fun MeusBilhetesScreen(
    userViewModel: UserViewModel,
    bilheteViewModel: BilheteViewModel = viewModel(),
    onBotaoClick: () -> Unit
) {
    // edicao, bilhetes and loading are collected as Compose state, so any new value from the view
    // model recomposes this screen and can move it into a different branch of the when below.
    val edicao by bilheteViewModel.edicaoAtual.collectAsState()
    val bilhetes by bilheteViewModel.bilhetesUsuario.collectAsState()
    // The id is read straight from .value instead of being collected. It serves as the key of the
    // second LaunchedEffect, so the ticket load runs again whenever a recomposition sees a
    // different id.
    val usuarioId = userViewModel.usuarioId.value


    val edicaoViewModel: EdicaoViewModel = viewModel()


    // The Unit key makes this run once each time the screen enters composition. It does not run
    // again on recomposition.
    LaunchedEffect(Unit) {
        edicaoViewModel.carregarEdicaoAtual()
    }

    // A null id skips the load entirely, so bilhetes keeps whatever the view model already holds.
    // A non-null id loads the edition and that user's tickets together.
    LaunchedEffect(usuarioId) {
        usuarioId?.let { bilheteViewModel.carregarEdicaoEbilhetesEUsuario(it) }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(Color(0xFFF7FFB6), GreenPrimary)
                )
            )
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            TopAppBar(
                title = {
                    Text(
                        text = "MEUS BILHETES",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 22.sp
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            )

            Spacer(modifier = Modifier.height(12.dp))


            CardEdicaoAtual(
                edicaoAtual = edicao,
            )

            Spacer(modifier = Modifier.height(8.dp))

            val loading by bilheteViewModel.isLoading.collectAsState()


            // Only the first matching branch is shown, so loading takes priority even when data is
            // already present. If edicao is null and nothing is loading, no branch matches, and
            // only the top bar and the edition card appear.
            when {
                loading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "Carregando seus bilhetes...",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Both conditions are needed because the list's size is shown as a count for this
                // edition. For example, three tickets produce "Você tem 3 bilhetes nesta edição".
                edicao != null && bilhetes.isNotEmpty() -> {
                    Text(
                        text = "Você tem ${bilhetes.size} bilhetes nesta edição",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp, bottom = 14.dp),
                        textAlign = TextAlign.Center
                    )
                    // weight(1f) lets the list fill the height left in the Column under the
                    // header, card and count text. It also makes the list scroll on its own. The
                    // 100dp bottom padding leaves empty space after the last card.
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        contentPadding = PaddingValues(bottom = 100.dp)
                    ) {
                        items(bilhetes) { bilhete ->
                            BilheteCompactoCard(bilhete = bilhete)

                        }
                        item {
                        }
                    }
                }

                // This branch shows when an edition exists but the user holds no tickets in it.
                // Here the purchase button may be offered.
                edicao != null && bilhetes.isEmpty() -> {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0)),
                        elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                    ) {
                        Text(
                            text = "Você ainda não possui bilhetes nesta edição.",
                            modifier = Modifier.padding(20.dp),
                            fontSize = 18.sp,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }
                    // limiteVenda is parsed as an ISO local date-time with no zone and compared
                    // with the device's local clock. A null limit, or text that does not parse,
                    // throws or falls to false, so in those cases the button stays hidden and the
                    // screen does not crash.
                    val podeComprar = try {
                        val limite = edicao?.limiteVenda
                        limite?.let {
                            // isAfter is strict, so a deadline equal to the current instant counts
                            // as closed. For example, a deadline of "2030-05-01T20:00" allows
                            // buying until that exact minute has passed.
                            LocalDateTime.parse(it).isAfter(LocalDateTime.now())
                        } ?: false
                    } catch (e: Exception) {
                        false
                    }
                    // When podeComprar is false, only the empty-state card is shown. The button's
                    // click is handed straight to the caller through onBotaoClick.
                    if (podeComprar) {
                        Box(
                            modifier = Modifier.padding(16.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            BotaoComprarBilhete(onBotaoClick)
                        }
                    }
                }


            }

        }


    }
}

/**
 * The caller's modifier is applied to the inner Card, not to the outer Box. The card is drawn at
 * 95% of the available width and centred by the full-width Box around it.
 */
@Composable
fun BilheteCompactoCard(
    bilhete: BilheteUi,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = modifier.fillMaxWidth(0.95f),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
        ) {
            Column() {
                // Cabeçalho com número do bilhete
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.primary)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // bilhete.numero is shown as-is, with no padding or formatting, unlike the
                    // chance numbers below.
                    Text(
                        text = "Bilhete Nº ${bilhete.numero}",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Column(Modifier.padding(16.dp)) {
                    Text(
                        text = "Chance 01",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // chance1 and chance2 are each drawn as a separate row in the same way, so
                    // both rows get the same cell size for the same card width.
                    BilheteNumerosLinha(bilhete.chance1)

                    Spacer(modifier = Modifier.height(8.dp))

                    Text(
                        text = "Chance 02",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    BilheteNumerosLinha(bilhete.chance2)
                }
            }
        }
    }
}

@Composable
fun BilheteNumerosLinha(numeros: List<Int>) {
    BoxWithConstraints {
        // maxWidth comes from BoxWithConstraints, so cells shrink or grow with the card. For
        // example, a 339dp width gives cells of 339 / 11.3 = 30dp.
        val itemSize = maxWidth / 11.3f
        // The font is half of the cell's dp value, taken as sp, so a 30dp cell gets 15sp text. The
        // text scales together with the cell.
        val fontSize = (itemSize.value * 0.5).sp

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // SpaceEvenly spreads any width left over after the fixed-size cells into equal gaps,
            // including before the first cell and after the last.
            numeros.forEach { numero ->
                Box(
                    modifier = Modifier
                        .size(itemSize)
                        .background(color = GreenPrimary, shape = MaterialTheme.shapes.small),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = numero.toString().padStart(2, '0'),
                        color = Color.White,
                        fontSize = fontSize
                    )
                }
            }
        }
    }
}
