package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.utils.PingObserver
import kotlinx.coroutines.flow.debounce
import kotlin.jvm.internal.Ref

suspend fun UserViewModel.observarPing(pingObserver: PingObserver,falhasConsecutivas: Ref.IntRef,maxFalhasPermitidas: Int) {
    try {
        // Only a value unchanged for 2.5 s passes. Repeats are kept, so each failed ping in a row
        // is counted.
        pingObserver.observar()
            .debounce(2500)
            .collect { pingOk ->
                println("🌐 PING BACKEND: $pingOk")
                if (!pingOk) {
                    // The count lives in the caller's Ref, so it outlasts this call. With a limit
                    // of 3, the status turns false on the third failure.
                    falhasConsecutivas.element++
                    if (falhasConsecutivas.element >= maxFalhasPermitidas) {
                        _pingStatus.value = false
                    }
                } else {
                    falhasConsecutivas.element = 0
                    _pingStatus.value = true
                }
            }
    } catch (e: Exception) {
        // Falhas na observação são ignoradas
    }
}
