/*
 * Embeds a YouTube video by loading its embed URL in a 300dp-high WebView that AndroidView's
 * factory creates.
 */
package com.fenteno.oficial.ui.components

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * O vídeo ao vivo (o videoId de getLiveVideo) no player embutido do YouTube, dentro de uma WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun YoutubePlayer(videoId: String) {
    // There is no update block and factory runs only when the view is first created, so a later
    // change to videoId does not reload the page.
    AndroidView(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp),
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                // Lets the player start media without a user tap.
                settings.mediaPlaybackRequiresUserGesture = false
                webViewClient = WebViewClient()
                webChromeClient = WebChromeClient()
                loadUrl("https://www.youtube.com/embed/$videoId")
            }
        }
    )
}
