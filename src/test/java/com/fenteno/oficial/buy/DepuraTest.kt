package com.fenteno.oficial.buy

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.model.BilheteUi
import com.fenteno.oficial.ui.screens.DialogEscolherBilhete
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class DepuraTest {
    @get:Rule val compose = createComposeRule()
    @Test fun depura() {
        compose.setContent {
            DialogEscolherBilhete({}, listOf(BilheteUi("3", listOf(1), listOf(2))), mutableStateListOf(), {}, mutableStateOf(false))
        }
        println("DBG A")
        compose.onNodeWithText("Número do bilhete").performTextInput("3")
        println("DBG B")
    }
}
