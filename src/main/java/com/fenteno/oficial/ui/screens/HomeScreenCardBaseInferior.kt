/*
 * Renders the lower section of the home screen in one of three states: a loading placeholder, the
 * current edition with purchase and navigation actions, or a notice card when nothing can be
 * bought. The caller supplies all state through the constructor. The invoke extension needs a
 * ColumnScope receiver so its texts can be centred with align. Tapping the ticket image sets the
 * shared mostrarZoom flag, and the two buttons navigate through navController.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.Image
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.fenteno.oficial.R
import com.fenteno.oficial.model.Edicao
import com.fenteno.oficial.ui.navigation.Screen
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.ui.theme.fontAapex
import com.fenteno.oficial.utils.formatarData
import java.time.LocalDateTime

/**
 * isLoading is checked first and wins over every other input. Edition details appear only when
 * foiConsultaBemSucedida is true and edicaoAtual holds a value.
 */
class HomeScreenCardBaseInferior(
    private val isLoading: Boolean,
    private val foiConsultaBemSucedida: Boolean,
    private val navController: NavHostController,
    private val imagemUrl: String?,
    private val edicaoAtual: State<Edicao?>,
    private val mostrarZoom: MutableState<Boolean>
) {
    /**
     * Reading edicaoAtual.value inside this composable makes it recompose when that state changes.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // An edition already held in edicaoAtual stays hidden while loading is true.
        if (isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Image(
                        painter = painterResource(id = R.drawable.coelho_bingo),
                        contentDescription = "Carregando...",
                        modifier = Modifier.size(160.dp)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        "Carregando...",
                        color = GreenPrimary,
                        fontSize = 25.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        } else if (foiConsultaBemSucedida && edicaoAtual.value != null) {
            // The value is read into a local, so the rest of this branch works on a single Edicao.
            val edicao = edicaoAtual.value!!
            // The clock is read only during composition. The card does not switch from the
            // closed-sales notice back to the purchase UI until something triggers a
            // recomposition.
            val agora = LocalDateTime.now()

            // Datas inválidas viram null
            val limiteEstimativa = runCatching { LocalDateTime.parse(edicao.limiteVenda) }.getOrNull()
            // LocalDateTime.parse accepts only ISO local date-times without an offset or zone. If
            // either date fails to parse, the check below is false and the purchase UI is shown.
            val fim = runCatching { LocalDateTime.parse(edicao.dataFim) }.getOrNull()

            // Vendas encerradas e sorteio ainda não concluído
            if (limiteEstimativa != null && fim != null && limiteEstimativa.isBefore(agora) && fim.isAfter(agora)) {
                // Both comparisons are strict. With a sales limit of 18:00, an end of 20:00 and
                // the current time 19:00, this notice is shown. At 20:00 or later, isAfter is
                // false and the purchase UI returns.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0)),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    // The true flag separates this case from the failed-query notice at the
                    // bottom, which passes false.
                    HomeAvisoSemCompra(
                        vendasEncerradas = true
                    )
                }
            } else {
                // formatarData receives the raw dataFim string, not the parsed value, so it runs
                // even when parsing above failed.
                val sorteio = formatarData(edicao.dataFim)
                // Each click pushes the purchase route onto the back stack. Nothing here prevents
                // duplicate pushes on repeated taps.
                BotaoComprarBilhete {
                    navController.navigate(Screen.ComprarBilhetes.route)
                }
                Text(
                    text = "EDIÇÃO ${edicao.numero}",
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 10.dp),
                    color = GreenPrimary,
                    fontSize = 32.sp,
                    fontFamily = fontAapex,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "Sorteio em $sorteio",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = GreenPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(12.dp))
                // With a null URL, no image is drawn, and the spacers keep the layout spacing.
                imagemUrl?.let {
                    // Clicking only sets mostrarZoom to true; nothing in this class sets it back
                    // to false.
                    AsyncImage(
                        model = it,
                        contentDescription = "Imagem do Bilhete",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .clickable { mostrarZoom.value = true },
                        contentScale = ContentScale.FillWidth
                    )
                }
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = "Compre seu bilhete e participe!",
                    fontSize = 20.sp,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(16.dp))
                BotaoMinhasRaspadinhas {
                    navController.navigate(Screen.MinhasRaspadinhas.route)
                }
                Spacer(modifier = Modifier.height(24.dp))
            }
        } else {
            // This card is reached once loading has ended and either the query failed or no
            // edition is available.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0)),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ){
                HomeAvisoSemCompra(
                    vendasEncerradas = false
                )
            }
        }
    }
}
