/*
 * Loads saved user data and, once the view model runs the callback, opens either the
 * required-photo dialog or the withdrawal modal, depending on the photo URL.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.runtime.MutableState

import com.fenteno.oficial.viewmodel.UserViewModel

suspend fun perfilCarregarDados(
    userViewModel: UserViewModel,
    mostrarDialogoFotoObrigatoria: MutableState<Boolean>,
    mostrarModalSaque: MutableState<Boolean>
) {
    userViewModel.carregarDadosSalvos {
        val url = userViewModel.fotoUrl.value
        // A null or empty URL, or any URL containing coelho_padrao, counts as having no photo.
        if (url.isNullOrEmpty() || url.contains("coelho_padrao")) {
            mostrarDialogoFotoObrigatoria.value = true
        } else {
            mostrarModalSaque.value = true
        }
    }
}
