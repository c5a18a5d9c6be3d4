/*
 * Cleanup for a DisposableEffect that removes the observer from the owner's lifecycle, so it gets
 * no events once the effect leaves composition.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class RemoveLifecycleObserver(
    val owner: LifecycleOwner,
    val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
