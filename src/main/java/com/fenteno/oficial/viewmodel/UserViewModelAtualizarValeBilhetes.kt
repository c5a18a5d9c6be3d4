/*
 * Refreshes only valeBilhetes from the financial endpoint. If anything throws, the stack trace is
 * printed and the previous value stays.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.network.RetrofitInstance

suspend fun UserViewModel.atualizarValeBilhetes(idUsuario: Int): Unit {
                try {
                    val response = RetrofitInstance.api.obterDadosFinanceiros(idUsuario)
                    valeBilhetes.value = response.valeBilhetes
                } catch (e: Exception) {
                    e.printStackTrace()
                }
}
