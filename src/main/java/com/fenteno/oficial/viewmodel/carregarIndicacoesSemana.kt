/*
 * Loads a count for the given user from the API and stores it in the view model's indicacoesSemana
 * value.
 */
package com.fenteno.oficial.viewmodel

import android.util.Log

import com.fenteno.oficial.network.RetrofitInstance

suspend fun UserViewModel.carregarIndicacoesSemana(usuarioId: Int) {
    try {
        val response = RetrofitInstance.api.contarIndicacoes(usuarioId)
        indicacoesSemana.value = response.quantidade
    } catch (e: Exception) {
        // On any failure the previous indicacoesSemana value is kept and only a log entry is
        // written.
        Log.e("Indicacoes", "Erro ao carregar indicações: ${e.message}")
    }
}
