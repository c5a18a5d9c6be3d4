/*
 * Polls the view model's user id, then forces a profile data load whose completion callback flips
 * the caller's flag to show the data.
 */
package com.fenteno.oficial.ui.screens

import android.util.Log

import androidx.compose.runtime.MutableState

import com.fenteno.oficial.viewmodel.UserViewModel

import kotlinx.coroutines.delay

// Espera o usuarioId (até 10 tentativas de 150 ms) antes de carregar os dados do usuário
suspend fun carregarDadosAposUsuarioId(
    userViewModel: UserViewModel,
    mostrarMeusDados: MutableState<Boolean>
) {
    var tentativas = 0
    // Exits as soon as the id appears; the worst case is 10 × 150 ms = 1500 ms.
    while (userViewModel.usuarioId.value == null && tentativas < 10) {
        delay(150)
        tentativas++
    }

    // Checked again because the loop also ends when the attempts run out.
    if (userViewModel.usuarioId.value != null) {
        userViewModel.carregarDadosUsuarioForcado {
            mostrarMeusDados.value = true
        }
    } else {
        Log.e("PerfilDebug", "❌ usuarioId ainda está NULL após 10 tentativas")
    }
}
