/*
 * Sends a Pix charge request built from the user, edition and quantity through the shared Retrofit
 * API, and reports the outcome only through the callbacks instead of returning it.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.model.GerarCobrancaPixResponse
import com.fenteno.oficial.model.GerarCobrancaRaspadinhaRequest
import com.fenteno.oficial.network.RetrofitInstance

suspend fun UserViewModel.gerarCobrancaPixRaspadinha(
    usuarioId: Int?,
    edicaoId: Int,
    quantidade: Int,
    onError: (String) -> Unit,
    onSuccess: (GerarCobrancaPixResponse) -> Unit
) {
    try {
        val request = GerarCobrancaRaspadinhaRequest(
            usuario_id = usuarioId,
            edicao_id = edicaoId,
            quantidade = quantidade
        )

        val response = RetrofitInstance.api.gerarCobrancaPixRaspadinha(request)

        if (response.isSuccessful) {
            // A successful status with no body still counts as a failure and goes to onError with
            // a fixed message.
            response.body()?.let {
                onSuccess(it)
            } ?: onError("Erro: resposta vazia.")
        } else {
            // The server's raw error body is passed on unparsed; only a missing body falls back to
            // the default text.
            val errorBody = response.errorBody()?.string() ?: "Erro desconhecido."
            onError(errorBody)
        }
    } catch (e: Exception) {
        onError("Erro ao gerar cobrança Pix: ${e.message}")
    }
}
