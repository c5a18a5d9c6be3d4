/*
 * Buys several raspadinhas for a user in one API request, refreshes the user's list and balance,
 * and reports the outcome through exactly one of the two callbacks.
 */
package com.fenteno.oficial.viewmodel

import android.content.Context

import com.fenteno.oficial.model.CompraRaspadinhasRequest
import com.fenteno.oficial.network.RetrofitInstance

// Compra em lote

suspend fun UserViewModel.comprarVariasRaspadinhas(
    usuarioId: Int,
    quantidade: Int,
    context: Context,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    try {
        val request = CompraRaspadinhasRequest(usuarioId, quantidade)
        val response = RetrofitInstance.api.comprarVariasRaspadinhas(request)

        // Success needs both a 2xx status and a non-null body; a 2xx with an empty body goes to
        // onError.
        if (response.isSuccessful) {
            if (response.body() != null) {
                // ✅ recarrega a lista e o saldo após compra bem-sucedida
                carregarMinhasRaspadinhas(context)
                // onSuccess is only called after both refresh calls have returned.
                atualizarSaldo()
                onSuccess()
            } else {
                onError("Erro: resposta vazia da API.")
            }
        } else {
            // The server's raw error body text reaches onError, with a fixed message when there is
            // no body.
            val erro = response.errorBody()?.string() ?: "Erro desconhecido ao comprar raspadinhas."
            onError(erro)
        }
    } catch (e: Exception) {
        // Any exception, including one thrown by the refreshes or by onSuccess, is reported as a
        // connection error.
        onError("Erro de conexão ao comprar raspadinhas.")
    }
}
