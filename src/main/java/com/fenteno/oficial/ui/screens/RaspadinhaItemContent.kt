/*
 * Draws one Raspadinha from a list as a card that fades and slides in when it first enters
 * composition, and sends taps to a screen chosen by the item's state. The item is looked up by
 * index on each call, animated inside the supplied column scope, and given a remembered click
 * handler that uses the shared NavController.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.fenteno.oficial.model.Raspadinha
import com.fenteno.oficial.ui.components.CardRaspadinha
import com.fenteno.oficial.ui.navigation.Screen

class RaspadinhaItemContent(
    private val items: List<Raspadinha>,
    private val column: ColumnScope,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val raspadinha = items[index]
        // Starts false so the first frame is hidden; the effect below sets it once, which starts
        // the enter animation.
        val isVisible = remember { mutableStateOf(false) }
        LaunchedEffect(Unit) { isVisible.value = true }
        column.AnimatedVisibility(
            visible = isVisible.value,
            enter = fadeIn() + slideInVertically(initialOffsetY = { it / 4 })
        ) {
            val onClick = remember(raspadinha, navController) {
                {
                    // Used cards open the view screen; all others open the scratch route with the
                    // id put into its placeholder.
                    if (raspadinha.utilizada) {
                        navController.navigate(Screen.VisualizarRaspadinha.createRoute(raspadinha.id))
                    } else {
                        navController.navigate(
                            Screen.RasparRaspadinha.route.replace(
                                "{raspadinhaId}",
                                raspadinha.id.toString()
                            )
                        )
                    }
                }
            }
            CardRaspadinha(raspadinha, onClick)
        }
    }

}
