package com.fenteno.oficial.buy

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.TestSupport
import com.fenteno.oficial.esperarTexto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Buying tickets (job 7) with balance, vale, PIX (job 8) and cash (job 9), from MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class CompraTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun semTexto(texto: String) =
        compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isEmpty()

    /** Logged in as [id], on the buy screen with the tickets [numeros] chosen by number. */
    private fun escolher(id: Int, vararg numeros: Int, porVale: Boolean = false) {
        TestSupport.salvarSessao(id)
        TestSupport.abrirApp()
        compose.esperarTexto("MARCAR")
        if (porVale) {
            compose.onNodeWithText("Perfil").performClick()
            compose.esperarTexto("Usar vale")
            compose.onNodeWithText("Usar vale").performClick()
        } else compose.onNodeWithText("COMPRAR BILHETE").performClick()
        compose.esperarTexto("Bilhete Nº")
        numeros.forEach {
            compose.onNodeWithText("Bilhetes Numéricos").performClick()
            compose.onNodeWithText("Número do bilhete").performTextInput("$it")
            compose.onNodeWithText("Buscar").performClick()
        }
        compose.esperarTexto("Selecionados: ${numeros.size}")
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Selecionados:", substring = true))).performClick()
    }

    private fun pagarCom(forma: String) {
        compose.esperarTexto("Forma de pagamento")
        compose.onNodeWithText(forma).performClick()
    }

    @Test fun saldoDebitaVendeEMostraSucessoOuAvisaSaldoInsuficiente() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario(saldo = 50.0)
        escolher(id, 3, 7)
        pagarCom("Saldo")
        compose.esperarTexto("Compra realizada com sucesso!")
        assertEquals(30.0, backend.usuario(id)!!.saldo, 0.001)
        assertTrue(listOf(3, 7).all { backend.bilhete(it)!!.usuarioId == id })

        val pobre = backend.criarUsuario(cpf = "11144477735", saldo = 10.0)
        escolher(pobre, 4, 5)
        pagarCom("Saldo")
        compose.esperarTexto("Saldo insuficiente")
        compose.onNodeWithText("Total da compra: R\$ 20.00").assertExists()
        assertEquals(10.0, backend.usuario(pobre)!!.saldo, 0.001)
        assertTrue(!backend.bilhete(4)!!.vendido)
    }

    @Test fun escolherDezenasDeixaSoOsBilhetesQueAsTem() {
        val backend = TestSupport.preparar()
        TestSupport.salvarSessao(backend.criarUsuario())
        // Two numbers up to 60 of ticket 9's first chance that ticket 1 doesn't hold in one chance
        val dezenas = backend.bilhete(9)!!.chance1.split(",").map(String::toInt).filter { it <= 60 }.take(2)
        val esperados = backend.bilhetes.filter { b ->
            listOf(b.chance1, b.chance2).any { c -> c.split(",").map(String::toInt).containsAll(dezenas) }
        }.map { it.numero }
        assertTrue(1 !in esperados)
        TestSupport.abrirApp()
        compose.esperarTexto("COMPRAR BILHETE")
        compose.onNodeWithText("COMPRAR BILHETE").performClick()
        compose.esperarTexto("Bilhete Nº 1")
        compose.onNodeWithText("Escolher Dezenas").performClick()
        dezenas.forEach { n ->
            val bola = hasText(n.toString().padStart(2, '0')) and hasAnyAncestor(isDialog())
            compose.onNode(hasScrollToNodeAction() and hasAnyAncestor(isDialog())).performScrollToNode(bola)
            compose.onNode(bola).performClick()
        }
        compose.onNodeWithText("Filtrar Bilhetes").performClick()
        compose.esperarTexto("Bilhete Nº ${esperados.first()}")
        assertTrue(semTexto("Bilhete Nº 1"))
    }

    @Test fun valeCompraSemPagamentoEGastaOsVales() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario(vales = 2, status = "Ativo")
        escolher(id, 12, 13, porVale = true)
        compose.esperarTexto("Compra realizada com sucesso!")
        assertTrue(semTexto("Forma de pagamento"))
        assertEquals(0, backend.usuario(id)!!.vales)
        assertTrue(listOf(12, 13).all { backend.bilhete(it)!!.usuarioId == id })
    }

    @Test fun pixMostraCodigoEsperaEConfirmaAposPago() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario()
        escolher(id, 2, 6)
        pagarCom("PIX")
        compose.esperarTexto("Aguardando pagamento")
        val cobranca = backend.cobrancas.single()
        compose.onNodeWithText("Valor: R\$ 20.00").assertExists()
        compose.onNodeWithText(cobranca.copiaecola).assertExists()
        compose.onNodeWithText("Copiar código").performClick()
        val clip = TestSupport.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(cobranca.copiaecola, clip.primaryClip!!.getItemAt(0).text.toString())

        compose.mainClock.advanceTimeBy(7_000)
        compose.waitForIdle()
        assertTrue(semTexto("Pagamento confirmado!"))
        assertTrue(backend.mensagensWhatsapp.none { it.tipo == "confirmacao" })

        backend.marcarPixPago(cobranca.txid)
        compose.esperarTexto("Pagamento confirmado!", 20_000)
        compose.waitUntil(10_000) { backend.mensagensWhatsapp.any { it.tipo == "confirmacao" } }
        assertTrue(backend.mensagensWhatsapp.single().mensagem.endsWith("Bilhetes: 2, 6"))
        compose.onNodeWithText("Voltar ao início").performClick()
        compose.esperarTexto("COMPRAR BILHETE")
    }

    @Test fun especieEsperaAteSerPagoEMostraSucesso() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario()
        escolher(id, 20)
        pagarCom("Espécie")
        compose.waitUntil(10_000) { backend.pedidosEspecie.isNotEmpty() }
        assertEquals(listOf(20), backend.pedidosEspecie.single().bilhetesIds)
        compose.mainClock.advanceTimeBy(11_000)
        compose.waitForIdle()
        assertTrue(semTexto("Pagamento confirmado!"))

        backend.marcarEspeciePago(backend.pedidosEspecie.single().id)
        compose.esperarTexto("Pagamento confirmado!", 20_000)
        assertEquals(id, backend.bilhete(20)!!.usuarioId)
    }
}
