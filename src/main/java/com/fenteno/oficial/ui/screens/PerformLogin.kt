/*
 * Sends the entered CPF and password to the login endpoint and reports the outcome through the
 * caller's state holders. On success the response fields are saved in the view model before the
 * success callback runs, with defaults filling in any missing fields. Otherwise an error message
 * is written to the state holder for the screen to show.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.runtime.MutableState
import com.fenteno.oficial.network.LoginRequest
import com.fenteno.oficial.network.RetrofitInstance
import com.fenteno.oficial.viewmodel.UserViewModel
import kotlinx.coroutines.CancellationException
import org.json.JSONObject
import retrofit2.HttpException

suspend fun performLogin(
    userViewModel: UserViewModel,
    onLoginSuccess: () -> Unit,
    cpf: MutableState<String>,
    senha: MutableState<String>,
    isLoading: MutableState<Boolean>,
    mensagemErro: MutableState<String>
) {
    try {
        val response = RetrofitInstance.api.login(LoginRequest(cpf.value, senha.value))
        // Loading is cleared as soon as any response arrives, so both the success and the error
        // branches below run with it already false.
        isLoading.value = false

        if (response.isSuccessful) {
            val body = response.body()
            // A null body still counts as success: each field falls back to its default, so the
            // token becomes empty and usuarioId and fotoUrl stay null.
            val apelido = body?.apelido ?: "usuário"
            val token = body?.access_token ?: ""
            val status = body?.status ?: "ativo"
            val usuarioId = body?.usuario_id
            val fotoUrl = body?.foto_url
            val whatsapp = body?.whatsapp ?: ""

            userViewModel.salvarDadosUsuario(
                apelido = apelido,
                token = token,
                usuarioId = usuarioId,
                status = status,
                fotoUrl = fotoUrl,
                whatsapp = whatsapp
            )

            onLoginSuccess()
        } else {
            // The server's "detail" field is used when present, and an empty or unparseable error
            // body gets a generic message instead.
            val mensagem = try {
                val raw = response.errorBody()?.string()
                if (!raw.isNullOrEmpty()) {
                    JSONObject(raw).optString("detail", "Erro desconhecido")
                } else "Erro desconhecido"
            } catch (ex: Exception) {
                "Erro inesperado ao processar erro"
            }
            mensagemErro.value = mensagem
        }
    } catch (e: HttpException) {
        isLoading.value = false
        mensagemErro.value = "Erro do servidor: ${e.message}"
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it is not reported as a network error, and the loading and
        // error states are left untouched.
        throw e
    } catch (e: Exception) {
        isLoading.value = false
        mensagemErro.value = "Erro de rede: ${e.message}"
    }
}
