/*
 * Requests a Pix charge from the API and, if it succeeds, clears the selection and opens the
 * payment screen with the charge data. The call runs on the caller's dispatcher, while state
 * changes, toasts and navigation switch to the main thread. The loading flag is cleared once after
 * any response and again in the catch.
 */
package com.fenteno.oficial.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavController
import com.fenteno.oficial.model.GerarCobrancaRequest
import com.fenteno.oficial.network.RetrofitInstance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun gerarCobrancaPix(
    request: GerarCobrancaRequest,
    isCarregandoPix: MutableState<Boolean>,
    selecionados: SnapshotStateList<String>,
    navController: NavController,
    bilhetesSelecionados: List<Int>,
    context: Context
) {
    try {
        val response = RetrofitInstance.api.gerarCobrancaPix(request)

        // Cleared before branching, so a success, an empty body and an error status all end the
        // loading state.
        withContext(Dispatchers.Main) { isCarregandoPix.value = false }

        if (response.isSuccessful) {
            response.body()?.let { body ->
                withContext(Dispatchers.Main) {
                    selecionados.clear()
                    // Ticket numbers are joined with commas, so [3, 17] becomes "3,17" in the last
                    // route segment. The copy-and-paste code is encoded, since its slashes would
                    // split the route into more segments.
                    navController.navigate("pagamento/${body.txid}/${Uri.encode(body.copiaecola)}/${bilhetesSelecionados.joinToString(",")}"
                    )
                }
            } ?: withContext(Dispatchers.Main) {
                // A successful status with no body is treated as a failure.
                Toast.makeText(context, "Falha ao gerar cobrança", Toast.LENGTH_SHORT).show()
            }
        } else {
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Erro na requisição", Toast.LENGTH_SHORT).show()
            }
        }

    } catch (e: Exception) {
        // Any exception from the call lands here before the flag was cleared, so it is cleared
        // again.
        withContext(Dispatchers.Main) {
            isCarregandoPix.value = false
            Toast.makeText(context, "Erro inesperado", Toast.LENGTH_SHORT).show()
        }
    }
}
