/*
 * Holds the current edition, its ticket image URL, a loading flag and the outcome of the last
 * query for the UI. The edition is fetched from the API only when the cached edition has no end
 * date in the future. carregarEdicaoAtual raises the loading flag, clears the outcome, and then
 * keeps the response only if its dataFim lies after the call time. setEdicaoManual sets the
 * edition directly without any request.
 */
package com.fenteno.oficial.viewmodel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenteno.oficial.model.Edicao
import com.fenteno.oficial.network.RetrofitInstance
import com.fenteno.oficial.utils.Constants
import java.time.LocalDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EdicaoViewModel : ViewModel() {

    private val _edicaoAtual = MutableStateFlow<Edicao?>(null)
    val edicaoAtual: StateFlow<Edicao?> = _edicaoAtual

    private val _imagemBilheteUrl = MutableStateFlow<String?>(null)
    val imagemBilheteUrl: StateFlow<String?> = _imagemBilheteUrl

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _foiConsultaBemSucedida = mutableStateOf<Boolean?>(null)
    val foiConsultaBemSucedida: State<Boolean?> = _foiConsultaBemSucedida

    fun carregarEdicaoAtual() {
        // The time is taken before the launch, so the expiry check on the response uses the moment
        // of the call, not the moment of the answer.
        val agora = LocalDateTime.now()

        // Se já temos uma edição válida que ainda não expirou, não recarregue
        val edicaoAtual = _edicaoAtual.value
        if (edicaoAtual != null) {
            // dataFim must parse as an ISO local date-time with no zone. An unparseable or past
            // value falls through and triggers a reload.
            val dataFim = runCatching { LocalDateTime.parse(edicaoAtual.dataFim) }.getOrNull()
            if (dataFim != null && dataFim.isAfter(agora)) {
                return
            }
        }

        viewModelScope.launch {
            _isLoading.value = true
            // Null means "no answer yet", so the UI can tell a pending query from a failed one.
            _foiConsultaBemSucedida.value = null

            try {
                val response = RetrofitInstance.api.obterEdicaoAtual()

                val dataFim = runCatching { LocalDateTime.parse(response.dataFim) }.getOrNull()
                // For example, a dataFim of "2000-01-01T00:00" is already past, so the edition is
                // dropped.
                if (dataFim != null && dataFim.isAfter(agora)) {
                    _edicaoAtual.value = response

                    // URL completa da imagem: base sem a barra final + caminho da imagem
                    val baseUrl = Constants.BASE_URL.removeSuffix("/")
                    val caminho = response.imagemUrl
                    // A base ending in "/" plus a path "/b.png" gives exactly one slash between
                    // them. A path without a leading slash would be joined with none.
                    _imagemBilheteUrl.value = "$baseUrl$caminho"
                } else {
                    _edicaoAtual.value = null
                }

                // This is true even when the edition was expired, because the request itself
                // answered.
                _foiConsultaBemSucedida.value = true
            } catch (e: Exception) {
                _edicaoAtual.value = null
                _foiConsultaBemSucedida.value = false
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun setEdicaoManual(edicao: Edicao) {
        _edicaoAtual.value = edicao
        _isLoading.value = false
        _foiConsultaBemSucedida.value = true
    }
}
