package com.fenteno.oficial

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fenteno.oficial.datastore.UserPreferences
import com.fenteno.oficial.stubs.StandInBackend
import kotlinx.coroutines.runBlocking

/**
 * What every app test shares: the stand-in backend (started once per JVM on 127.0.0.1, with the
 * settings pointed at it), a clean saved session, and MainActivity launched as the system would.
 */
object TestSupport {
    val backend: StandInBackend by lazy {
        StandInBackend.start().also {
            System.setProperty("fenteno.base_url", it.baseUrl)
            System.setProperty("fenteno.cep_url", it.cepUrl)
        }
    }

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Fresh backend data, no saved session, and ViewModels made for this test's Application. */
    fun preparar(): StandInBackend {
        // AndroidViewModelFactory keeps the first Application it saw in a static field
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        backend.reset()
        backend.pingFalha = false
        runBlocking { UserPreferences(context).limparDados() }
        return backend
    }

    /** Saves a session for the stand-in's user [id], as a login would, before the app starts. */
    fun salvarSessao(id: Int) {
        val u = backend.usuario(id)!!
        runBlocking {
            UserPreferences(context).salvarDados("token-$id", id, u.apelido, u.status, null, u.whatsapp)
        }
    }

    /** Launches MainActivity, with [uri] as its intent data when given. */
    fun abrirApp(uri: String? = null): ActivityScenario<MainActivity> {
        val intent = Intent(context, MainActivity::class.java)
        if (uri != null) intent.action = Intent.ACTION_VIEW
        if (uri != null) intent.data = Uri.parse(uri)
        return ActivityScenario.launch(intent)
    }
}

/** Waits until [texto] is on screen (substring match), failing after [ms]. */
fun ComposeTestRule.esperarTexto(texto: String, ms: Long = 10_000) {
    waitUntil(ms) { onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty() }
}
