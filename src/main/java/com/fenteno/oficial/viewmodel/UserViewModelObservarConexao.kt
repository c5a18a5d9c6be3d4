/*
 * Mirrors each connectivity status into _connectionStatus, and whenever the status is Available it
 * re-runs a direct ping and stores that result in _pingStatus; collection runs until cancelled,
 * and any exception ends it silently.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.utils.ConnectionStatus
import com.fenteno.oficial.utils.ConnectivityObserver

suspend fun UserViewModel.observarConexao(connectivityObserver: ConnectivityObserver) {
    try {
        connectivityObserver.connectionStatus.collect { status ->
            println("📡 STATUS DE CONEXÃO: $status")
            _connectionStatus.value = status

            if (status == ConnectionStatus.Available) {
                val pingOk = testarPingDireto()
                println("🔁 Reteste ping ao voltar a conexão: $pingOk")
                _pingStatus.value = pingOk
            }
        }
    } catch (e: Exception) {
        // Falhas na observação são ignoradas
    }
}
