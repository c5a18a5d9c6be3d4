/*
 * Draws a side-scrolling row of bingo ticket cards, each showing the ticket's two chances as grids
 * of numbered balls. CarrosselBilhetes hands every BilheteUi to CardBilhete, which draws a header
 * with the ticket number and either a selection checkbox or a clear-balls action, then gives each
 * chance's numbers to BingoChance to lay out. None of these functions keeps local state: selected
 * ticket numbers and highlighted balls come in as lists from the caller, and every tap is reported
 * back through callbacks.
 */
package com.fenteno.oficial.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenteno.oficial.model.BilheteUi

/**
 * Every card gets the same callbacks, highlight list and clear-button flag. A ticket counts as
 * selected when its numero appears anywhere in selecionados, so a repeated entry changes nothing.
 * The modifier goes only to the LazyRow.
 */
@Composable
fun CarrosselBilhetes(
    bilhetes: List<BilheteUi>,
    selecionados: List<String>,
    onToggleSelecionado: (String) -> Unit,
    bolasDestaque: List<Int> = emptyList(),
    onToggleNumero: ((Int) -> Unit)? = null,
    modifier: Modifier = Modifier,
    mostrarBotaoLimpar: Boolean = false,
    onLimparBolas: () -> Unit = {}
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        items(bilhetes) { bilhete ->
            BoxWithConstraints {
                val cardWidth = maxWidth * 0.85f
                Box(modifier = Modifier.width(cardWidth)) {
                    CardBilhete(
                        bilhete = bilhete,
                        isSelected = selecionados.contains(bilhete.numero),
                        onToggleSelecionado = onToggleSelecionado,
                        bolasDestaque = bolasDestaque,
                        onToggleNumero = onToggleNumero,
                        mostrarBotaoLimpar = mostrarBotaoLimpar,
                        onLimparBolas = onLimparBolas
                    )
                }
            }
        }
    }
}

/**
 * The card never flips isSelected itself: taps only call onToggleSelecionado with the ticket
 * number. The caller must update its list and recompose before the border and checkbox change.
 */
@Composable
fun CardBilhete(
    bilhete: BilheteUi,
    isSelected: Boolean,
    onToggleSelecionado: (String) -> Unit,
    bolasDestaque: List<Int> = emptyList(),
    onToggleNumero: ((Int) -> Unit)? = null,
    mostrarBotaoLimpar: Boolean = false,
    onLimparBolas: () -> Unit = {}
) {
    // As a worked case, a 600dp height limit gives 408dp, while a 500dp limit gives 340dp, which
    // the floor raises to 368dp.
    BoxWithConstraints {
        // 68% of the available height, but never below 368dp
        val cardHeight = maxOf(maxHeight * 0.68f, 368.dp)

        // The card width is fixed at 320dp whatever space it is given. Selection is shown by the
        // border: 4dp green when selected, 2dp white otherwise.
        Card(
            modifier = Modifier
                .width(320.dp)
                .height(cardHeight)
                .clickable { onToggleSelecionado(bilhete.numero) },
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFFDFF5C3)
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
            border = if (isSelected) BorderStroke(4.dp, Color(0xFF02B60B))
                     else BorderStroke(2.dp, Color.White)
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // A 50dp header with 12dp padding on every side leaves 26dp of height for the row
                // holding the 21sp title.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .background(MaterialTheme.colorScheme.primary)
                        .padding(12.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            "Bilhete Nº ${bilhete.numero}",
                            color = Color.White,
                            fontSize = 21.sp
                        )
                        // In clear mode the header has no checkbox, so the whole-card tap is the
                        // only way to toggle selection. The text's own clickable takes the tap
                        // first, so tapping it calls onLimparBolas and does not toggle the card.
                        if (mostrarBotaoLimpar) {
                            Text(
                                "Limpar Bolas",
                                color = Color(0xFFFFEB3B),
                                fontSize = 21.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier
                                    .clickable { onLimparBolas() }
                            )
                        } else {
                            // The new checked value is ignored and the same toggle as the card tap
                            // is called, so both paths behave alike. The checkbox handles its own
                            // tap, so the card's clickable does not also fire.
                            Checkbox(
                                checked = isSelected,
                                onCheckedChange = { onToggleSelecionado(bilhete.numero) },
                                modifier = Modifier.scale(1.3f),
                                colors = CheckboxDefaults.colors(
                                    checkedColor = Color.White,
                                    uncheckedColor = Color.White,
                                    checkmarkColor = MaterialTheme.colorScheme.primary
                                )
                            )
                        }
                    }
                }

                // Both chances share one highlight list and one handler, so a highlighted number
                // shows as highlighted in both chances wherever it occurs.
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("Chance 01", fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.padding(bottom = 4.dp))
                    BingoChance(bilhete.chance1, bolasDestaque, onToggleNumero)
                    Spacer(modifier = Modifier.height(8.dp))
                    Divider(color = Color.LightGray, thickness = 1.dp)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("Chance 02", fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.padding(bottom = 4.dp))
                    BingoChance(bilhete.chance2, bolasDestaque, onToggleNumero)
                }
            }
        }
    }
}

/**
 * chunked(5) splits the numbers into rows of five. For example, 15 numbers give three full rows,
 * while 12 give rows of 5, 5 and 2, and SpaceEvenly spreads the short last row across the width.
 * An empty list draws no rows.
 */
@Composable
fun BingoChance(
    numeros: List<Int>,
    bolasDestaque: List<Int>,
    onToggleNumero: ((Int) -> Unit)? = null
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        numeros.chunked(5).forEach { linha ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When onToggleNumero is null, each ball gets a null onClick. Otherwise it gets a
                // lambda that captures that ball's numero. A ball counts as selected if its number
                // appears anywhere in bolasDestaque.
                linha.forEach { numero ->
                    BolaNumeros(
                        numero = numero,
                        selecionado = bolasDestaque.contains(numero),
                        onClick = onToggleNumero?.let { handler -> { handler(numero) } }
                    )
                }
            }
        }
    }
}
