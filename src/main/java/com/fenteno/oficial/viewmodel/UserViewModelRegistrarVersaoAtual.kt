package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.network.RetrofitInstance

suspend fun UserViewModel.registrarVersaoAtual(
    id: Int,
    versao: String
) {
    // Best effort: the response and any failure are discarded, so callers never see an error.
    try {
        RetrofitInstance.api.atualizarVersaoUsuario(
            id,
            versao
        )
    } catch (e: Exception) {
        // Falha no registro da versão é ignorada
    }
}
