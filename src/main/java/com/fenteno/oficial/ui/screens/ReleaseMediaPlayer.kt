/*
 * Cleanup for a DisposableEffect that releases the MediaPlayer the state holds at disposal, not
 * the one held when it was created.
 */
package com.fenteno.oficial.ui.screens

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class ReleaseMediaPlayer(
    private val mediaPlayer: MutableState<MediaPlayer>,
) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayer.value.release()
    }
}
