/*
 * Unit tests for the helpers behind sign-up and the ticket screens: CPF check digits, input masks
 * and date conversions, the age-of-majority check, the retry wrapper run inside runBlocking, and
 * the mappers from ticket models to their UI form. Each test calls a helper with fixed inputs and
 * asserts the exact output, so each assertion also shows an edge case of that helper.
 */
package com.fenteno.oficial.utils

import com.fenteno.oficial.model.Bilhete
import com.fenteno.oficial.model.BilheteResponse
import com.fenteno.oficial.model.toBilheteUi
import com.fenteno.oficial.ui.utils.ehMaiorDeIdade
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that sign-up, the home card and the ticket lists rest on. */
class RegrasTest {

    @Test fun validarCPF() {
        assertTrue(validarCPF("529.982.247-25"))
        assertTrue(validarCPF("22233344405")) // first check digit from remainder 10
        // Same digits as the first case, but the last check digit is 4 instead of 5, so only the
        // check-digit arithmetic can reject it.
        assertFalse(validarCPF("52998224724"))
        // Every digit is equal, yet the weighted sums give 540 % 11 = 1 and 650 % 11 = 1, so both
        // check digits match and the rejection must come from a separate repeated-digit rule.
        assertFalse(validarCPF("11111111111"))
        // Only ten digits, one short of a CPF.
        assertFalse(validarCPF("5299822472"))
    }

    @Test fun mascarasEDatas() {
        assertEquals("15", formatarCampo("15", CampoFormato.DATA))
        // Two digits stay as typed while four become 15/03, so the mask inserts a slash only once
        // the digits reach it.
        assertEquals("15/03", formatarCampo("1503", CampoFormato.DATA))
        // Typed slashes are ignored and extra digits are dropped, so the ninth digit of
        // 15/03/19901 is cut.
        assertEquals("15/03/1990", formatarCampo("15/03/19901", CampoFormato.DATA))
        assertEquals("01310-100", formatarCampo("01310100", CampoFormato.CEP))
        // UF keeps only letters, upper-cased, so the 1 in s1p is removed.
        assertEquals("SP", formatarCampo("s1p", CampoFormato.UF))
        assertEquals("1990-03-15", converterDataParaISO("15/03/1990"))
        // A date without a year comes back unchanged instead of converted.
        assertEquals("15/03", converterDataParaISO("15/03"))
        assertEquals("15/03/2025 às 20:00", formatarData("2025-03-15T20:00:00"))
        // Text that does not parse as a date-time is returned as it was.
        assertEquals("amanhã", formatarData("amanhã"))
    }

    @Test fun maiorDeIdadeNoLimite() {
        val formato = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        val limite = LocalDate.now().minusYears(18)
        // Born exactly 18 years before today counts as adult and one day later does not, so the
        // boundary day is inclusive.
        assertTrue(ehMaiorDeIdade(limite.format(formato)))
        assertFalse(ehMaiorDeIdade(limite.plusDays(1).format(formato)))
        assertFalse(ehMaiorDeIdade("15/03"))
    }

    @Test fun tryCallComRetryContaTentativasEAvisaSoNoFim() = runBlocking {
        var chamadas = 0
        val erros = mutableListOf<String>()
        // The block returns null on every call, which counts as a failure: 3 calls are made and
        // only one message is reported, at the end.
        val nada = tryCallComRetry<String>(3, 1000, 0, { erros += it }) { chamadas++; null }
        assertNull(nada)
        assertEquals(3, chamadas)
        assertEquals(listOf("Erro de conexão após 3 tentativas."), erros)

        chamadas = 0
        // Here the first call throws and the second returns ok, so the calls stop at 2.
        val ok = tryCallComRetry(3, 1000, 0, { erros += it }) { if (++chamadas < 2) error("falha") else "ok" }
        assertEquals("ok", ok)
        assertEquals(2, chamadas)
        // The list still holds only the message from the first run, because a retry that later
        // succeeds reports nothing.
        assertEquals(1, erros.size)
    }

    @Test fun mapeadoresDeBilhete() {
        // Chance strings are split on commas with spaces trimmed and leading zeros dropped (08
        // becomes 8), and their order is kept.
        val ui = Bilhete(1, 7, "23, 50,11", "12,08", 1, false, null).toBilheteUi()
        assertEquals("7", ui.numero)
        assertEquals(listOf(23, 50, 11), ui.chance1)
        assertEquals(listOf(12, 8), ui.chance2)
        val resposta = BilheteResponse(42, "1,2,3", "4,05").toBilheteUi()
        assertEquals(listOf(1, 2, 3), resposta.chance1)
        assertEquals(listOf(4, 5), resposta.chance2)
    }
}
