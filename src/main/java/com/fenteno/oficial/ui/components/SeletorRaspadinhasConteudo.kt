/*
 * Renders a purchase panel that keeps no state of its own. The quantity and both prices come in
 * from the caller, and the +/- buttons only report a new quantity through setQuantidade. The buy
 * button checks the user's status before it opens payment. This code never derives the prices from
 * the quantity, so the caller must recompute them.
 */
package com.fenteno.oficial.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.viewmodel.UserViewModel

/**
 * Quantidade (mínimo 1), preço cheio riscado e preço a pagar. Só um usuário "Ativo" chega à
 * escolha do pagamento.
 */
@Composable
fun SeletorRaspadinhasConteudo(
    userViewModel: UserViewModel,
    onStatusInativo: () -> Unit,
    valorCheio: Double,
    valorAPagar: Double,
    quantidade: Int,
    setQuantidade: (Int) -> Unit,
    onMostrarPagamento: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Comprar raspadinhas", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // coerceAtLeast(1) keeps the quantity from dropping below 1, so at 1 the minus button
            // sends 1 again.
            BotaoQuantidade("-") { setQuantidade((quantidade - 1).coerceAtLeast(1)) }
            Text("$quantidade", color = Color.White, fontSize = 28.sp)
            // No upper bound is applied here, so any cap has to come from setQuantidade.
            BotaoQuantidade("+") { setQuantidade(quantidade + 1) }
        }
        // format uses the device's default locale, so the decimal separator follows the device and
        // 12.5 shows as 12.50 or 12,50.
        Text(
            "De R$ %.2f".format(valorCheio),
            color = Color.LightGray,
            textDecoration = TextDecoration.LineThrough
        )
        Text(
            "Por R$ %.2f".format(valorAPagar),
            color = Color(0xFFFFC107),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        // The status is read at the moment of the tap, not observed. Any value other than exactly
        // Ativo, null included, goes to onStatusInativo.
        Button(
            onClick = {
                if (userViewModel.status.value != "Ativo") onStatusInativo() else onMostrarPagamento()
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFFFC107),
                contentColor = Color.Black
            )
        ) {
            Text("Comprar")
        }
    }
}
