/*
 * Tests the Perfil tab of MainActivity under Robolectric. It covers the financial card, exchanging
 * points for a voucher, PIX withdrawals with their photo rule, minimum value and busy button, the
 * referral sheet that only active users may use, and the data, rules and logout dialogs. Each test
 * prepares the backend, creates a user with the balance, points or vouchers it needs, and opens
 * the tab through abrirPerfil, which saves the session, launches the app and switches tabs.
 * Results are checked on screen and also in the backend's user record or in UserPreferences, which
 * esperar polls while the main looper runs.
 */
package com.fenteno.oficial.perfil

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.TestSupport
import com.fenteno.oficial.datastore.UserPreferences
import com.fenteno.oficial.esperarTexto
import java.io.File
import java.time.LocalDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class PerfilTest {
    // Runs the screens' coroutines on the main thread, as on a device (see ShellTest)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * A getter, so each read builds a new UserPreferences over the test context.
     */
    private val prefs get() = UserPreferences(TestSupport.context)

    /** Waits for [condicao], letting the main looper run between checks. */
    private fun esperar(condicao: suspend () -> Boolean) =
        compose.waitUntil(10_000) { compose.waitForIdle(); runBlocking { condicao() } }

    /**
     * Fires the click action on the first node with this text, which works where the same text
     * appears more than once, such as a tab label that also titles the screen. Because it calls
     * the semantics action directly, no touch has to land on the node.
     */
    private fun tocar(texto: String) =
        compose.onAllNodesWithText(texto).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    /** Starts logged in as [id] and opens the Perfil tab. */
    private fun abrirPerfil(id: Int) = TestSupport.run {
        // Stored before launch, so MainActivity opens on Home instead of Login.
        salvarSessao(id)
        abrirApp().also {
            compose.esperarTexto("Perfil")
            tocar("Perfil")
            // Waiting for a label that only Perfil shows confirms the switch is done. The scenario
            // is returned for the caller to use.
            compose.esperarTexto("Sacar via PIX")
        }
    }

    /** Opens the withdrawal sheet, types [centavos] and an "Outros" key, and confirms. */
    private fun pedirSaque(centavos: String) {
        tocar("Sacar via PIX")
        compose.esperarTexto("Solicitar Saque")
        // The sheet's editable fields in tree order: index 0 is the amount and index 1 is the PIX
        // key. Nodes are looked up each time an index is used, so campos[1] is resolved after
        // Outros is chosen.
        val campos = compose.onAllNodes(hasSetTextAction())
        // The amount is typed in centavos: "5000" is R$ 50,00 and "4999" is R$ 49,99.
        campos[0].performTextInput(centavos)
        tocar("Outros")
        campos[1].performTextInput("teste@pix.com")
        tocar("Confirmar Saque")
    }

    @Test
    fun cartaoMostraFinanceiroEResgateTrocaPontosPorVale() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario(saldo = 150.0, pontos = 120, vales = 1)
        abrirPerfil(id)
        compose.esperarTexto("Olá, Teste")
        compose.esperarTexto("150,00")
        compose.esperarTexto("Pontos: 120")
        compose.esperarTexto("Vale-bilhetes: 1")

        // The exchange takes 100 points: 120 drops to 20, and vouchers rise from 1 to 2.
        tocar("Resgatar vale")
        compose.esperarTexto("Vale bilhete resgatado com sucesso!")
        compose.esperarTexto("Vale-bilhetes: 2")
        compose.esperarTexto("Pontos: 20")
        // The new count must be stored by the backend too, not only shown on screen.
        assertEquals(2, backend.usuario(id)!!.vales)
    }

    @Test
    fun saquePedeFotoAntesEDebitaOSaldo() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario(saldo = 100.0)
        val cena = abrirPerfil(id)

        // With no photo on file, the withdrawal button asks for one before it opens the sheet.
        tocar("Sacar via PIX")
        compose.esperarTexto("Foto obrigatória")
        tocar("Escolher foto")
        // The system picker answers with an image file
        val foto = File(TestSupport.context.cacheDir, "escolhida.jpg")
        // Writes an 8×8 JPEG into the cache, so the picker's result points to a real image file.
        foto.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        cena.onActivity { a ->
            val sombra = shadowOf(a)
            // Answers the activity's pending request for a result with RESULT_OK and the file's
            // URI, as the system picker would.
            sombra.receiveResult(sombra.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(foto)))
        }
        // The upload counts as finished once its URL is saved in preferences, and the backend's
        // user must then hold a photo as well.
        esperar { prefs.fotoUrl.first() != null }
        assertEquals(true, backend.usuario(id)!!.foto != null)

        pedirSaque("5000")
        compose.esperarTexto("Saque solicitado!")
        compose.onNodeWithText("Confirmar Saque").assertDoesNotExist()
        // A balance of 100,00 minus a 50,00 withdrawal leaves 50,00.
        assertEquals(50.0, backend.usuario(id)!!.saldo, 0.001)
        assertEquals("teste@pix.com", backend.usuario(id)!!.chavePix)
        // The key type chosen in the sheet, Outros, is saved as OUTRO.
        assertEquals("OUTRO", runBlocking { prefs.getTipoChavePix() })
    }

    @Test
    fun saqueAbaixoDoMinimoNaoSaiEOBotaoTravaDuranteOPedido() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario(saldo = 100.0)
        // A photo is on file, so the withdrawal sheet opens at once
        runBlocking { prefs.salvarDados("token-$id", id, "Teste", "inativo", "/fotos/$id.jpg") }
        abrirPerfil(id)
        pedirSaque("4999")
        // 4999 centavos is one centavo below the minimum, so the request is refused and the
        // balance stays unchanged.
        compose.esperarTexto("O valor mínimo para saque é R$50,00.")
        assertEquals(100.0, backend.usuario(id)!!.saldo, 0.001)

        // Replaces the amount with exactly the minimum, R$ 50,00.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("5000")
        // While the stand-in holds the request, the button shows its spinner and takes no second tap
        synchronized(backend) {
            tocar("Confirmar Saque")
            // The spinner is an indeterminate progress node, found in the unmerged tree. Its
            // parent is the button, which must be disabled while the request is held.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate), useUnmergedTree = true)
                .onParent().assertIsNotEnabled()
        }
        // Leaving the synchronized block lets the request finish, and the balance then drops by
        // 50,00.
        compose.esperarTexto("Saque solicitado!")
        assertEquals(50.0, backend.usuario(id)!!.saldo, 0.001)
    }

    @Test
    fun indicacaoSoParaUsuarioAtivo() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario()
        abrirPerfil(id)
        tocar("Indicar amigos")
        // A user created with the default status is not active, so the sheet shows a warning
        // instead of the link.
        compose.esperarTexto("Você precisa estar ATIVO")
        tocar("Entendi")

        // The backend records are changed directly, and the next tap on Indicar amigos loads the
        // referral data again.
        backend.usuario(id)!!.status = "Ativo"
        val amigo = backend.usuario(backend.criarUsuario())!!
        // A friend referred by this user right now counts toward this week's referrals, so the
        // count should be 1.
        amigo.indicadoPor = id
        amigo.dataIndicacao = LocalDateTime.now()
        tocar("Indicar amigos")
        // The referral link ends with the user's token.
        compose.esperarTexto("indicar/" + backend.usuario(id)!!.token)
        compose.esperarTexto("Indicações nesta semana: 1")
    }

    @Test
    fun meusDadosRegulamentoESairLimpaSessao() {
        val backend = TestSupport.preparar()
        val id = backend.criarUsuario(cpf = "52998224725", nome = "Maria da Silva")
        abrirPerfil(id)
        tocar("Meus Dados")
        compose.esperarTexto("Maria da Silva")
        // The CPF is shown with dots and a dash, and the birth date as day/month/year.
        compose.esperarTexto("529.982.247-25")
        compose.esperarTexto("01/01/1990")
        tocar("Fechar")

        tocar("Regulamento")
        compose.esperarTexto("REGULAMENTO")
        tocar("Fechar")

        tocar("Sair da Conta")
        tocar("Sim, quero sair")
        // Logout returns to Login. The token is cleared from preferences off screen, so that step
        // is polled.
        compose.esperarTexto("Entrar")
        esperar { prefs.token.first() == null }
    }
}
