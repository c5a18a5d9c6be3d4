/*
 * Caches one user's status string together with the edition id it belongs to. Each call first
 * fetches the current edition. A status request goes out only when that edition id differs from
 * the cached one. The default status "inativo" is also restored on any exception.
 */
package com.fenteno.oficial.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenteno.oficial.network.RetrofitInstance
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class StatusViewModel : ViewModel() {

    private val _statusAtual = MutableStateFlow("inativo")
    val statusAtual: StateFlow<String> = _statusAtual

    // id da edição para a qual o status é válido
    private val _edicaoStatus = MutableStateFlow<Int?>(null)
    val edicaoStatus: StateFlow<Int?> = _edicaoStatus

    fun verificarStatusEAtualizar(usuarioId: Int) {
        viewModelScope.launch {
            try {
                val edicao = RetrofitInstance.api.obterEdicaoAtual()
                // The edition is fetched on every call, even when the status will not be requested
                // again.
                val edicaoIdAtual = edicao.id

                // Se já está ativo nesta mesma edição, não faz nada
                if (_statusAtual.value != "inativo" && _edicaoStatus.value == edicaoIdAtual) return@launch

                // Se a edição muda, faz nova verificação
                if (_edicaoStatus.value != edicaoIdAtual) {
                    // The request is made only on an edition change. With the same edition and
                    // status "inativo", the call ends without asking again.
                    val response = RetrofitInstance.api.obterStatus(usuarioId)
                    if (response.isSuccessful) {
                        val status = response.body()?.status
                        // A failed response, a null body or a null status leaves both values
                        // untouched, so the next call asks again.
                        if (status != null) {
                            _statusAtual.value = status
                            _edicaoStatus.value = edicaoIdAtual
                        }
                    }
                }

            } catch (e: Exception) {
                // Only the status is reset here. The cached edition id keeps its last value.
                _statusAtual.value = "inativo"
            }
        }
    }
}
