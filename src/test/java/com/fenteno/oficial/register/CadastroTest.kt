/*
 * Tests sign-up from Login's Criar conta through the personal data, contact, address and password
 * steps, up to the welcome screen and Home. It also checks what the backend stored and what
 * UserPreferences keeps. dadosPessoais and contato fill the first two steps; the full-flow test
 * shares them with the tests that stop early at a CPF already in use, an unknown CEP or an
 * underage birth date. The @Before hook makes Robolectric's MediaPlayer report a one-second clip
 * and keeps the player that gets created, so the test can check that the welcome jingle stops and
 * its player is released.
 */
package com.fenteno.oficial.register

import android.media.MediaPlayer
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.TestSupport
import com.fenteno.oficial.datastore.UserPreferences
import com.fenteno.oficial.esperarTexto
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** Sign-up in four steps, from Login's "Criar conta" to Home, against the stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class CadastroTest {
    // Runs the screens' coroutines on the main thread, as on a device (see ShellTest)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    // The welcome screen plays its jingle; Robolectric's player needs to know the clip's length.
    private var tocadorCriado: MediaPlayer? = null

    /**
     * MediaInfo(1000, 0) gives every source a duration of 1000 ms and no preparation delay.
     */
    @Before fun jingle() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Keeps the most recently created player, which the full-flow test reads on the welcome
        // screen.
        ShadowMediaPlayer.setCreateListener { player, _ -> tocadorCriado = player }
    }

    private fun escrever(campo: String, texto: String) = compose.onNodeWithText(campo).performTextInput(texto)
    private fun clicar(texto: String) = compose.onNodeWithText(texto).performClick()

    private fun dadosPessoais(nascimento: String) {
        compose.esperarTexto("Criar conta")
        clicar("Criar conta")
        compose.esperarTexto("Nome Completo")
        escrever("Nome Completo", "Maria Souza Lima")
        escrever("Apelido", "Maria")
        // The date is typed as text in dd/MM/yyyy form.
        escrever("Data de Nascimento", nascimento)
        clicar("Sexo")
        clicar("Feminino")
        clicar("Avançar")
        // Avançar stays on this step when validation fails, so each caller checks which step is
        // showing.
        compose.waitForIdle()
    }

    private fun contato(cpf: String) {
        compose.esperarTexto("WhatsApp")
        escrever("CPF", cpf)
        escrever("WhatsApp", "11912345678")
        // There is no Avançar here: the CPF is checked once the fields are filled, and the caller
        // decides whether to go on.
        compose.waitForIdle()
    }

    @Test fun cadastroCompletoSalvaSessaoEAbreHome() {
        val backend = TestSupport.preparar()
        TestSupport.abrirApp().use {
            dadosPessoais("01/01/1990")
            contato("52998224725")
            clicar("Avançar")
            compose.esperarTexto("CEP")
            escrever("CEP", "01310100")
            // The neighbourhood filled in from the CEP shows the lookup finished before the test
            // moves on.
            compose.esperarTexto("Bela Vista")
            clicar("Avançar")
            compose.esperarTexto("Confirmar Senha")
            escrever("Senha", "segredo1")
            escrever("Confirmar Senha", "segredo1")
            clicar("Finalizar Cadastro")
            compose.esperarTexto("Seja bem-vindo, Maria!")
            // The jingle ends before CONTINUAR, and its player is released all the same
            val tocador = tocadorCriado!!
            // Moves the main looper 2 s ahead, past the 1 s clip, so playback has reached its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertFalse(tocador.isPlaying)
            clicar("CONTINUAR")
            compose.esperarTexto("MARCAR")
            // END is the state after release(), so reaching it shows that leaving the welcome
            // screen released the player.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(tocador).state)

            val u = backend.usuarioPorCpf("52998224725")!!
            // The date typed as day/month/year is stored as year-month-day, and the street, city
            // and state come from the CEP lookup.
            assertEquals(listOf("1990-01-01", "Feminino", "11912345678", "Paulista", "São Paulo", "SP", "segredo1"),
                listOf(u.dataNascimento, u.sexo, u.whatsapp, u.rua, u.cidade, u.uf, u.senha))
            val prefs = UserPreferences(TestSupport.context)
            // The session saved after sign-up holds the new user's id and access token.
            assertEquals(u.id, runBlocking { prefs.usuarioId.first() })
            assertEquals(u.accessToken, runBlocking { prefs.token.first() })
        }
    }

    @Test fun cpfJaCadastradoERecusadoNaEtapaDoContato() {
        val backend = TestSupport.preparar()
        // Only the CPF matches the new entry; the WhatsApp number is different.
        backend.criarUsuario(cpf = "52998224725", whatsapp = "11900000000")
        TestSupport.abrirApp().use {
            dadosPessoais("01/01/1990")
            contato("52998224725")
            compose.esperarTexto("Oops, CPF já cadastrado!")
            clicar("Avançar")
            compose.waitForIdle()
            // Avançar does nothing while the CPF is refused, so the address step never appears.
            compose.onNodeWithText("CEP").assertDoesNotExist()
        }
    }

    @Test fun cepDesconhecidoMostraErro() {
        TestSupport.preparar()
        TestSupport.abrirApp().use {
            dadosPessoais("01/01/1990")
            contato("52998224725")
            clicar("Avançar")
            compose.esperarTexto("CEP")
            // A CEP the lookup does not find.
            escrever("CEP", "99999999")
            compose.esperarTexto("CEP inválido.")
        }
    }

    @Test fun menorDeIdadeNaoPassaDaPrimeiraEtapa() {
        TestSupport.preparar()
        // One day short of 18 years: the birth date is today's date 18 years ago plus one day, so
        // the user turns 18 tomorrow.
        val nascimento = LocalDate.now().minusYears(18).plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        TestSupport.abrirApp().use {
            dadosPessoais(nascimento)
            compose.esperarTexto("Você deve ter 18 anos ou mais para se cadastrar.")
            // The contact step, which asks for the CPF, is never reached.
            compose.onNodeWithText("CPF").assertDoesNotExist()
        }
    }
}
