/*
 * Loads a user and copies six fields into state. Unlike atualizarDadosUsuario, it leaves the birth
 * date, sex, CEP, street, UF, photo and status untouched. It also saves nothing to local storage.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.network.RetrofitInstance

suspend fun UserViewModel.buscarUsuarioPorId(idUsuario: Int): Unit {
                try {
                    val response = RetrofitInstance.api.obterUsuario(idUsuario)
                    apelido.value = response.apelido
                    nome.value = response.nome
                    cidade.value = response.cidade
                    bairro.value = response.bairro
                    cpf.value = response.cpf
                    whatsapp.value = response.whatsapp
                } catch (e: Exception) {
                    // Falhas são ignoradas em silêncio
                }
            }
