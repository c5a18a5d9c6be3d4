/*
 * Downloads an update APK and then opens the installer on it. The request, the completion receiver
 * and the install intent share the fixed file and the download id. The application context is used
 * throughout, so the receiver is not tied to the calling screen.
 */
package com.fenteno.oficial.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

/**
 * Baixa o APK com o DownloadManager para a pasta Download do app e, ao fim desse download, abre o
 * instalador pelo FileProvider declarado no manifesto.
 */
fun iniciarDownloadAtualizacao(context: Context, urlApk: String) {
    val appContext = context.applicationContext
    val arquivo = File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "atualizacao.apk")
    // Um APK de um download anterior é apagado, senão o novo recebe outro nome.
    if (arquivo.exists()) arquivo.delete()

    val downloadManager = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    val request = DownloadManager.Request(Uri.parse(urlApk))
        .setTitle("Atualização")
        .setMimeType("application/vnd.android.package-archive")
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, arquivo.name)
    val downloadId = downloadManager.enqueue(request)

    val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            // The completion broadcast is sent for every finished download, so only this id goes
            // on. An intent without the extra yields -1 and is ignored.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) return
            // Unregistering first means a repeated broadcast for the same id cannot launch the
            // installer twice.
            appContext.unregisterReceiver(this)
            // The authority must match the provider in the manifest, and that provider's paths
            // must cover this folder, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(appContext, "${appContext.packageName}.fileprovider", arquivo)
            val instalar = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The installer needs read access to the content URI, and NEW_TASK is required
                // when starting an activity from a non-Activity context.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            appContext.startActivity(instalar)
        }
    }
    ContextCompat.registerReceiver(
        appContext,
        receiver,
        IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
        ContextCompat.RECEIVER_EXPORTED
    )
}
