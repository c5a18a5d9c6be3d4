/*
 * Robolectric tests for UserViewModel, each built on the test Application after
 * TestSupport.preparar has run. One test checks the image-resize arithmetic directly. The other
 * seeds a user and a saved session and lets the view model load that session. It then calls
 * atualizarStatusUsuario and pumps the main looper until the new status reaches UserPreferences,
 * and only then compares the WhatsApp number.
 */
package com.fenteno.oficial.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.viewModelScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.TestSupport
import com.fenteno.oficial.datastore.UserPreferences
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UserViewModelTest {

    @Test fun calcularNovaResolucaoLimitaOLadoMaior() {
        TestSupport.preparar() // the settings point at the stand-in before RetrofitInstance is built
        val vm = UserViewModel(ApplicationProvider.getApplicationContext<Application>())
        // The longer side is capped at 1080 and the other side is scaled in proportion: 3000 ×
        // 1080 / 4000 = 810.
        assertEquals(1080 to 810, vm.calcularNovaResolucao(4000, 3000, 1080))
        assertEquals(810 to 1080, vm.calcularNovaResolucao(3000, 4000, 1080))
        assertEquals(1080 to 1080, vm.calcularNovaResolucao(2000, 2000, 1080))
        // An image already within the limit keeps its size and is never scaled up.
        assertEquals(800 to 600, vm.calcularNovaResolucao(800, 600, 1080))
    }

    /**
     * Polls the condition for up to ten seconds, idling the main looper on each round so that work
     * posted to the main thread can run; on timeout, check throws IllegalStateException.
     */
    private fun esperar(condicao: () -> Boolean) {
        val limite = System.currentTimeMillis() + 10_000
        while (!condicao()) {
            check(System.currentTimeMillis() < limite) { "Tempo esgotado" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test fun atualizarStatusMantemOWhatsappDaSessao() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario()
        // The session is saved before the view model is built, because the first wait relies on
        // the view model reading this id by itself.
        TestSupport.salvarSessao(id)
        backend.usuario(id)!!.status = "Ativo"
        val vm = UserViewModel(ApplicationProvider.getApplicationContext<Application>())
        try {
            esperar { vm.usuarioId.value == id }
            vm.atualizarStatusUsuario()
            // Done once the new status is saved too
            esperar { runBlocking { UserPreferences(TestSupport.context).status.first() } == "Ativo" }
            assertEquals(backend.usuario(id)!!.whatsapp, vm.whatsapp.value)
        } finally {
            vm.viewModelScope.cancel() // as when its screen goes
            // Runs whatever the cancel left queued on the main looper before the test ends.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
