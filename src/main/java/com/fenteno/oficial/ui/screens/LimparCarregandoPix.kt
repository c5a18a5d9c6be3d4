/*
 * Builds a coroutine block that sets the Pix loading flag to false when run.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

fun LimparCarregandoPix(isCarregandoPix: MutableState<Boolean>): suspend CoroutineScope.() -> Unit {
    return {
        isCarregandoPix.value = false
    }
}
