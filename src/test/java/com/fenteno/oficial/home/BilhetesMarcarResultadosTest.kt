/*
 * Drives the My tickets, Marcar and Results screens through MainActivity, with data set directly
 * in the backend. venderAo assigns tickets by editing backend objects, so a screen sees them only
 * when it reloads. The results test reads the expected editions and balls from the same backend
 * over HTTP and parses them with Gson. Each test starts from TestSupport.preparar and a saved
 * session, so the app opens on Home.
 */
package com.fenteno.oficial.home

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.TestSupport
import com.fenteno.oficial.esperarTexto
import com.google.gson.Gson
import java.net.URL
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** My tickets, Marcar and Results, from MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class BilhetesMarcarResultadosTest {
    // Runs the screens' coroutines on the main thread, as on a device (see ShellTest)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    private fun semTexto(texto: String) =
        compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isEmpty()

    /** Gives the user tickets of the current edition, as a paid purchase leaves them. */
    private fun venderAo(dono: Int, vararg numeros: Int) =
        numeros.forEach { n -> TestSupport.backend.bilhete(n)!!.apply { vendido = true; usuarioId = dono } }

    @Test fun bilhetesSemCompraDizQueNaoHaEDepoisListaOsDoUsuario() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario()
        val outro = backend.criarUsuario()
        TestSupport.salvarSessao(id)
        // A ticket owned by another user must never appear in this user's list.
        venderAo(outro, 3)
        TestSupport.abrirApp().use {
            compose.esperarTexto("EDIÇÃO ${backend.edicaoAtual.numero}")
            compose.onNodeWithText("Bilhetes").performClick()
            compose.esperarTexto("Você ainda não possui bilhetes nesta edição.")
            compose.onNodeWithText("COMPRAR BILHETE").assertExists()

            // These tickets are sold while the app is open. Leaving for Home and coming back makes
            // the Bilhetes screen load again and show them.
            venderAo(id, 5, 9)
            compose.onNodeWithText("Home").performClick()
            compose.esperarTexto("EDIÇÃO ${backend.edicaoAtual.numero}")
            compose.onNodeWithText("Bilhetes").performClick()
            compose.esperarTexto("Você tem 2 bilhetes nesta edição")
            compose.onNodeWithText("Bilhete Nº 5").assertExists()
            compose.onNodeWithText("Bilhete Nº 9").assertExists()
            assertTrue(semTexto("Bilhete Nº 3"))
        }
    }

    @Test fun marcarCarregaOVideoAoVivoEDestacaONumeroMarcado() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario()
        TestSupport.salvarSessao(id)
        venderAo(id, 5)
        // Ball labels use two digits, so a first number of 7 becomes "07".
        val numero = backend.bilhete(5)!!.chance1.split(",").first().toInt().toString().padStart(2, '0')
        TestSupport.abrirApp().use { cenario ->
            compose.esperarTexto("EDIÇÃO ${backend.edicaoAtual.numero}")
            compose.onNodeWithContentDescription("Marcar Bolas").performClick()
            compose.esperarTexto("Bilhete Nº 5")

            var player: WebView? = null
            // The WebView is found by walking the activity's view tree, and the Robolectric shadow
            // records the last URL it was asked to load.
            cenario.onActivity { player = acharWebView(it.window.decorView) }
            assertEquals("https://www.youtube.com/embed/${backend.videoAoVivo}", shadowOf(player!!).lastLoadedUrl)

            // A marked ball is drawn filled, with white digits
            fun corDoNumero(): Color {
                // GetTextLayoutResult fills the list with the node's text layout, whose style
                // color is the color the digits are drawn with.
                val layout = mutableListOf<TextLayoutResult>()
                compose.onAllNodesWithText(numero)[0].fetchSemanticsNode()
                    .config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layout)
                return layout[0].layoutInput.style.color
            }
            // Unmarked is black, marked is white after a tap, and black again after Limpar Bolas.
            // [0] takes the first node when the number appears more than once.
            assertEquals(Color.Black, corDoNumero())
            compose.onAllNodesWithText(numero)[0].performClick()
            compose.waitForIdle()
            assertEquals(Color.White, corDoNumero())
            compose.onNodeWithText("Limpar Bolas").performClick()
            compose.waitForIdle()
            assertEquals(Color.Black, corDoNumero())
        }
    }

    @Test fun resultadosMostraAUltimaEdicaoETrocaDeEdicao() {
        TestSupport.preparar()
        TestSupport.salvarSessao(TestSupport.backend.criarUsuario())
        // Fetched over HTTP from the backend the app uses, so the expectations match what the
        // screen loads.
        val edicoes = json("edicoes/passadas")
        // Gson reads JSON numbers as Double, hence the casts. Destructuring needs at least two
        // editions, and the first is taken as the latest, which is the one the screen opens on.
        val (ultima, anterior) = edicoes.map { (it["id"] as Double).toInt() to (it["numero"] as Double).toInt() }
        // Builds one expected line per result; for example, balls [3, 17] give "Bolas chamadas
        // (2): 03 17".
        val bolas = { edicaoId: Int ->
            json("resultados/$edicaoId").map { r ->
                "Bolas chamadas (${(r["bolas_chamadas"] as List<*>).size}): " +
                    (r["bolas_chamadas"] as List<*>).joinToString(" ") { (it as Double).toInt().toString().padStart(2, '0') }
            }
        }
        TestSupport.abrirApp().use {
            compose.esperarTexto("EDIÇÃO")
            compose.onNodeWithText("Resultado").performClick()
            bolas(ultima.first).forEach { compose.esperarTexto(it) }
            compose.onNodeWithText("Prêmio Principal - Bingo (bingo)").assertExists()

            // Tapping the previous edition's label must replace the latest edition's lines with
            // its own.
            compose.onNodeWithText("Edição ${anterior.second}").performClick()
            bolas(anterior.first).forEach { compose.esperarTexto(it) }
            bolas(ultima.first).forEach { assertTrue(semTexto(it)) }
        }
    }

    /**
     * Blocking read of a JSON array whose items become maps; the cast is unchecked.
     */
    private fun json(caminho: String): List<Map<String, Any?>> =
        @Suppress("UNCHECKED_CAST")
        (Gson().fromJson(URL(TestSupport.backend.baseUrl + caminho).readText(), List::class.java) as List<Map<String, Any?>>)

    /**
     * Depth-first search that returns the first WebView found, or null when there is none.
     */
    private fun acharWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { acharWebView(v.getChildAt(it)) }
        else -> null
    }
}
