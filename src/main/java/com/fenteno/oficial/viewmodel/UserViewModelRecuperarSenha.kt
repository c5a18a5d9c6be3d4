/*
 * Sends cpf and dataNascimento to the recuperarSenha endpoint and reports through
 * callback(success, message), with a null message only on success.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.model.RecuperarSenhaRequest
import com.fenteno.oficial.network.RetrofitInstance
import org.json.JSONObject

suspend fun UserViewModel.recuperarSenha(
    cpf: String,
    dataNascimento: String,
    callback: (Boolean, String?) -> Unit) {
    try {
        val response = RetrofitInstance.api.recuperarSenha(
            request = RecuperarSenhaRequest(cpf, dataNascimento)
        )

        if (response.isSuccessful) {
            callback(true, null)
        } else {
            // Aqui a mensagem virá direto com base no detail do backend
            val errorBody = response.errorBody()?.string()
            val mensagem = try {
                // Missing or unparseable bodies fall through to the catch's default message, and
                // valid JSON without a detail field gets the same default from optString.
                val json = JSONObject(errorBody ?: "")
                json.optString("detail", "Erro ao recuperar senha")
            } catch (ex: Exception) {
                "Erro ao recuperar senha"
            }

            callback(false, mensagem)
        }

    } catch (e: Exception) {
        callback(false, "Erro: ${e.localizedMessage}")
    }
}
