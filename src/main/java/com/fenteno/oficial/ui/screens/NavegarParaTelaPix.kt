/*
 * Builds a coroutine block that empties the ticket selection, passes the generated Pix charge and
 * chosen ticket ids forward, then navigates to the Pix screen.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavController
import com.fenteno.oficial.model.GerarCobrancaPixResponse
import com.fenteno.oficial.ui.navigation.Screen
import kotlinx.coroutines.CoroutineScope

fun NavegarParaTelaPix(
    selecionados: SnapshotStateList<String>,
    navController: NavController,
    cobranca: GerarCobrancaPixResponse,
    bilhetesSelecionados: List<Int>
): suspend CoroutineScope.() -> Unit {
    return {
        selecionados.clear()
        // Both values are written to the entry that is current before navigate() runs; if there is
        // no current entry, the writes are skipped but navigation still happens.
        navController.currentBackStackEntry?.savedStateHandle?.set("pix_response", cobranca)
        navController.currentBackStackEntry?.savedStateHandle?.set(
            "bilhetes_ids",
            bilhetesSelecionados
        )
        navController.navigate(Screen.TelaPix.route)
    }
}
