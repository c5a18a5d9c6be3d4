/*
 * Shows prize results per edition. On first composition the screen asks ResultadosViewModel to
 * load the editions. It shows them as a row of chips, where tapping a chip passes that edition to
 * selecionarEdicao. Below the chips, every entry of the view model's resultados list becomes one
 * card. Each card shows the prize, the winner's photo, name, place and ticket number, plus the
 * called balls when present. The screen reads the view model's lists directly and holds no state
 * of its own.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.fenteno.oficial.model.ResultadoPremiacao
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.viewmodel.ResultadosViewModel

/**
 * Unless a view model is passed in, the screen gets the ResultadosViewModel scoped to the current
 * owner through viewModel().
 */
@Composable
fun ResultadosScreen(resultadosViewModel: ResultadosViewModel = viewModel()) {
    // The editions load when the screen enters composition; the result list depends on
    // selecionarEdicao being called afterwards.
    LaunchedEffect(Unit) {
        resultadosViewModel.carregarEdicoes()
    }

    // A vertical gradient from a light yellow to GreenPrimary fills the whole screen behind the
    // bar and the lists.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(colors = listOf(Color(0xFFF7FFB6), GreenPrimary)))
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            TopAppBar(
                title = {
                    Text(text = "RESULTADOS", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 22.sp)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primary)
            )

            // Escolha da edição
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A chip is marked selected when its id matches the selected edition's id; while
                // nothing is selected (null), no chip is marked.
                items(resultadosViewModel.listaEdicoes) { edicao ->
                    FilterChip(
                        selected = edicao.id == resultadosViewModel.edicaoSelecionada?.id,
                        onClick = { resultadosViewModel.selecionarEdicao(edicao) },
                        label = { Text("Edição ${edicao.numero}") }
                    )
                }
            }

            // The 140dp bottom padding leaves empty space after the last card, so the last card
            // can scroll well clear of the bottom edge.
            LazyColumn(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                contentPadding = PaddingValues(bottom = 140.dp)
            ) {
                // The cards appear in the order the view model holds them, one per entry.
                items(resultadosViewModel.resultados) { resultado ->
                    ResultadoPremiacaoCard(resultado)
                }
            }
        }
    }
}

@Composable
fun ResultadoPremiacaoCard(resultado: ResultadoPremiacao) {
    // The card is white with an 8dp shadow and stretches to the full width of the list.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The title joins two fields, for example titulo "Quadra" with tipo "A" gives "Quadra
            // (A)".
            Text(
                text = "${resultado.titulo} (${resultado.tipo})",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(text = "Prêmio: ${resultado.descricao_premio}", fontSize = 16.sp)
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // foto_url is handed straight to Coil as the image model, shown at 64dp and
                // cropped to a circle.
                AsyncImage(
                    model = resultado.foto_url,
                    contentDescription = "Foto de ${resultado.nome}",
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column {
                    Text(text = resultado.nome, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    // The city and neighbourhood are joined with " - ", for example "Recife - Boa
                    // Viagem".
                    Text(text = "${resultado.cidade} - ${resultado.bairro}", fontSize = 14.sp)
                    Text(text = "Bilhete Nº ${resultado.numero_bilhete}", fontSize = 14.sp)
                }
            }
            // Sem a lista (null), a linha das bolas não aparece
            resultado.bolas_chamadas?.let { bolas ->
                Spacer(modifier = Modifier.height(8.dp))
                // Each ball is zero-padded to two digits and joined with spaces, so [7, 23, 5]
                // gives "Bolas chamadas (3): 07 23 05", while an empty list gives "Bolas chamadas
                // (0): ".
                Text(
                    text = "Bolas chamadas (${bolas.size}): " + bolas.joinToString(" ") { it.toString().padStart(2, '0') },
                    fontSize = 14.sp
                )
            }
        }
    }
}
