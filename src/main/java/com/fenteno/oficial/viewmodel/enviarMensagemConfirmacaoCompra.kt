/*
 * Sends the purchase confirmation to the API; it uses no view model state, and exceptions are
 * caught and ignored.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.model.ConfirmacaoCompraRequest
import com.fenteno.oficial.network.RetrofitInstance

suspend fun UserViewModel.enviarMensagemConfirmacaoCompra(mensagem: ConfirmacaoCompraRequest) {
    try {
        RetrofitInstance.api.enviarConfirmacaoCompra(mensagem)
    } catch (e: Exception) {
    }
}
