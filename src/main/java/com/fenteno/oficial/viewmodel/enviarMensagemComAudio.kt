/*
 * Posts the audio message request to the API; exceptions are caught and dropped, so callers get no
 * result.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.model.MensagemWhatsappRequest
import com.fenteno.oficial.network.RetrofitInstance

suspend fun enviarMensagemComAudio(body: MensagemWhatsappRequest) {
    try {
        RetrofitInstance.api.enviarMensagemComAudio(body)
    } catch (e: Exception) {
    }
}
