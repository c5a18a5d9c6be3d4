/*
 * Compares the backend's versionCode with the installed app's versionCode, both on the IO
 * dispatcher. It reads longVersionCode on Android P and newer and the int versionCode on older
 * releases.
 */
package com.fenteno.oficial.viewmodel

import android.content.Context
import android.os.Build
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ✅ Verifica se há uma nova versão disponível no backend (background-safe)
 *    e chama o callback apenas se for uma atualização forçada
 */
suspend fun UserViewModel.verificarNovaVersao(
    context: Context,
    onNovaVersao: (apkUrl: String, versionName: String) -> Unit
) {
    try {
        val remoto = withContext(Dispatchers.IO) { apiService.obterVersao() }
        val versionCodeLocal = withContext(Dispatchers.IO) {
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    packageInfo.longVersionCode
                else
                    @Suppress("DEPRECATION") packageInfo.versionCode.toLong()
            } catch (_: Exception) {
                // If package info can't be read, the local code becomes 0, so any positive remote
                // code counts as newer.
                0L
            }
        }
        // Example: remote 12 against local 10 triggers the callback only when forcarAtualizacao is
        // true.
        if (remoto.versionCode > versionCodeLocal && remoto.forcarAtualizacao) {
            onNovaVersao(remoto.apkUrl, remoto.versionName)
        }
    } catch (e: Exception) {
        // Request or parsing errors are only logged, and the callback is not invoked.
        Log.e("verificarNovaVersao", "Erro ao verificar atualização", e)
    }
}
