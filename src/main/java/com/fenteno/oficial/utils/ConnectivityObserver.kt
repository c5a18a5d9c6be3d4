/*
 * Turns default-network callbacks into a Flow. Each collector registers its own callback, gets the
 * current state first and then one value per change, and the callback is removed when collection
 * stops.
 */
package com.fenteno.oficial.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

enum class ConnectionStatus { Available, Unavailable }

/**
 * Segue a rede padrão do sistema. Cada coleta começa pelo estado da rede ativa naquele momento, e
 * valores repetidos não são emitidos de novo.
 */
class ConnectivityObserver(context: Context) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val connectionStatus: Flow<ConnectionStatus> = callbackFlow {
        trySend(
            if (connectivityManager.activeNetwork != null) ConnectionStatus.Available
            else ConnectionStatus.Unavailable
        )
        // Two onAvailable calls in a row send Available twice, which distinctUntilChanged reduces
        // to one emission.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(ConnectionStatus.Available)
            }

            override fun onLost(network: Network) {
                trySend(ConnectionStatus.Unavailable)
            }
        }
        connectivityManager.registerDefaultNetworkCallback(callback)
        // Keeps the producer open until the collector cancels; callbackFlow fails if its block
        // returns without awaitClose.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
