/*
 * Draws the app's bottom navigation strip and sends taps on its tabs to a NavHostController.
 * BottomBar builds a fixed list of five entries and reads the current route from the back stack as
 * Compose state, so the bar recomposes after each navigation. It passes every entry except the
 * middle one to BounceIconButton, along with a selected flag and a navigation lambda.
 * BounceIconButton holds its own scale animation and click flag. A tap starts the bounce and calls
 * the lambda at once, while the selected flag sets icon opacity and label color.
 */
package com.fenteno.oficial.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.fenteno.oficial.R
import com.fenteno.oficial.ui.navigation.Screen
import com.fenteno.oficial.ui.theme.GreenPrimary

@Composable
fun BottomBar(navController: NavHostController) {
    // The middle entry has icon id 0 and an empty route, and it is recognised only by its label
    // "MARCAR". It is drawn as an empty weighted slot, so painterResource never receives the 0 id;
    // changing that label would turn it into a button with an invalid icon.
    val items = listOf(
        BottomNavItem("Home", R.drawable.ic_home, Screen.Home.route),
        BottomNavItem("Bilhetes", R.drawable.ic_tickets, Screen.Bilhetes.route),
        BottomNavItem("MARCAR", 0, ""), // Nenhum ícone
        BottomNavItem("Resultado", R.drawable.ic_result, Screen.Resultados.route),
        BottomNavItem("Perfil", R.drawable.ico_perfil_mania, Screen.Perfil.route)
    )

    // This is null while the back stack has no entry. No tab route equals null, so no tab shows as
    // selected and a tap on any tab navigates.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

    val borderColor = Color(0xFFCDFF00)
    val backgroundColor = Color(0xFF3D4400).copy(alpha = 0.85f)
    val shape = RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp)

    // Clipping comes before the border, so the translucent background is cut to the rounded top
    // corners and the border is drawn along the same shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .clip(shape)
            .border(2.dp, borderColor, shape)
    ) {
        // FUNDO COM FILTRO ESCURO
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(backgroundColor)
        )

        // CONTEÚDO
        Row(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Every slot, including the middle gap, gets weight 1f, so all five columns share the
            // width equally and the gap stays as wide as a tab.
            items.forEach { item ->
                val isMiddle = item.label == "MARCAR"

                if (!isMiddle) {
                    val selected = currentRoute == item.route
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        BounceIconButton(
                            icon = item.iconRes,
                            label = item.label,
                            selected = selected
                        ) {
                            // Tapping the tab that is already shown would push a second copy of
                            // the same destination onto the back stack. Tabs replace each other
                            // above Home, so Back from a tab returns to Home and then leaves.
                            if (currentRoute != item.route) {
                                navController.navigate(item.route) {
                                    // Without inclusive, Home stays on the stack and everything
                                    // above it is removed before the tab is pushed.
                                    // launchSingleTop stops a duplicate when the target is already
                                    // on top, as when Home is chosen from a tab.
                                    popUpTo(Screen.Home.route)
                                    launchSingleTop = true
                                }
                            }
                        }
                    }
                } else {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
fun BounceIconButton(icon: Int, label: String, selected: Boolean, onClick: () -> Unit) {
    // The Animatable is remembered per button, so each tab bounces on its own and keeps its scale
    // across recompositions.
    val scale = remember { Animatable(1f) }
    var isClicked by remember { mutableStateOf(false) }

    // The effect is keyed on isClicked. A tap during a bounce sets the flag to true when it is
    // already true, so the key does not change and no second bounce starts. Resetting the flag to
    // false restarts the effect, which then does nothing.
    LaunchedEffect(isClicked) {
        if (isClicked) {
            // The scale goes 1 → 0.9 → 1.1 → 1 over 80 + 100 + 120 = 300 ms.
            scale.animateTo(0.9f, tween(80))
            scale.animateTo(1.1f, tween(100))
            scale.animateTo(1f, tween(120))
            isClicked = false
        }
    }
    val interactionSource = remember { MutableInteractionSource() }
    // Passing indication = null removes the ripple, so the bounce is the only touch feedback.
    Column(
        modifier = Modifier
            .clickable(interactionSource = interactionSource, indication = null) {
                isClicked = true
                onClick()
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The scale is applied through graphicsLayer, so only the drawing grows or shrinks. The
        // layout stays 40dp, and the label below does not shift during the bounce.
        Image(
            painter = painterResource(id = icon),
            contentDescription = label,
            modifier = Modifier
                .graphicsLayer(scaleX = scale.value, scaleY = scale.value)
                .size(40.dp),
            alpha = if (selected) 1f else 0.5f
        )
        Text(
            text = label,
            color = if (selected) GreenPrimary else Color.Gray,
            fontSize = 13.sp
        )
    }
}
