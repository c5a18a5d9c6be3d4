/*
 * Wraps a screen's content in a full-size Box with three layers: the content, a raised round
 * button that navigates to the Marcar route, and a bottom column holding the connection banners
 * and the BottomBar. The current back stack route decides whether the button and its label are
 * drawn as selected. On entering composition it hands a ConnectivityObserver and a PingObserver to
 * the UserViewModel. It then reads connectionStatus and pingStatus back as state to choose a red
 * offline banner or a yellow weak-connection banner. The button's zIndex of 2 draws it above the
 * bottom column, which keeps the default of 0.
 */
package com.fenteno.oficial.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

import com.fenteno.oficial.R
import com.fenteno.oficial.ui.navigation.Screen
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.utils.ConnectionStatus
import com.fenteno.oficial.utils.ConnectivityObserver
import com.fenteno.oficial.utils.PingObserver
import com.fenteno.oficial.viewmodel.UserViewModel

@Composable
fun TelaComBottomBar(
    navController: NavHostController,
    userViewModel: UserViewModel,
    content: @Composable () -> Unit
) {
    // Pega a rota atual para estilizar botões
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Null before any destination is on the back stack, so isMarcarSelected is then false.
    val currentRoute = backStackEntry?.destination?.route

    val isMarcarSelected = currentRoute == Screen.Marcar.route


    val context = LocalContext.current
    // remember keeps one observer instance across recompositions instead of building a new one on
    // every recomposition.
    val connectivityObserver = remember { ConnectivityObserver(context) }
    val pingObserver = remember { PingObserver() }

    // Keyed on Unit, so both calls are made once when this wrapper enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        userViewModel.observarConexao(connectivityObserver)
        userViewModel.observarPing(pingObserver)
    }

    Box(modifier = Modifier.fillMaxSize()) {

        // Conteúdo principal (telas)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(0f),
            verticalArrangement = Arrangement.Top
        ) {
            // weight(1f) gives the content all of the Column's height; the button and bottom
            // column are overlaid on top of it, not placed beside it.
            Box(modifier = Modifier.weight(1f)) {
                content()
            }
        }

        // BOTÃO CENTRAL MARCAR + TEXTO
Box(
    modifier = Modifier
        .align(Alignment.BottomCenter)
        .offset(y = (-50).dp)
        .zIndex(2f)
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val interactionMarcar = remember { MutableInteractionSource() }
        val scaleMarcar = remember { Animatable(1f) }
        val isClicked = remember { mutableStateOf(false) }

        // Animação
        LaunchedEffect(isClicked.value) {
            if (isClicked.value) {
                scaleMarcar.animateTo(0.9f, tween(80))
                scaleMarcar.animateTo(1.1f, tween(100))
                scaleMarcar.animateTo(1f, tween(120))
                isClicked.value = false
            }
        }

        // graphicsLayer scales only the drawing, so the pulse never changes the 70 dp layout size.
        // Alpha is 0.5 while another route is current.
        Image(
            painter = painterResource(id = R.drawable.ic_check_bola),
            contentDescription = "Marcar Bolas",
            modifier = Modifier
                .graphicsLayer(
                    scaleX = scaleMarcar.value,
                    scaleY = scaleMarcar.value
                )
                .size(70.dp)
                .alpha(if (isMarcarSelected) 1f else 0.5f)
                .clickable(
                    interactionSource = interactionMarcar,
                    indication = null
                ) {
                    isClicked.value = true
                    // popUpTo without inclusive clears destinations above Home but keeps Home.
                    // launchSingleTop stops a second Marcar entry when Marcar is already on top.
                    navController.navigate(Screen.Marcar.route) {
                        popUpTo(Screen.Home.route)
                        launchSingleTop = true
                    }
                }
        )

        Text(
            text = "MARCAR",
            color = if (isMarcarSelected) GreenPrimary else Color.White.copy(alpha = 0.7f),
            fontSize = 13.sp
        )
    }
}




        // Banners e BottomBar
        Column(
            modifier = Modifier.align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top
        ) {

            val status by userViewModel.connectionStatus.collectAsState()

            // Only Unavailable shows the red banner; any other status hides it.
            if (status == ConnectionStatus.Unavailable) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .background(Color(0xFFFF001B))
                        .zIndex(3f)
                ) {
                    Text(
                        "Sem conexão com a internet",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Yellow,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // BANNER DE PING
            val pingOk = userViewModel.pingStatus.collectAsState().value

            // The flag starts false and follows pingOk only after the effect below runs, so the
            // banner appears one frame after a failed ping is reported.
            var mostrarBannerPing by remember { mutableStateOf(false) }

            LaunchedEffect(pingOk) {
                mostrarBannerPing = !pingOk      // aparece se NÃO funcionou
            }

            // The weak-connection banner needs status Available, so when the device is offline
            // only the red banner shows, never both.
            if (mostrarBannerPing && status == ConnectionStatus.Available) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(55.dp)
                        .background(Color(0xFFFFE500)) // amarelo
                        .zIndex(2f)
                ) {
                    Text(
                        "INTERNET FRACA! \n O app não vai funcionar bem!",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color(0xFF9E0000),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // BOTTOM BAR
            Spacer(modifier = Modifier.height(17.dp))
            // This zIndex orders the Box only among its siblings in this Column, not against the
            // content or the central button.
            Box(
                modifier = Modifier
                    .zIndex(1f)
                    .background(Color.Transparent)
            ) {
                BottomBar(navController)
            }
        }
    }
}
