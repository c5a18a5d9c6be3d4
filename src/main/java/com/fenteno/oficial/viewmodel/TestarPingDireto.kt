/*
 * Checks whether the backend is reachable by sending a plain GET to the ping path under
 * Constants.BASE_URL on the IO dispatcher. It returns true only for a 2xx status.
 */
package com.fenteno.oficial.viewmodel

import com.fenteno.oficial.utils.Constants
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ✅ Testa conexão com o backend via HttpURLConnection, sem OkHttp
 */
suspend fun testarPingDireto(): Boolean = withContext(Dispatchers.IO) {
    try {
        // The ping path is appended directly, so BASE_URL needs its trailing slash.
        val conn = URL("${Constants.BASE_URL}ping").openConnection() as HttpURLConnection
        conn.connectTimeout = 3000
        conn.readTimeout = 3000
        conn.requestMethod = "GET"
        conn.connect()
        val code = conn.responseCode
        code in 200..299
    } catch (_: Exception) {
        // Any failure, including a 3 s connect or read timeout, becomes false.
        false
    }
}
