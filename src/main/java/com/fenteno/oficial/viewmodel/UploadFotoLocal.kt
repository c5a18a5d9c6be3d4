/*
 * Uploads a user photo through the Retrofit API. On a successful response with a non-empty
 * foto_url, it shows the absolute URL in _fotoUrl and persists the raw path alongside the current
 * user fields.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.network.RetrofitInstance

import okhttp3.MultipartBody

suspend fun UserViewModel.uploadFotoLocal(id: Int, multipartBody: MultipartBody.Part) {
    val response = try {
        RetrofitInstance.api.uploadFotoUsuario(usuarioId = id, file = multipartBody)
    } catch (e: Exception) {
        // A failed request returns silently and leaves the photo state unchanged.
        return
    }

    try {
        if (response.isSuccessful) {
            val novaFotoRaw = response.body()?.foto_url
            // A null or empty foto_url changes nothing, so a blank value never replaces the
            // current photo.
            if (!novaFotoRaw.isNullOrEmpty()) {
                val novaFotoAbsoluta = montarUrlAbsoluta(novaFotoRaw)
                _fotoUrl.value = novaFotoAbsoluta

                // Persiste também no UserPreferences
                salvarDadosUsuario(
                    apelido = apelido.value,
                    token = token.value,
                    usuarioId = usuarioId.value,
                    status = status.value,
                    fotoUrl = novaFotoRaw // salva raw (sem domínio)
                )
            }
        }
    } catch (_: Exception) {
        // Falhas ao processar a resposta são ignoradas
    }
}
