/*
 * Loads the past editions, selects the first one and fetches its prize results. Selecting another
 * edition starts a new fetch. Errors are only printed, so the earlier lists and selection stay as
 * they were.
 */
package com.fenteno.oficial.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenteno.oficial.model.Edicao
import com.fenteno.oficial.model.ResultadoPremiacao
import com.fenteno.oficial.network.RetrofitInstance
import kotlinx.coroutines.launch

class ResultadosViewModel : ViewModel() {

    var listaEdicoes by mutableStateOf<List<Edicao>>(emptyList())
        private set

    var edicaoSelecionada by mutableStateOf<Edicao?>(null)
        private set

    var resultados by mutableStateOf<List<ResultadoPremiacao>>(emptyList())
        private set

    fun carregarEdicoes() {
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.listarEdicoesPassadas()
                listaEdicoes = response
                // With an empty list the selection becomes null. carregarResultadosDaEdicao then
                // returns without fetching, and resultados keeps its previous value.
                edicaoSelecionada = response.firstOrNull()
                carregarResultadosDaEdicao()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun selecionarEdicao(edicao: Edicao) {
        edicaoSelecionada = edicao
        // Each call launches its own request. Earlier requests are not cancelled.
        carregarResultadosDaEdicao()
    }

    private fun carregarResultadosDaEdicao() {
        // The id is captured before the launch so that the check after the answer compares against
        // the edition this request was made for.
        val edicaoId = edicaoSelecionada?.id ?: return
        viewModelScope.launch {
            try {
                val resposta = RetrofitInstance.api.getResultadosDaEdicao(edicaoId)
                // A slower answer for an edition no longer selected is dropped.
                if (edicaoSelecionada?.id == edicaoId) resultados = resposta
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
