/*
 * Asks tryCallComRetry for financial data with tentativas = 3 and a 5000 ms delay, passing onErro
 * through. State changes only for a non-null result. On null, saldo, pontos and valeBilhetes keep
 * their old values.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.network.RetrofitInstance
import com.fenteno.oficial.utils.tryCallComRetry

suspend fun UserViewModel.atualizarSaldo(idUsuario: Int, onErro: (String) -> Unit): Unit {
                val response = tryCallComRetry(
                    tentativas = 3,
                    delayEntreTentativas = 5000L,
                    onErro = onErro
                ) {
                    RetrofitInstance.api.obterDadosFinanceiros(idUsuario)
                }

                response?.let {
                    saldo.value = it.saldo
                    pontos.value = it.pontos
                    valeBilhetes.value = it.valeBilhetes
                }
             }
