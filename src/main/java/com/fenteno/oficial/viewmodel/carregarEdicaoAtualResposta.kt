/*
 * Fetches the current Edicao from the API and returns it as is; nothing is caught here, so callers
 * must handle network errors.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.model.Edicao
import com.fenteno.oficial.network.RetrofitInstance

suspend fun carregarEdicaoAtualResposta(): Edicao {
    return RetrofitInstance.api.obterEdicaoAtual()
}
