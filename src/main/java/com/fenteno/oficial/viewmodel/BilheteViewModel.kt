/*
 * Holds ticket state for the current edition. It loads the edition, then either its available
 * tickets or one user's tickets, into private flows that are exposed read-only. Purchase and
 * cash-payment methods do not change those flows and report their outcome only through
 * caller-supplied callbacks. Each call starts its own coroutine in viewModelScope, so overlapping
 * calls can finish in any order and the last write to a flow wins.
 */
package com.fenteno.oficial.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.fenteno.oficial.model.Bilhete
import com.fenteno.oficial.model.BilheteUi
import com.fenteno.oficial.model.ComprarBilheteRequest
import com.fenteno.oficial.model.Edicao
import com.fenteno.oficial.model.PagamentoEspecieRequest
import com.fenteno.oficial.model.toBilheteUi
import com.fenteno.oficial.network.ApiService
import com.fenteno.oficial.network.RetrofitInstance

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BilheteViewModel : ViewModel() {
    /**
     * Captured once at construction; some methods use this field and others read
     * RetrofitInstance.api directly.
     */
    private val apiService: ApiService = RetrofitInstance.api

    private val _bilhetesDisponiveis = MutableStateFlow<List<Bilhete>>(emptyList())
    val bilhetesDisponiveis: StateFlow<List<Bilhete>> = _bilhetesDisponiveis.asStateFlow()

    /**
     * Only ever set here, never reset to null, so a message stays visible after a later successful
     * load.
     */
    private val _erro = MutableStateFlow<String?>(null)
    val erro: StateFlow<String?> = _erro

    private val _edicaoAtual = MutableStateFlow<Edicao?>(null)
    val edicaoAtual: StateFlow<Edicao?> = _edicaoAtual.asStateFlow()

    private val _bilhetesUsuario = MutableStateFlow<List<BilheteUi>>(emptyList())
    val bilhetesUsuario: StateFlow<List<BilheteUi>> = _bilhetesUsuario

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * The edition is fetched first because the ticket query needs its id. If that fetch throws,
     * the available list keeps its previous value and only erro changes. The finally block clears
     * isLoading on both paths.
     */
    fun carregarEdicaoEbilhetes() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val edicao = RetrofitInstance.api.obterEdicaoAtual()
                _edicaoAtual.value = edicao
                val bilhetes = RetrofitInstance.api.listarBilhetesDisponiveis(edicao.id)
                _bilhetesDisponiveis.value = bilhetes
            } catch (e: Exception) {
                _erro.value = "Erro ao carregar dados: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * A non-2xx reply passes the server's error body text to onError. No flow is updated on
     * success, so the user's ticket list stays stale until it is reloaded.
     */
    fun finalizarCompra(
        usuarioId: Int,
        edicaoId: Int,
        bilhetes: List<String>,
        tipoPagamento: String,
        tokenIndicacao: String? = null,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.comprarBilhetes(
                    ComprarBilheteRequest(usuarioId, edicaoId, bilhetes, tipoPagamento, tokenIndicacao)
                )
                if (response.isSuccessful) {
                    onSuccess()
                } else {
                    val errorBody = response.errorBody()?.string() ?: "Erro desconhecido"
                    onError("Erro ao finalizar compra: $errorBody")
                }
            } catch (e: Exception) {
                onError("Erro inesperado: ${e.message}")
            }
        }
    }

    /**
     * Unlike the combined loader, this does not touch isLoading or erro. Any failure, including a
     * non-2xx reply, leaves an empty list, and tickets keep the server's order.
     */
    fun carregarBilhetesDoUsuario(usuarioId: Int, edicaoId: Int) {
        println("🟢 Chamando getBilhetesDoUsuario com usuarioId=$usuarioId e edicaoId=$edicaoId")
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.getBilhetesDoUsuario(usuarioId, edicaoId)
                println("🔵 Resposta bruta: ${response.body()}")

                if (response.isSuccessful) {
                    _bilhetesUsuario.value = response.body()?.map { it.toBilheteUi() } ?: emptyList()
                } else {
                    _bilhetesUsuario.value = emptyList()
                }
            } catch (e: Exception) {
                _bilhetesUsuario.value = emptyList()
            }
        }
    }

    fun carregarEdicaoEbilhetesEUsuario(usuarioId: Int) {
        // The skip needs both a loaded edition and a non-empty list, so a user with no tickets
        // triggers a fresh request on every call.
        if (_edicaoAtual.value != null && _bilhetesUsuario.value.isNotEmpty()) {
            // se já foi carregado, não recarrega
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val edicao = RetrofitInstance.api.obterEdicaoAtual()
                _edicaoAtual.value = edicao
                val response = RetrofitInstance.api.getBilhetesDoUsuario(usuarioId, edicao.id)
                if (response.isSuccessful) {
                    // Sorts by numero as an integer, and non-numeric numbers count as 0; for
                    // example "7", "x", "2" become "x", "2", "7". A null body gives an empty list.
                    _bilhetesUsuario.value = response.body()?.map { it.toBilheteUi() }
                        ?.sortedBy { it.numero.toIntOrNull() ?: 0 } ?: emptyList()
                } else {
                    _bilhetesUsuario.value = emptyList()
                }
            } catch (e: Exception) {
                _erro.value = "Erro ao carregar dados: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * The user's status is checked first. Only a status equal to "ativo" after lowercasing, such
     * as "Ativo", reaches the purchase call.
     */
    fun finalizarCompraComVale(
        usuarioId: Int,
        edicaoId: Int,
        bilhetes: List<String>,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val statusResp = apiService.obterStatusSimples(usuarioId)
                val status = statusResp.status.lowercase()

                if (status != "ativo") {
                    onError("Você precisa estar Ativo para usar o Vale.")
                    // This ends the coroutine, so comprarComVale is never sent for an inactive
                    // user.
                    return@launch
                }

                val response = apiService.comprarComVale(usuarioId, edicaoId, bilhetes)

                if (response.isSuccessful) {
                    onSuccess()
                } else {
                    val erro = response.errorBody()?.string() ?: "Erro ao finalizar compra com vale."
                    onError(erro)
                }
            } catch (e: Exception) {
                onError(e.message ?: "Erro de conexão.")
            }
        }
    }

    fun verificarStatusPagamentoEspecie(
        usuarioId: Int,
        onStatusRecebido: (String) -> Unit,
        onErro: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.verificarStatusPagamentoEspecie(usuarioId)
                if (response.isSuccessful) {
                    // A null body or a missing "status" key sends "erro" to onStatusRecebido, not
                    // onErro. onErro receives only the HTTP code or the exception message.
                    val status = response.body()?.get("status") ?: "erro"
                    onStatusRecebido(status)
                } else {
                    onErro("Erro ${response.code()}")
                }
            } catch (e: Exception) {
                onErro("Erro: ${e.message}")
            }
        }
    }

    /**
     * Mesma consulta de verificarStatusPagamentoEspecie, devolvendo o status. Uma falha de rede ou
     * de servidor devolve "aguardando", para que a tela continue consultando.
     */
    suspend fun verificarPagamentoEspecie(usuarioId: Int, bilhetes: List<Int>): String {
        return try {
            val response = apiService.verificarStatusPagamentoEspecie(usuarioId)
            // A successful reply without a status returns "erro", while HTTP errors and exceptions
            // return "aguardando".
            if (response.isSuccessful) response.body()?.get("status") ?: "erro" else "aguardando"
        } catch (e: Exception) {
            "aguardando"
        }
    }

    fun solicitarPagamentoEspecie(
        usuarioId: Int,
        edicaoId: Int,
        bilhetes: List<Int>,
        onErro: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Three tickets give 30.0, and an empty list sends 0.0.
                val valorTotal = bilhetes.size * 10.0 // valor fixo de 10.0 por bilhete
                val response = RetrofitInstance.api.solicitarPagamentoEspecie(
                    PagamentoEspecieRequest(usuarioId, edicaoId, bilhetes, valorTotal)
                )
                // Success invokes nothing, because this method has no success callback. The
                // outcome has to be read through the status-check methods.
                if (!response.isSuccessful) {
                    onErro("Erro: ${response.code()}")
                }
            } catch (e: Exception) {
                onErro("Erro: ${e.message}")
            }
        }
    }
}
