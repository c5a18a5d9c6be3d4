package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Says why no ticket is listed: the chosen numbers matched none, the ticket picked by number is
 * gone, or the edition has none left.
 */
@Composable
fun EscolhaSorteCardContent(
    bolasSelecionadas: List<Int>,
    numeroSelecionado: String?
) {
    Text(
        text = when {
            bolasSelecionadas.isNotEmpty() ->
                "Nenhum bilhete com as dezenas " + bolasSelecionadas.joinToString(", ") { it.toString().padStart(2, '0') }
            numeroSelecionado != null -> "Bilhete $numeroSelecionado não está mais disponível"
            else -> "Nenhum bilhete disponível nesta edição"
        },
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(16.dp)
    )
}
