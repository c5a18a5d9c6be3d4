/*
 * Drives MainActivity through Robolectric and Compose to check the Home screen: the current
 * edition's number and draw time, the closed-sales card, how the buy button handles a tap, and the
 * forced-update dialog. Each test runs in the same order: TestSupport.preparar sets up the
 * backend, salvarSessao stores a logged-in user, backend state is adjusted, and only then abrirApp
 * launches the activity, whose scenario use closes at the end. Presence is awaited with
 * esperarTexto, while absence is checked at once with semTexto.
 */
package com.fenteno.oficial.home

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.TestSupport
import com.fenteno.oficial.esperarTexto
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home: current edition, sales-closed card and the forced update, from MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class HomeTest {
    // Runs the screens' coroutines on the main thread, as on a device (see ShellTest)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * True when no node contains texto as a substring. It checks once without waiting, so it only
     * means something after another step has waited for the same render.
     */
    private fun semTexto(texto: String) =
        compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isEmpty()

    @Test fun homeMostraEdicaoESorteioECompraAbreComprarBilhetes() {
        val backend = TestSupport.preparar()
        TestSupport.salvarSessao(backend.criarUsuario())
        val edicao = backend.edicaoAtual
        // Formats the ISO dataFim the way the card shows it: day/month/year, then 'às', then
        // 24-hour time, so the exact label can be matched.
        val sorteio = LocalDateTime.parse(edicao.dataFim).format(DateTimeFormatter.ofPattern("dd/MM/yyyy 'às' HH:mm"))
        TestSupport.abrirApp().use {
            compose.esperarTexto("EDIÇÃO ${edicao.numero}")
            compose.onNodeWithText("Sorteio em $sorteio").assertExists()
            // The closed-sales card must not appear while the edition is still open.
            assertTrue(semTexto("Vendas encerradas"))
            compose.onNodeWithText("COMPRAR BILHETE").performClick()
            // The ticket screen opens with nothing selected, so this text proves the tap
            // navigated.
            compose.esperarTexto("Selecionados: 0")
        }
    }

    @Test fun toqueQueSaiDoBotaoNaoAbreACompra() {
        val backend = TestSupport.preparar()
        TestSupport.salvarSessao(backend.criarUsuario())
        TestSupport.abrirApp().use {
            compose.esperarTexto("COMPRAR BILHETE")
            // Presses at the button's centre, drags 600 px down, well outside its bounds, and
            // lifts there, so the release happens off the button.
            compose.onNodeWithText("COMPRAR BILHETE").performTouchInput { down(center); moveBy(Offset(0f, 600f)); up() }
            compose.waitForIdle()
            // Nothing from the ticket screen appeared, and Home's button is still in place.
            assertTrue(semTexto("Selecionados"))
            compose.onNodeWithText("COMPRAR BILHETE").assertExists()
        }
    }

    @Test fun vendasEncerradasComSorteioPorVirMostraCartaoFechado() {
        val backend = TestSupport.preparar()
        TestSupport.salvarSessao(backend.criarUsuario())
        // Set before launch, so Home's first load already sees sales closed.
        backend.encerrarVendas()
        TestSupport.abrirApp().use {
            compose.esperarTexto("Vendas encerradas!")
            // With sales closed and the draw still ahead, the card takes the place of both the buy
            // button and the edition header.
            assertTrue(semTexto("COMPRAR BILHETE"))
            assertTrue(semTexto("EDIÇÃO ${backend.edicaoAtual.numero}"))
        }
    }

    @Test fun atualizacaoForcadaPedePermissaoOuBaixaOApk() {
        val backend = TestSupport.preparar()
        TestSupport.salvarSessao(backend.criarUsuario())
        // Version 2, named "2.0" and marked as forced, makes the update dialog appear at launch.
        backend.definirVersao(2, "2.0", forcar = true)
        val app = TestSupport.context as Application
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Collects the URI of every row in DownloadManager's table. generateSequence stops at the
        // first null, which comes when moveToNext returns false.
        fun baixados() = downloads.query(DownloadManager.Query()).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)) else null }.toList()
        }

        // Installs not allowed: the permission screen opens and nothing is downloaded
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        TestSupport.abrirApp().use {
            compose.esperarTexto("Atualização Disponível")
            compose.onNodeWithText("Atualizar agora").performClick()
            compose.waitForIdle()
            // The dialog closes even though nothing is downloaded.
            assertTrue(semTexto("Atualização Disponível"))
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
            // The settings screen is addressed to this app's package, so the user can grant
            // install permission for it.
            assertEquals("package:com.fenteno.oficial", intent.dataString)
            assertEquals(emptyList<String>(), baixados())
        }

        // Installs allowed: the stand-in's APK is enqueued
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // A second launch in the same test shows the dialog again, because the forced version is
        // still set on the backend.
        TestSupport.abrirApp().use {
            compose.esperarTexto("Atualização Disponível")
            compose.onNodeWithText("Atualizar agora").performClick()
            compose.waitForIdle()
            // Exactly one download is queued, and its URI is the backend's baseUrl plus an APK
            // path built from the version name "2.0".
            assertEquals(listOf(backend.baseUrl + "apk/fenteno-2.0.apk"), baixados())
        }
    }
}
