/*
 * Sends a referral token stored in the "indicacao" preferences to the server for the given user.
 * The token is removed only once that call returns without throwing.
 */
package com.fenteno.oficial.viewmodel

import android.app.Application
import android.content.Context
import com.fenteno.oficial.network.RetrofitInstance

suspend fun UserViewModel.atribuirTokenIndicacaoSeExistir(idUsuario: Int): Unit {
                val tokenLocal = getApplication<Application>().getSharedPreferences("indicacao", Context.MODE_PRIVATE)
                    .getString("token_indicacao", null)

                // A null token and an empty string both skip the network call.
                if (!tokenLocal.isNullOrEmpty()) {
                    try {
                        RetrofitInstance.api.atribuirTokenIndicacao(idUsuario, tokenLocal)
                        println("🎯 Token de indicação atribuído com sucesso: $tokenLocal para $idUsuario")
                        // The removal comes after the call on purpose. If the call throws, the
                        // token stays stored, and the next invocation tries again.
                        getApplication<Application>().getSharedPreferences("indicacao", Context.MODE_PRIVATE)
                            .edit().remove("token_indicacao").apply()
                    } catch (e: Exception) {
                        println("⚠️ Falha ao atribuir token de indicação: $tokenLocal")
                    }
                }
}
