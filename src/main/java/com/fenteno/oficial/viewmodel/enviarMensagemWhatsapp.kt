/*
 * Sends the message request to the API and returns nothing; exceptions are caught and ignored, so
 * callers cannot tell if it failed.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.model.MensagemWhatsappRequest
import com.fenteno.oficial.network.RetrofitInstance

suspend fun enviarMensagemWhatsapp(body: MensagemWhatsappRequest) {
    try {
        RetrofitInstance.api.enviarMensagemWhatsapp(body)
    } catch (e: Exception) {
    }
}
