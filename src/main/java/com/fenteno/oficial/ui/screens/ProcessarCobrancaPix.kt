package com.fenteno.oficial.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavController
import com.fenteno.oficial.model.GerarCobrancaRequest
import com.fenteno.oficial.network.RetrofitInstance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks for the Pix charge and, on success, hands it on the back stack and opens TelaPix. Loading
 * stops once the answer arrives; an empty or failed answer only shows its toast.
 */
suspend fun processarCobrancaPix(
    request: GerarCobrancaRequest,
    onLoadingChange: (Boolean) -> Unit,
    selecionados: SnapshotStateList<String>,
    navController: NavController,
    bilhetesIds: List<Int>,
    context: Context
) {
    // The pieces clear a loading state; this one hands each change on to onLoadingChange.
    val carregando = object : MutableState<Boolean> {
        override var value = true
            set(novo) { field = novo; onLoadingChange(novo) }
        override fun component1() = value
        override fun component2(): (Boolean) -> Unit = { value = it }
    }
    try {
        val response = RetrofitInstance.api.gerarCobrancaPix(request)
        withContext(Dispatchers.Main, LimparCarregandoPix(carregando))
        val cobranca = response.body()
        withContext(
            Dispatchers.Main,
            when {
                !response.isSuccessful -> MostrarErroGerarPix(context)
                cobranca == null -> MostrarRespostaVaziaPix(context)
                else -> NavegarParaTelaPix(selecionados, navController, cobranca, bilhetesIds)
            }
        )
    } catch (e: Exception) {
        withContext(Dispatchers.Main, MostrarErroInesperadoPix(carregando, context))
    }
}
