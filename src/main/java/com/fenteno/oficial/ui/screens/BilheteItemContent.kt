/*
 * Renders one ticket of a list as a card that fades in and slides up when its item is first
 * composed. Each call takes the ticket at the given index and keeps a remembered visibility flag
 * that starts false and is set true by a launched effect. It then shows the card through
 * AnimatedVisibility within the stored ColumnScope.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.fenteno.oficial.model.BilheteUi

class BilheteItemContent(
    private val items: List<BilheteUi>,
    private val columnScope: ColumnScope
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val bilhete = items[index]
        var visible by remember { mutableStateOf(false) }

        // Inicia a animação assim que o item é composto pela primeira vez
        LaunchedEffect(Unit) {
            visible = true
        }

        // The slide starts a quarter of the card height below, so a 200 px card begins 50 px down.
        val enterTransition = fadeIn(initialAlpha = 0f) + slideInVertically(
            initialOffsetY = { fullHeight -> fullHeight / 4 }
        )

        with(columnScope) {
            AnimatedVisibility(
                visible = visible,
                enter = enterTransition
            ) {
                BilheteCompactoCard(
                    bilhete = bilhete,
                    modifier = Modifier.fillMaxWidth(0.95f)
                )
            }
        }
    }
}
