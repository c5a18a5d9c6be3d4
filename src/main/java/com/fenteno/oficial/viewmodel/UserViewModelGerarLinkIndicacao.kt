/*
 * Fetches the link for the given id and hands it to onResult; on any exception it logs the error,
 * shows a short toast through the given context, and passes null instead.
 */
package com.fenteno.oficial.viewmodel

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.fenteno.oficial.network.RetrofitInstance

suspend fun UserViewModel.gerarLinkIndicacao(
    id: Int,
    onResult: (String?) -> Unit,
    context: Context
){
    try {
        val response = RetrofitInstance.api.gerarLinkIndicacao(id)

        onResult(response.link)

    } catch (e: Exception) {
        Log.e("Indicação", "Erro ao gerar link", e)
        Toast.makeText(
            context,
            "Erro ao gerar link de indicação",
            Toast.LENGTH_SHORT
        ).show()
        onResult(null)
    }
}
