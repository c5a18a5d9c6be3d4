/*
 * Wraps three API calls in viewModelScope coroutines and reports outcomes through callbacks rather
 * than observable state. Registration yields the response body on success and null on an HTTP
 * error or exception. The CPF and WhatsApp checks report true only for HTTP 409 and false for any
 * other code or failure.
 */
package com.fenteno.oficial.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenteno.oficial.model.CadastroResponse
import com.fenteno.oficial.model.UsuarioCadastro
import com.fenteno.oficial.network.ApiService
import com.fenteno.oficial.network.RetrofitInstance
import kotlinx.coroutines.launch

class CadastroViewModel(private val userViewModel: UserViewModel): ViewModel() {

    private val apiService: ApiService = RetrofitInstance.api


    fun cadastrar(usuario: UsuarioCadastro, onResult: (CadastroResponse?) -> Unit) {
        // The callback runs inside viewModelScope, so if the ViewModel is cleared first the
        // coroutine is cancelled and the callback may never fire.
        viewModelScope.launch {
            try {
                val resposta = apiService.cadastrarUsuario(usuario)
                if (resposta.isSuccessful) {
                    // A successful response can still carry a null body, which the caller sees the
                    // same as a failure.
                    onResult(resposta.body())
                } else {
                    onResult(null)
                }
            } catch (e: Exception) {
                onResult(null)
            }
        }
    }

    fun verificarCPF(cpf: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.verificarCPF(cpf)
                // Only 409 counts as already registered; every other status, success included,
                // reports false.
                if (response.code() == 409) {
                    callback(true)
                } else {
                    callback(false)
                }
            } catch (e: Exception) {
                // Network errors also report false, so an unreachable server looks the same as a
                // CPF that is not taken.
                callback(false)
            }
        }
    }

    fun verificarWhatsapp(whatsapp: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.verificarWhatsapp(whatsapp)
                if (response.code() == 409) {
                    callback(true) // WhatsApp já cadastrado
                } else {
                    callback(false)
                }
            } catch (e: Exception) {
                callback(false)
            }
        }
    }



}
