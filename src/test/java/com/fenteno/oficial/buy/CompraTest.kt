/*
 * Drives the purchase flow through MainActivity and checks both the screens and the backend's
 * stored users, tickets, charges and messages. Each test resets data with TestSupport.preparar.
 * Then escolher logs in, selects tickets and taps Finalizar, and pagarCom picks the payment method
 * on the next screen. They must run in that order inside the scenario's use block, which closes
 * the activity before the next one starts. The PIX and cash tests move time forward with
 * mainClock.advanceTimeBy instead of waiting.
 */
package com.fenteno.oficial.buy

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.MainActivity
import com.fenteno.oficial.TestSupport
import com.fenteno.oficial.esperarTexto
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Buying tickets with balance, vale, PIX and cash, from MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class CompraTest {
    // Runs the screens' coroutines on the main thread, as on a device (see ShellTest)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    private fun semTexto(texto: String) =
        compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isEmpty()

    /**
     * waitForIdle before each check lets queued coroutines run, so their effects on the backend
     * can appear. The wait fails after 20 s.
     */
    private fun esperar(condicao: () -> Boolean) = compose.waitUntil(20_000) { compose.waitForIdle(); condicao() }

    /** Logged in as [id], on the buy screen with the tickets [numeros] (the first ones on show) tapped. */
    private fun escolher(id: Int, vararg numeros: Int, porVale: Boolean = false): ActivityScenario<MainActivity> {
        // Saving the session before launch makes the startup screen go straight to Home.
        TestSupport.salvarSessao(id)
        val app = TestSupport.abrirApp()
        compose.esperarTexto("COMPRAR BILHETE")
        if (porVale) {
            compose.onNodeWithText("Perfil").performClick()
            compose.esperarTexto("Usar vale")
            compose.onNodeWithText("Usar vale").performClick()
        } else compose.onNodeWithText("COMPRAR BILHETE").performClick()
        compose.esperarTexto("Bilhete Nº")
        // onNodeWithText matches the whole text by default, so "Bilhete Nº 1" does not also match
        // a longer number such as Nº 12.
        numeros.forEach { compose.onNodeWithText("Bilhete Nº $it").performClick() }
        // Waiting for the count confirms every tap was registered before finishing.
        compose.esperarTexto("Selecionados: ${numeros.size}")
        compose.onNodeWithText("Finalizar").performClick()
        return app
    }

    private fun pagarCom(forma: String) {
        compose.esperarTexto("Forma de pagamento")
        compose.onNodeWithText(forma).performClick()
    }

    @Test fun saldoDebitaVendeEMostraSucessoOuAvisaSaldoInsuficiente() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario(saldo = 50.0)
        escolher(id, 1, 2).use {
            pagarCom("Saldo")
            compose.esperarTexto("Compra realizada com sucesso!")
            // 50.0 minus two tickets leaving 30.0 means each ticket costs 10.00 here.
            assertEquals(30.0, backend.usuario(id)!!.saldo, 0.001)
            assertTrue(listOf(1, 2).all { backend.bilhete(it)!!.usuarioId == id })
        }
        // Two tickets cost 20.00 against a balance of 10.0, so the purchase is refused and neither
        // the balance nor ticket 3 changes.
        val pobre = backend.criarUsuario(cpf = "11144477735", saldo = 10.0)
        escolher(pobre, 3, 4).use {
            pagarCom("Saldo")
            compose.esperarTexto("Saldo insuficiente")
            compose.onNodeWithText("Total da compra: R\$ 20.00").assertExists()
            assertEquals(10.0, backend.usuario(pobre)!!.saldo, 0.001)
            assertFalse(backend.bilhete(3)!!.vendido)
        }
    }

    @Test fun escolherDezenasDeixaSoOsBilhetesQueAsTem() {
        val backend = TestSupport.preparar()
        TestSupport.salvarSessao(backend.criarUsuario())
        // Two numbers of ticket 9's first chance among the balls on show (01 to 30)
        val dezenas = backend.bilhete(9)!!.chance1.split(",").map(String::toInt).filter { it <= 30 }.take(2)
        // Every ticket with a chance containing both chosen numbers; ticket 9 is always among
        // them.
        val esperados = backend.bilhetes.filter { b ->
            listOf(b.chance1, b.chance2).any { c -> c.split(",").map(String::toInt).containsAll(dezenas) }
        }.map { it.numero }
        // Ticket 1 is on show before filtering. It must not fit the chosen numbers, so that its
        // absence afterwards proves the filter ran.
        assertFalse(1 in esperados)
        TestSupport.abrirApp().use {
            compose.esperarTexto("COMPRAR BILHETE")
            compose.onNodeWithText("COMPRAR BILHETE").performClick()
            compose.esperarTexto("Bilhete Nº 1")
            compose.onNodeWithText("Escolher Dezenas").performClick()
            // Restricting the match to the dialog picks the ball button rather than the same
            // two-digit text elsewhere on screen.
            dezenas.forEach { compose.onNode(hasText("%02d".format(it)) and hasAnyAncestor(isDialog())).performClick() }
            compose.onNodeWithText("Filtrar Bilhetes").performClick()
            compose.esperarTexto("Bilhete Nº ${esperados.first()}")
            assertTrue(semTexto("Bilhete Nº 1"))
        }
    }

    @Test fun valeCompraSemPagamentoEGastaOsVales() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario(vales = 2, status = "Ativo")
        escolher(id, 1, 2, porVale = true).use {
            compose.esperarTexto("Compra realizada com sucesso!")
            assertTrue(semTexto("Forma de pagamento"))
            // Two vales for two tickets leave none.
            assertEquals(0, backend.usuario(id)!!.vales)
            assertTrue(listOf(1, 2).all { backend.bilhete(it)!!.usuarioId == id })
        }
    }

    @Test fun pixMostraCodigoEsperaEConfirmaAposPago() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario()
        escolher(id, 1, 2).use {
            pagarCom("PIX")
            compose.esperarTexto("Aguardando pagamento")
            val cobranca = backend.cobrancas.single()
            compose.onNodeWithText("Valor: R\$ 20.00").assertExists()
            compose.onNodeWithText(cobranca.copiaecola).assertExists()
            compose.onNodeWithText("Copiar código").performClick()
            val clip = TestSupport.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals(cobranca.copiaecola, clip.primaryClip!!.getItemAt(0).text.toString())

            // 7 s cover the screen's polls at 3 s and 6 s, both unpaid, so neither the success
            // view nor a message may exist yet.
            compose.mainClock.advanceTimeBy(7_000)
            compose.waitForIdle()
            assertTrue(semTexto("Pagamento confirmado!"))
            assertTrue(backend.mensagensWhatsapp.isEmpty())

            backend.marcarPixPago(cobranca.txid)
            // The next poll sees the charge paid. The message is sent only when the polling loop
            // ends, hence the separate wait.
            compose.esperarTexto("Pagamento confirmado!", 20_000)
            esperar { backend.mensagensWhatsapp.isNotEmpty() }
            assertEquals("confirmacao", backend.mensagensWhatsapp.single().tipo)
            // The ids handed on through the savedStateHandle end up in the message text.
            assertTrue(backend.mensagensWhatsapp.single().mensagem.endsWith("Bilhetes: 1, 2"))
            compose.onNodeWithText("Voltar ao início").performClick()
            compose.esperarTexto("COMPRAR BILHETE")
        }
    }

    @Test fun especieEsperaAteSerPagoEMostraSucesso() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario()
        escolher(id, 1).use {
            pagarCom("Espécie")
            // The order must be recorded with exactly the selected ticket ids.
            esperar { backend.pedidosEspecie.isNotEmpty() }
            assertEquals(listOf(1), backend.pedidosEspecie.single().bilhetesIds)
            // 11 s of unpaid polling must not show the success view.
            compose.mainClock.advanceTimeBy(11_000)
            compose.waitForIdle()
            assertTrue(semTexto("Pagamento confirmado!"))

            backend.marcarEspeciePago(backend.pedidosEspecie.single().id)
            compose.esperarTexto("Pagamento confirmado!", 20_000)
            assertEquals(id, backend.bilhete(1)!!.usuarioId)
        }
    }
}
