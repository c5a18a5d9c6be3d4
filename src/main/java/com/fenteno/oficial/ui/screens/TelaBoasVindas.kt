/*
 * Shows the welcome screen after a successful sign-up: a nickname greeting, a tilting mascot, a
 * success title, a looping confetti overlay and a jingle. The media player is created once,
 * started 300 ms after the screen enters together with the reveal flag, stopped by the Continue
 * button and released when the screen leaves composition. Two infinite transitions run the whole
 * time: one swaps the gradient colours and one rocks the mascot. The back button is swallowed, so
 * onContinue is the only way forward.
 */
package com.fenteno.oficial.ui.screens

import android.media.MediaPlayer
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.fenteno.oficial.R
import com.fenteno.oficial.ui.theme.GreenSecondary
import com.fenteno.oficial.viewmodel.UserViewModel
import kotlinx.coroutines.delay

@Composable
fun TelaBoasVindas(userViewModel: UserViewModel, onContinue: () -> Unit = {}) {
    // Pegando o apelido diretamente do ViewModel
    val apelido = userViewModel.apelido.value

    // Starts false so AnimatedVisibility has a hidden state to animate in from once the effect
    // flips it.
    var mostrarAnimacao by remember { mutableStateOf(false) }

    // Used only by the success title.
    val jingleFont = FontFamily(
        Font(R.font.souvenir)
    )

    val context = LocalContext.current

    // The empty handler consumes every back press, so the user cannot return to the sign-up form
    // from here.
    BackHandler(enabled = true) { }

    // Kept in remember so recompositions reuse the same player instead of creating a new one each
    // time, and released when the screen leaves composition.
    val mediaPlayer = remember {
        MediaPlayer.create(context, R.raw.jingle_mania)
    }
    // Keyed on Unit, so the release runs only when the screen leaves composition, not on
    // recomposition.
    DisposableEffect(Unit) {
        onDispose { mediaPlayer.release() }
    }

    // Keyed on Unit, so this runs once when the screen enters: after 300 ms it reveals the content
    // and confetti and starts the jingle at the same moment.
    LaunchedEffect(Unit) {
        delay(300)
        mostrarAnimacao = true
        mediaPlayer.start()
    }

    // Sets the same flag after the same delay as the effect above; writing true to a state that
    // already holds true does not cause another recomposition.
    LaunchedEffect(Unit) {
        delay(300)
        mostrarAnimacao = true
    }

    val backgroundColor = MaterialTheme.colorScheme.background

    // Transição para alternar cores suavemente
    val infiniteTransition = rememberInfiniteTransition(label = "bgTransition")

    // Cor rápida para reforçar 100% o aspecto de destaque
    val animationCycleMillis = 800

    // Top colour of the gradient; it runs opposite to bgColorEnd, so at 0 ms the top is green and
    // the bottom is the theme background, and at 800 ms they have swapped.
    val bgColorStart by infiniteTransition.animateColor(
        initialValue = GreenSecondary, // Cor de destaque
        targetValue = backgroundColor,    // Usa a cor original do tema
        animationSpec = infiniteRepeatable(
            animation = tween(animationCycleMillis),
            repeatMode = RepeatMode.Reverse
        ),
        label = "corInicio"
    )
    val bgColorEnd by infiniteTransition.animateColor(
        initialValue = backgroundColor,   // Usa a cor original do tema
        targetValue = GreenSecondary,  // Cor de destaque
        animationSpec = infiniteRepeatable(
            animation = tween(animationCycleMillis),
            repeatMode = RepeatMode.Reverse
        ),
        label = "corFim"
    )

    val transicaoMascote = rememberInfiniteTransition(label = "mascote")
    // Swings the mascot between -5 and 5 degrees, 1200 ms each way, for a 2400 ms full rock.
    val angle by transicaoMascote.animateFloat(
        initialValue = -5f,
        targetValue = 5f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200),
            repeatMode = RepeatMode.Reverse
        ), label = "angleAnim"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(bgColorStart, bgColorEnd))),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // The content starts half its own height below its final place and fades in over the
            // same 1000 ms. For example, a 400 px tall block starts 200 px lower.
            AnimatedVisibility(
                visible = mostrarAnimacao,
                enter = slideInVertically(
                    initialOffsetY = { fullHeight -> fullHeight / 2 }, // Sobe de baixo
                    animationSpec = tween(durationMillis = 1000) // Duração de 1s
                ) + fadeIn(
                    initialAlpha = 0f,
                    animationSpec = tween(durationMillis = 1000)
                )
            ) {
                // O Column envolve o conteúdo que deve aparecer de baixo para cima
                Column(
                    modifier = Modifier, // Sem alignment interno aqui
                    horizontalAlignment = Alignment.CenterHorizontally, // Alinha a imagem e textos ao centro
                    verticalArrangement = Arrangement.Top // Começa de cima para baixo
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.mascote),
                        contentDescription = "Mascote",
                        modifier = Modifier
                            .size(250.dp)
                            .graphicsLayer { rotationZ = angle },
                        contentScale = ContentScale.Fit
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = "CADASTRO REALIZADO COM SUCESSO!",
                        fontSize = 25.sp,
                        color = MaterialTheme.colorScheme.primary,
                        textAlign = TextAlign.Center,
                        fontFamily = jingleFont,
                        modifier = Modifier.fillMaxWidth()
                    )

                    Text(
                        text = "Seja bem-vindo, $apelido!",
                        fontSize = 22.sp,
                        color = MaterialTheme.colorScheme.onBackground,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .fillMaxWidth()
                    )
                }
            }

            // This adds to the 20 dp spacedBy gaps, so once the content shows, the button sits 20
            // + 40 + 20 = 80 dp below it.
            Spacer(modifier = Modifier.height(40.dp))

            // Botão Continuar
            Button(
                onClick = {
                    // Stopped here; the dispose hook above releases it
                    if (mediaPlayer.isPlaying) {
                        // Guarded because the jingle may have already finished; the player itself
                        // is released only by the dispose hook.
                        mediaPlayer.stop()
                    }
                    onContinue()
                },
                modifier = Modifier.fillMaxWidth(0.8f),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("CONTINUAR", fontWeight = FontWeight.Bold, fontSize = 16.sp)
            }
        }
        // Drawn after the Column inside the Box, so the full-size confetti layer sits on top of
        // the text and the button.
        if (mostrarAnimacao) {
            ConfeteAnimado()
        }
    }
}

/**
 * Loads confetti.json from the app's assets and loops it forever; the composition is null while
 * loading, and playback starts once it arrives.
 */
@Composable
fun ConfeteAnimado() {
    val composition by rememberLottieComposition(LottieCompositionSpec.Asset("confetti.json"))
    val progress by animateLottieCompositionAsState(
        composition = composition,
        iterations = LottieConstants.IterateForever
    )

    LottieAnimation(
        composition = composition,
        progress = { progress },
        modifier = Modifier.fillMaxSize()
    )
}
