/*
 * Reloads the whole profile for a user from the server into the view model's state. It then saves
 * a subset through salvarDadosUsuario. Any exception, whether from the request or the save, is
 * only logged. Fields assigned before the failure keep their new values.
 */
package com.fenteno.oficial.viewmodel

import android.util.Log
import com.fenteno.oficial.network.RetrofitInstance

suspend fun UserViewModel.atualizarDadosUsuario(idUsuario: Int): Unit {
                try {
                    val response = RetrofitInstance.api.obterUsuario(idUsuario)
                    apelido.value = response.apelido
                    nome.value = response.nome
                    dataNascimento.value = response.data_nascimento
                    sexo.value = response.sexo
                    cpf.value = response.cpf
                    whatsapp.value = response.whatsapp
                    cep.value = response.cep
                    rua.value = response.rua
                    bairro.value = response.bairro
                    cidade.value = response.cidade
                    uf.value = response.uf
                    // The state gets an absolute URL built by montarUrlAbsoluta. The save below
                    // receives the raw response.foto_url instead.
                    _fotoUrl.value = montarUrlAbsoluta(response.foto_url)
                    _status.value = response.status

                    // The response carries no token, so the token currently in state is saved with
                    // the refreshed fields.
                    salvarDadosUsuario(
                        apelido = response.apelido,
                        token = token.value,
                        usuarioId = idUsuario,
                        status = response.status,
                        fotoUrl = response.foto_url,
                        whatsapp = response.whatsapp
                    )

                } catch (e: Exception) {
                    Log.e("PerfilDebug", "❌ Erro ao atualizar dados: ${e.message}")
                }
}
