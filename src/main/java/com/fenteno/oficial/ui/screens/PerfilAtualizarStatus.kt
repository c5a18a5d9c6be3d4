/*
 * Refreshes the user's status through the view model, then either shows a warning notification or
 * opens the referral modal, writing only into Compose state owned by the caller.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.runtime.MutableState

import com.fenteno.oficial.viewmodel.UserViewModel

import kotlinx.coroutines.delay

suspend fun perfilAtualizarStatus(
    userViewModel: UserViewModel,
    tituloNotificacao: MutableState<String>,
    mensagemNotificacao: MutableState<String>,
    sucessoNotificacao: MutableState<Boolean>,
    mostrarNotificacao: MutableState<Boolean>,
    mostrarModalIndicar: MutableState<Boolean>
) {
    userViewModel.atualizarStatusUsuario()
    delay(300)
    // The check is an exact match on "Ativo", so any other value, including null or different
    // casing, takes the warning branch.
    if (userViewModel.status.value != "Ativo") {
        tituloNotificacao.value = "Atenção!"
        mensagemNotificacao.value = "Você precisa estar ATIVO para indicar amigos.\n\nCompre um bilhete para se ativar!"
        sucessoNotificacao.value = false
        mostrarNotificacao.value = true
    } else {
        mostrarModalIndicar.value = true
    }
}
