/*
 * Launches MainActivity under Robolectric with no saved session and records what the first screen
 * shows, both as printed texts and as a PNG of the window.
 */
package com.fenteno.oficial

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the stand-in backend on 127.0.0.1, MainActivity under Robolectric as
 * a new user opens it; prints the texts of the first screen and saves target/screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = TestSupport.preparar()
        println("Stand-in backend at ${backend.baseUrl}")
        val cena = TestSupport.abrirApp()
        val comTexto = hasText("", substring = true)
        // The startup screen has only a spinner, so the first text node means it has already
        // navigated, here to Login. The wait fails after 15 s.
        compose.waitUntil(15_000) { compose.onAllNodes(comTexto).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        println("Texts on screen:")
        // The unmerged tree lists each text separately, including texts merged into buttons.
        compose.onAllNodes(comTexto, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
        }
        val file = File("target/screen.png")
        // onActivity runs on the main thread, and NATIVE graphics mode makes draw produce real
        // pixels.
        cena.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The target folder must already exist relative to the working directory, or
            // outputStream throws. Quality 100 is ignored for PNG.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${file.absolutePath}")
    }
}
