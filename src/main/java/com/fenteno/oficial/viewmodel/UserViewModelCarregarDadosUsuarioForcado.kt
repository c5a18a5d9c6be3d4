/*
 * Fills the full profile state from the server and then signals completion. It leaves the photo
 * URL and status as they were and saves nothing locally.
 */
package com.fenteno.oficial.viewmodel

import android.util.Log
import com.fenteno.oficial.network.RetrofitInstance

suspend fun UserViewModel.carregarDadosUsuarioForcado(
                idUsuario: Int,
                onFinalizado: () -> Unit
            ): Unit {
                try {
                    val response = RetrofitInstance.api.obterUsuario(idUsuario)

                    nome.value = response.nome
                    apelido.value = response.apelido
                    dataNascimento.value = response.data_nascimento
                    sexo.value = response.sexo
                    cpf.value = response.cpf
                    whatsapp.value = response.whatsapp
                    cep.value = response.cep
                    rua.value = response.rua
                    bairro.value = response.bairro
                    cidade.value = response.cidade
                    uf.value = response.uf
                    // Runs only after every field is set. If the request or any assignment throws,
                    // onFinalizado is never called, and the only trace is the log entry.
                    onFinalizado()

                } catch (e: Exception) {
                    Log.e("PerfilDebug", "❌ Erro ao carregar dados completos: ${e.message}")
                }
            }
