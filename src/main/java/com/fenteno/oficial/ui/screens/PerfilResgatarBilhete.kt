/*
 * Asks the view model to redeem a ticket voucher and, when its callback fires, shows the returned
 * message in a dialog whatever the result.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.runtime.MutableState

import com.fenteno.oficial.viewmodel.UserViewModel

suspend fun perfilResgatarBilhete(
    userViewModel: UserViewModel,
    mensagemResgate: MutableState<String>,
    mostrarDialogoResgate: MutableState<Boolean>
) {
    // The first callback argument is ignored, so success and failure both open the same dialog.
    userViewModel.resgatarValeBilhete { _, msg ->
        mensagemResgate.value = msg
        mostrarDialogoResgate.value = true
    }
}
