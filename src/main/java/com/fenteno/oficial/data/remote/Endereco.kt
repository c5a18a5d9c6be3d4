package com.fenteno.oficial.data.remote

import com.fenteno.oficial.utils.Constants
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

data class Endereco(
    val cep: String?,
    val logradouro: String?,
    val bairro: String?,
    val localidade: String?,
    val uf: String?
)

private val clienteCep = OkHttpClient()

/**
 * GET "${Constants.CEP_URL}<cep>/json/". Um CEP não encontrado (404, ou uma resposta sem cep, como
 * {"erro": true}) e qualquer falha dão null.
 */
suspend fun buscarEnderecoPorCep(cep: String): Endereco? = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder().url("${Constants.CEP_URL}$cep/json/").build()
        clienteCep.newCall(request).execute().use { resposta ->
            if (!resposta.isSuccessful) null
            else Gson().fromJson(resposta.body?.string(), Endereco::class.java)?.takeIf { it.cep != null }
        }
    } catch (e: Exception) {
        null
    }
}
