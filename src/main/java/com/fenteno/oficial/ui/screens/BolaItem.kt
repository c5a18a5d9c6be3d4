/*
 * Draws one numbered, tappable circle of a lazy grid and toggles that number in a shared selection
 * list. Each item reads the shared state to choose its color. Its click handler writes a new list
 * back, so every item that reads that state recomposes.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.fenteno.oficial.ui.theme.GreenPrimary

@Composable
fun LazyGridItemScope.BolaItem(
    indice: Int,
    larguraBola: Dp,
    selecionadas: MutableState<List<Int>>
) {
    // o índice do grid começa em 0, as bolas em 1
    val numero = indice + 1

    val selecionado = selecionadas.value.contains(numero)

    // Keyed on selecionado so the handler is rebuilt after each toggle. A handler kept from before
    // would still see the old flag and add or remove the number the wrong way.
    val onClick = remember(selecionado, numero) {
        {
            selecionadas.value = if (selecionado)
                selecionadas.value - numero
            else
                selecionadas.value + numero
        }
    }

    Box(
        modifier = Modifier
            .size(larguraBola)
            .clip(CircleShape)
            .background(if (selecionado) GreenPrimary else Color.LightGray)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Numbers below 10 get a leading zero, so ball 7 shows "07" and ball 12 stays "12".
        Text(
            text = numero.toString().padStart(2, '0'),
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}
