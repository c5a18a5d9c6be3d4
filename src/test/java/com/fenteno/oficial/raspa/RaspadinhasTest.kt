/*
 * Tests the raspadinhas reached from Home's MINHAS RASPADINHAS entry. It covers buying with
 * balance or by PIX, listing cards already bought, the warning for inactive users, scratching all
 * nine squares with or without a prize, a use that fails, and opening a used card. Cards are
 * bought through the app's own Retrofit API against the backend, then given a prize with
 * definirPremioRaspadinha before the list is opened. abrirRaspadinha waits until nine squares are
 * laid out and returns their centres, and rasparTodos swipes across each one. Every test relies on
 * preparar having run first, because it creates the backend the helpers use.
 */
package com.fenteno.oficial.raspa

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.MainActivity
import com.fenteno.oficial.TestSupport
import com.fenteno.oficial.esperarTexto
import com.fenteno.oficial.model.CompraRaspadinhasRequest
import com.fenteno.oficial.network.RetrofitInstance
import com.fenteno.oficial.stubs.StandInBackend
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** Raspadinhas: listar, comprar, raspar e ver uma usada, a partir da MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class RaspadinhasTest {
    // Runs the screens' coroutines on the main thread, as on a device (see ShellTest)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    /**
     * Replaced in preparar before each test. Every helper below reads and changes this instance.
     */
    private lateinit var backend: StandInBackend

    @Before fun preparar() {
        backend = TestSupport.preparar()
        // Robolectric só cria um MediaPlayer para fontes que conhece
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    /**
     * A real click on the single node with exactly this text. It fails if the text matches no node
     * or more than one.
     */
    private fun tocar(texto: String) = compose.onNodeWithText(texto).performClick()

    /** Já logado como [id], abre a tela Minhas Raspadinhas pela Home. */
    private fun abrirLista(id: Int): ActivityScenario<MainActivity> {
        // The scenario is returned so a test can act on the activity, for example by pressing
        // Back.
        TestSupport.salvarSessao(id)
        val app = TestSupport.abrirApp()
        compose.esperarTexto("MINHAS RASPADINHAS")
        tocar("MINHAS RASPADINHAS")
        compose.esperarTexto("Comprar raspadinhas")
        return app
    }

    /** Uma raspadinha de [id] comprada pela API, com [premio] ("" = sem prêmio), usada ou não. */
    private fun raspadinhaDe(id: Int, premio: String, usada: Boolean = false) {
        // Adds 3,00 first, the price of one card, so the purchase is paid from balance and the
        // user's balance ends where it started.
        backend.usuario(id)!!.saldo += 3.0
        // Buys one card through the API. single() fails unless the response holds exactly one id.
        val rid = runBlocking { RetrofitInstance.api.comprarVariasRaspadinhas(CompraRaspadinhasRequest(id, 1)) }
            .body()!!.raspadinhas_ids.single()
        // An empty prize means no prize. "10" and "20" are the amounts the tests expect.
        backend.definirPremioRaspadinha(rid, premio)
        // Marked as used through the API, so the card opens only for viewing.
        if (usada) runBlocking { RetrofitInstance.api.usarRaspadinha(rid) }
    }

    /** Abre a única raspadinha da lista e espera os nove quadrados. */
    private fun abrirRaspadinha(texto: String): List<Offset> {
        compose.esperarTexto(texto)
        tocar(texto)
        // A square is any node whose text contains "R$" or "Vale".
        val quadrado = hasText("R$", substring = true) or hasText("Vale", substring = true)
        // Waits until all nine squares exist, then for idle, so their bounds are final before the
        // centres are read.
        compose.waitUntil(10_000) { compose.onAllNodes(quadrado).fetchSemanticsNodes().size == 9 }
        compose.waitForIdle()
        // Centres in root coordinates, which the swipes on the root node use.
        return compose.onAllNodes(quadrado).fetchSemanticsNodes().map { it.boundsInRoot.center }
    }

    /** Raspa cada quadrado com um arrasto. */
    private fun rasparTodos(centros: List<Offset>) = centros.forEach { c ->
        compose.onRoot().performTouchInput { swipe(c - Offset(40f, 0f), c + Offset(40f, 0f)) }
    }

    private fun semTexto(texto: String) =
        compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isEmpty()

    @Test fun compraComSaldoEPorPix() {
        val id = backend.criarUsuario(saldo = 7.0, status = "Ativo")
        abrirLista(id)
        compose.esperarTexto("Você ainda não tem raspadinhas.")
        // The quantity starts at 1, so two taps make 3. At 3,00 each that costs 9,00, more than
        // the 7,00 balance.
        repeat(2) { tocar("+") }
        tocar("Comprar")
        tocar("Saldo")
        compose.esperarTexto("Saldo insuficiente!")
        // No card is created when the balance is too low.
        assertTrue(backend.raspadinhas.isEmpty())

        tocar("Entendi")
        // Back to 2 cards for 6,00, which leaves 1,00 of the 7,00.
        tocar("-")
        tocar("Comprar")
        tocar("Saldo")
        compose.esperarTexto("Raspadinha Nº 2")
        // Both new cards are listed as not yet scratched.
        assertEquals(2, compose.onAllNodesWithText("Toque para raspar").fetchSemanticsNodes().size)
        assertEquals(1.0, backend.usuario(id)!!.saldo, 0.001)

        tocar("Comprar")
        tocar("PIX")
        compose.esperarTexto("Pagamento via PIX")
        // The quantity stays at 2, so paying by PIX creates one charge of 2 × 3,00.
        val cobranca = backend.cobrancas.single()
        assertEquals(2, cobranca.quantidadeRaspadinhas)
        assertEquals(6.0, cobranca.valor, 0.001)
    }

    @Test fun raspadinhasJaCompradasAparecemAoAbrirALista() {
        val id = backend.criarUsuario(status = "Ativo")
        // Bought before launch, so they can only come from the list's first load.
        repeat(2) { raspadinhaDe(id, "") }
        abrirLista(id)
        compose.esperarTexto("Raspadinha Nº 2")
        compose.onNodeWithText("Raspadinha Nº 1").assertExists()
    }

    @Test fun inativoEhAvisadoENaoEscolhePagamento() {
        abrirLista(backend.criarUsuario(saldo = 10.0, status = "inativo"))
        tocar("Comprar")
        compose.esperarTexto("Você precisa estar ATIVO")
        // An inactive user is never offered a choice of payment.
        assertTrue(semTexto("Forma de pagamento"))
    }

    @Test fun tresIguaisMostramPremiacaoECreditamOPremio() {
        val id = backend.criarUsuario(status = "Ativo")
        raspadinhaDe(id, "10")
        abrirLista(id)
        rasparTodos(abrirRaspadinha("Toque para raspar"))
        compose.esperarTexto("Parabéns!")
        // The user starts with nothing, so the balance afterward equals the prize of 10.
        assertEquals(10.0, backend.usuario(id)!!.saldo, 0.001)
    }

    @Test fun semPremioMostraMensagem() {
        val id = backend.criarUsuario(status = "Ativo")
        raspadinhaDe(id, "")
        abrirLista(id)
        rasparTodos(abrirRaspadinha("Toque para raspar"))
        // With no prize, the sign is the image whose content description is "Lucky triste". No
        // congratulation appears and the balance stays at zero.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithContentDescription("Lucky triste").fetchSemanticsNodes().isNotEmpty()
        }
        assertTrue(semTexto("Parabéns!"))
        assertEquals(0.0, backend.usuario(id)!!.saldo, 0.001)
    }

    @Test fun falhaAoUsarDeixaVoltarParaALista() {
        val id = backend.criarUsuario(status = "Ativo")
        raspadinhaDe(id, "10")
        val app = abrirLista(id)
        compose.esperarTexto("Toque para raspar")
        // Used elsewhere after the list was loaded, so using it here fails
        runBlocking { RetrofitInstance.api.usarRaspadinha(backend.raspadinhas.single().id) }
        tocar("Toque para raspar")
        // The failure only shows as a toast, so this polls Robolectric's latest toast while the
        // main looper runs.
        compose.waitUntil(10_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Erro ao usar raspadinha" }
        // After the failure, Back must still lead to the list.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.esperarTexto("Comprar raspadinhas")
    }

    @Test fun usadaAbreEmVisualizacao() {
        val id = backend.criarUsuario(status = "Ativo")
        raspadinhaDe(id, "20", usada = true)
        abrirLista(id)
        // A used card still shows its nine squares, but no prize message.
        abrirRaspadinha("Já raspada")
        assertTrue(semTexto("Parabéns!"))
    }
}
