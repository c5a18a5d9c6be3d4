/*
 * Shows an alert dialog with four full-width payment buttons, built from label and callback pairs,
 * plus a Cancelar button that calls onDismiss.
 */
package com.fenteno.oficial.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Payment choice shared by the ticket purchase and the scratch-card selector. Each button only calls
 * its callback; closing the dialog is left to the caller.
 */
@Composable
fun DialogSelecionarPagamento(
    onDismiss: () -> Unit,
    onSaldoClick: () -> Unit,
    onPixClick: () -> Unit,
    onCardClick: () -> Unit,
    onEspecieClick: () -> Unit
) {
    // confirmButton is empty, so apart from a payment choice the only ways out are Cancelar and an
    // outside or back dismissal, and both of those go through onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Forma de pagamento") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The list order sets the button order from top to bottom. Adding a payment method
                // means adding one pair here and one parameter above.
                listOf(
                    "Saldo" to onSaldoClick,
                    "PIX" to onPixClick,
                    "Cartão" to onCardClick,
                    "Espécie" to onEspecieClick
                ).forEach { (rotulo, acao) ->
                    Button(onClick = acao, modifier = Modifier.fillMaxWidth()) { Text(rotulo) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
