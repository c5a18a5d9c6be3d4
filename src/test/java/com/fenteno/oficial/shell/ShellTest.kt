/*
 * Tests MainActivity's outer flow under Robolectric. It covers the start screen chosen by the
 * saved session, login with a wrong and then a right password, password recovery, referral links
 * passed at launch, the banners for a lost network and a failing ping, and the bottom tabs' back
 * stack. Work that finishes off screen, such as saving the session or assigning a referrer, is
 * polled with esperar, which runs the main looper between checks. Network state is driven through
 * Robolectric's ConnectivityManager shadow and the backend's pingFalha flag, and some tests launch
 * the app twice to see what carries over between launches.
 */
package com.fenteno.oficial.shell

import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.TestSupport
import com.fenteno.oficial.datastore.UserPreferences
import com.fenteno.oficial.esperarTexto
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Launch, login, password recovery, referral links and connection banners, from MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class ShellTest {
    // A StandardTestDispatcher runs the screens' coroutines on the main thread, as on a device; the
    // rule's default one resumes them on OkHttp's threads after a network call
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * A one-off check that no node contains the text. It does not wait.
     */
    private fun semTexto(texto: String) =
        compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isEmpty()

    // Waits for work that ends off screen, running the main looper between checks
    private fun esperar(condicao: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condicao() }

    /**
     * Reads the stored user id once, blocking until the first value arrives.
     */
    private fun sessaoSalva() = runBlocking { UserPreferences(TestSupport.context).usuarioId.first() }

    private fun entrar(cpf: String, senha: String) {
        compose.esperarTexto("Entrar")
        compose.onNodeWithText("CPF").performTextInput(cpf)
        // Replaces rather than appends, so a second call overwrites the earlier password.
        compose.onNodeWithText("Senha").performTextReplacement(senha)
        compose.onNodeWithText("Entrar").performClick()
    }

    @Test fun semSessaoAbreLoginEComSessaoAbreHome() {
        val backend = TestSupport.preparar()
        // With no session saved, the app opens on Login, recognised by its forgot-password link.
        TestSupport.abrirApp().use { compose.esperarTexto("Esqueci minha senha") }
        TestSupport.salvarSessao(backend.criarUsuario())
        TestSupport.abrirApp().use {
            // MARCAR is on Home, so a saved session skips Login.
            compose.esperarTexto("MARCAR")
            assertTrue(semTexto("Esqueci minha senha"))
        }
    }

    @Test fun senhaErradaMostraDetalheESenhaCertaAbreHome() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario(cpf = "52998224725", senha = "certa")
        TestSupport.abrirApp().use {
            entrar("52998224725", "errada")
            // The CPF typed as plain digits is shown formatted in the field.
            compose.onNodeWithText("529.982.247-25").assertExists()
            compose.esperarTexto("Senha incorreta")
            compose.onNodeWithText("Senha").performTextReplacement("certa")
            compose.onNodeWithText("Entrar").performClick()
            compose.esperarTexto("MARCAR")
            // The session is saved after Home appears, so the check is polled.
            esperar { sessaoSalva() == id }
        }
    }

    @Test fun recuperacaoDeSenhaConfereCpfEDataDeNascimento() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario(cpf = "52998224725", dataNascimento = "1990-01-01")
        TestSupport.abrirApp().use {
            compose.esperarTexto("Entrar")
            compose.onNodeWithText("CPF").performTextInput("52998224725")
            compose.onNodeWithText("Esqueci minha senha").performClick()
            // Typed as digits, this is 02/01/1990, one day off from the stored 1990-01-01.
            compose.onNodeWithText("Data de nascimento").performTextInput("02011990")
            compose.onNodeWithText("Recuperar").performClick()
            compose.esperarTexto("CPF ou data de nascimento não conferem")
            // A failed attempt leaves the password unchanged.
            assertEquals("senha123", backend.usuario(id)!!.senha)

            compose.onNodeWithText("Data de nascimento").performTextReplacement("01011990")
            compose.onNodeWithText("Recuperar").performClick()
            compose.esperarTexto("Nova senha enviada para o seu WhatsApp")
            // A matching date replaces the password and sends a WhatsApp message of type "senha".
            assertNotEquals("senha123", backend.usuario(id)!!.senha)
            assertEquals("senha", backend.mensagensWhatsapp.last().tipo)
        }
    }

    @Test fun tokenDoLinkEAtribuidoAoUsuarioDepoisDoLogin() {
        val backend = TestSupport.preparar()
        val indicador = backend.criarUsuario(cpf = "11144477735", apelido = "Loja", whatsapp = "11911112222")
        val id = backend.criarUsuario(cpf = "52998224725")
        // The launch URI carries the referrer's token after indicar/, and nobody is logged in yet.
        TestSupport.abrirApp("https://app.example/indicar/${backend.usuario(indicador)!!.token}").use {
            entrar("52998224725", "senha123")
            // Waits until the session is saved before the scenario is closed.
            esperar { sessaoSalva() == id }
        }
        // The saved session is loaded at the next launch, and the kept token goes with it
        TestSupport.abrirApp().use {
            esperar { backend.usuario(id)!!.indicadoPor == indicador }
        }
    }

    @Test fun linkComIndicadorGuardaOIdDoIndicador() {
        val backend = TestSupport.preparar()
        val indicador = backend.criarUsuario(cpf = "11144477735", apelido = "Loja", whatsapp = "11911112222")
        val id = backend.criarUsuario(cpf = "52998224725")
        TestSupport.salvarSessao(id)
        // Here the referrer is named by id in the indicador query parameter, followed by a dash
        // and the nickname. A session is already saved, so no login happens before the id is
        // assigned.
        TestSupport.abrirApp("https://app.example/indicar?indicador=$indicador-Loja").use {
            esperar { backend.usuario(id)!!.indicadoPor == indicador }
        }
    }

    @Test fun bannersDeRedePerdidaEDePingFalho() {
        val backend = TestSupport.preparar()
        TestSupport.salvarSessao(backend.criarUsuario())
        backend.pingFalha = true
        TestSupport.abrirApp().use {
            // pingFalha is set before launch, so the first ping fails and the weak-connection
            // banner appears.
            compose.esperarTexto("INTERNET FRACA")

            val cm = TestSupport.context.getSystemService(ConnectivityManager::class.java)!!
            val rede = cm.activeNetwork!!
            // Tells each registered network callback that the active network was lost.
            shadowOf(cm).networkCallbacks.forEach { it.onLost(rede) }
            compose.esperarTexto("Sem conexão com a internet")
            // The no-connection banner takes the place of the weak-connection banner.
            assertTrue(semTexto("INTERNET FRACA"))

            // On return the ping is tested again
            backend.pingFalha = false
            // With the network back and the ping passing, both banners must go away.
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(rede) }
            esperar { semTexto("Sem conexão com a internet") && semTexto("INTERNET FRACA") }
        }
    }

    @Test fun pingQueSegueFalhandoMostraInternetFraca() {
        val backend = TestSupport.preparar()
        TestSupport.salvarSessao(backend.criarUsuario())
        TestSupport.abrirApp().use {
            // Home is up with a passing ping before the failures begin.
            compose.esperarTexto("COMPRAR BILHETE")
            backend.pingFalha = true
            // Each ping waits 10 s on the main looper's clock, so the clock is moved on
            compose.waitUntil(30_000) {
                // Each round moves the looper's clock 3 s ahead, so the 10 s ping waits run out
                // and failed pings pile up until the banner appears.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                !semTexto("INTERNET FRACA")
            }
        }
    }

    @Test fun abasNaoSeEmpilhamEVoltarLevaAHome() {
        val backend = TestSupport.preparar()
        TestSupport.salvarSessao(backend.criarUsuario())
        TestSupport.abrirApp().use { cena ->
            compose.esperarTexto("COMPRAR BILHETE")
            // Switches between three tabs, then taps the Marcar Bolas button, building the history
            // that Back must not replay.
            listOf("Bilhetes", "Home", "Resultado").forEach { compose.onNodeWithText(it).performClick() }
            compose.onNodeWithContentDescription("Marcar Bolas").performClick()
            compose.waitForIdle()
            // One Back from the screen opened by Marcar Bolas must land on Home, not on a tab
            // visited earlier.
            cena.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.esperarTexto("COMPRAR BILHETE")
            // Home is all that is left, so the next Back leaves the app
            cena.onActivity { assertFalse(it.onBackPressedDispatcher.hasEnabledCallbacks()) }
        }
    }
}
