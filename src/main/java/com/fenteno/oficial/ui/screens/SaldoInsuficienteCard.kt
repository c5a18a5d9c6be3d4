/*
 * Builds the content of an insufficient-balance card: a sad mascot image, a red heading, the
 * minimum amount needed and a button that dismisses the card. The function only returns a
 * ColumnScope lambda, so the caller must run it inside a container whose content has a ColumnScope
 * receiver, and it is drawn when that container invokes it. Dismissal goes through the shared
 * mostrarCardSemSaldo state, which the caller reads to decide whether the card is shown.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.R

@Composable
fun SaldoInsuficienteCard(
    valorCompra: Double,
    mostrarCardSemSaldo: MutableState<Boolean>
): @Composable ColumnScope.() -> Unit {
    return {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.coelho_triste),
                contentDescription = "Mascote triste",
                modifier = Modifier.size(180.dp)
            )

            Text(
                text = "Saldo insuficiente!",
                color = Color(0xFFE50000),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(8.dp))

            // format() uses the default locale, so 12.5 shows as "12,50" under pt-BR and as
            // "12.50" under an English locale.
            Text(
                text = "Você precisa de pelo menos R$ %.2f para finalizar essa compra.".format(valorCompra),
                color = Color(0xFF5D4037),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(12.dp))

            // The click only writes false to the shared state; hiding the card depends on whoever
            // reads mostrarCardSemSaldo.
            Button(
                onClick = { mostrarCardSemSaldo.value = false }
            ) {
                Text("Entendi")
            }
        }
    }
}
