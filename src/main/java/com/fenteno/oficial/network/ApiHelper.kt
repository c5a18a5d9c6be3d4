/*
 * Reduces a status request to a plain string, using "inativo" when the reply is unsuccessful or
 * has no body.
 */
package com.fenteno.oficial.network

suspend fun verificarStatusUsuario(api: ApiService, usuarioId: Int): String {
    val response = api.obterStatus(usuarioId)
    return if (response.isSuccessful) {
        response.body()?.status ?: "inativo"
    } else {
        "inativo"
    }
}
