/*
 * Reports whether the server can be reached, as a cold flow that emits true or false, then waits
 * ten seconds before checking again. Each check runs on the IO dispatcher and makes up to three
 * GET requests to the ping endpoint, with 1.5-second timeouts.
 */
package com.fenteno.oficial.utils

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

class PingObserver {

    fun observar(): Flow<Boolean> = flow {
        // The flow never completes; it stops only when its collector is cancelled.
        while (true) {
            val resultado = withContext(Dispatchers.IO) {
                tentarPingComRetries()
            }
            emit(resultado)
            delay(10_000L)
        }
    }

    private fun tentarPingComRetries(): Boolean {
        // An exception or a non-2xx code moves straight on to the next attempt, with no pause.
        repeat(3) { i ->
            try {
                val connection = (URL("${Constants.BASE_URL}ping").openConnection() as HttpURLConnection).apply {
                    connectTimeout = 1500
                    readTimeout = 1500
                    requestMethod = "GET"
                }
                connection.connect()

                val code = connection.responseCode
                connection.disconnect()
                println("📡 Tentativa ${i + 1}: código $code")

                if (code in 200..299) return true
            } catch (e: Exception) {
                println("❌ Tentativa ${i + 1}: ${e::class.simpleName} - ${e.localizedMessage}")
            }
        }

        println("⚠️ Todas as tentativas de ping falharam")
        return false
    }
}
