/*
 * Returns the given user's raspadinhas straight from the API; errors propagate to the caller.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.model.Raspadinha
import com.fenteno.oficial.network.RetrofitInstance

suspend fun listarMinhasRaspadinhasResposta(usuarioId: Int): List<Raspadinha> {
    return RetrofitInstance.api.listarMinhasRaspadinhas(usuarioId)
}
