/*
 * Before an update download, checks on Android 8.0 and later whether this app may install
 * packages. If it may not, the user is shown a toast and the system screen for granting it, and
 * the call returns without downloading.
 */
package com.fenteno.oficial.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

fun solicitarPermissaoOuAtualizar(context: Context, urlApk: String) {
    // canRequestPackageInstalls only exists from API 26, so the check is skipped on older
    // versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        !context.packageManager.canRequestPackageInstalls()
    ) {
        Toast.makeText(
            context,
            "Ative 'Permitir desta fonte' nas configurações para instalar a nova versão.",
            Toast.LENGTH_LONG
        ).show()

        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            data = Uri.parse("package:${context.packageName}")
            // NEW_TASK lets the screen start from a Context that is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
        return
    }

    iniciarDownloadAtualizacao(context, urlApk)
}
