/*
 * Fetches a user's status from the API and, when the response body has a non-null status, hands it
 * with the edition id to the view model; any exception is silently ignored.
 */
package com.fenteno.oficial.utils

import com.fenteno.oficial.network.RetrofitInstance
import com.fenteno.oficial.viewmodel.UserViewModel

// Função utilitária para atualizar o status do usuário
suspend fun atualizarStatusUsuario(userViewModel: UserViewModel, usuarioId: Int, edicaoId: Int) {
    try {
        val response = RetrofitInstance.api.obterStatus(usuarioId)
        val status = response.body()?.status
        if (status != null) {
            userViewModel.atualizarStatus(status, edicaoId)
        }
    } catch (_: Exception) {}
}
