/*
 * Shows a scratch card with nine prize strings from the API in a 3x3 grid of scratchable tiles.
 * Outside view mode, loading the card also uses it up; in view mode an already used card is loaded
 * instead. Each PeliculaRaspadinha tile reports its normalized prize once, on its first drag,
 * through two callbacks, and the screen counts identical prizes from those reports. After a
 * one-second pause it shows either the win screen (three matches) or the no-prize dialog (all nine
 * revealed). Back is blocked until loading fails or nine prizes are revealed, and one scratch
 * MediaPlayer is shared by all tiles and released when the screen leaves composition.
 */
package com.fenteno.oficial.ui.screens

import android.media.MediaPlayer
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.fenteno.oficial.R
import com.fenteno.oficial.network.RetrofitInstance
import com.fenteno.oficial.ui.components.ProgressoTrevos
import com.fenteno.oficial.ui.navigation.Screen
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.viewmodel.UserViewModel
import kotlinx.coroutines.delay

/**
 * In view mode the tiles start uncovered and ignore drags, so premiosRaspados stays empty,
 * quantidadeAcertos stays 0 and neither result dialog can open.
 */
@Composable
fun RasparRaspadinhaScreen(
    raspadinhaId: Int,
    navController: NavController,
    userViewModel: UserViewModel,
    modoVisualizacao: Boolean = false
) {
    // Prize codes from the API, read by grid position as row * 3 + col; only indexes 0 to 8 are
    // shown.
    var quadrados by remember { mutableStateOf<List<String>>(emptyList()) }
    // One formatted prize per revealed tile, with duplicates kept on purpose because the win check
    // counts repeats.
    val premiosRaspados = remember { mutableStateListOf<String>() }
    val context = LocalContext.current
    var mostrarDialogoSemPremio by remember { mutableStateOf(false) }
    // Goes up in the same drag callback as premiosRaspados, so both reach 9 together; it is a key
    // of the result effect below.
    var contadorQuadradosRevelados by remember { mutableStateOf(0) }
    var podeVoltar by remember { mutableStateOf(false) }
    val mensagens = listOf(
        "Poxa, não foi desta vez! Continue tentando.",
        "Eita que você chegou perto, logo você vai ganhar!",
        "Desta vez não deu certo, mas logo você vai ganhar.",
        "Foi por pouco! Continue participando que a sua hora vai chegar.",
        "Sorte é questão de tempo. Continue acreditando!",
        "Sorte tem quem acredita nela, você vai ganhar!",
        "Essa passou perto, vem coisa boa por aí!",
        "Calma, calma, você vai vibrar com a gente na próxima!",
        "Tente novamente, desistir é para os fracos!",
        "Continue firme, a sorte te espera na próxima!"
    )
    // Remembered so the message picked at random stays the same across recompositions.
    val mensagemAleatoria = remember { mensagens.random() }
    // Created once and handed to every tile, so only one scratch sound plays at a time.
    val somRaspagem = remember {
        mutableStateOf(MediaPlayer.create(context, R.raw.som_raspagem))
    }
    // The empty body swallows Back while this is enabled; in view mode Back always works.
    BackHandler(enabled = !podeVoltar && !modoVisualizacao) {
    }
    // Keyed on Unit, so this runs once when the screen enters composition. Outside view mode the
    // card is used through usarRaspadinha, and the squares come back from that call. If the call
    // fails, quadrados stays empty, no squares are drawn and Back is allowed again.
    LaunchedEffect(Unit) {
        try {
            // Falls back to 0 when no user id is set; the id is sent only in the view-mode
            // request.
            val usuarioId = userViewModel.usuarioId.value ?: 0
            if (modoVisualizacao) {
                val resposta = RetrofitInstance.api.obterRaspadinhaUsada(raspadinhaId, usuarioId)
                quadrados = resposta.quadrados
            } else {
                val resultado = RetrofitInstance.api.usarRaspadinha(raspadinhaId)
                quadrados = resultado.quadrados
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Lets the user leave, since an empty grid can never reach nine reveals.
            podeVoltar = true
            Toast.makeText(
                context,
                if (modoVisualizacao) "Erro ao carregar raspadinha usada" else "Erro ao usar raspadinha",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    DisposableEffect(Unit) {
        // Frees the shared scratch player when the screen leaves composition.
        onDispose { somRaspagem.value.release() }
    }
    LaunchedEffect(premiosRaspados.size) {
        // Each tile adds at most one entry, so size 9 means every square in the grid has been
        // revealed.
        if (premiosRaspados.size >= 9) podeVoltar = true
    }
    // Example: ["R$10,00", "R$10,00", "Vale Bilhete"] counts to {R$10,00=2, Vale Bilhete=1}, so
    // quantidadeAcertos is 2.
    val contagemPremios = premiosRaspados.groupingBy { it }.eachCount()
    val quantidadeAcertos = contagemPremios.values.maxOrNull() ?: 0
    var mostrarDialogoPremio by remember { mutableStateOf(false) }
    var premioGanhador by remember { mutableStateOf("") }
    // Restarts whenever either key changes; a reveal during the one-second delay cancels the
    // pending run and starts the wait again.
    LaunchedEffect(quantidadeAcertos, contadorQuadradosRevelados) {
        // Matches exactly 3; the flag check stops later reveals from firing the win sound and
        // balance refresh again.
        if (quantidadeAcertos == 3 && !mostrarDialogoPremio) {
            delay(1000)
            mostrarDialogoPremio = true
            // Picks the prize whose count is 3, which is the highest count at this point.
            premioGanhador = contagemPremios.maxByOrNull { it.value }?.key ?: ""
            val somGanhou = MediaPlayer.create(context, R.raw.ganhou)
            // This player is not kept anywhere else, so it releases itself when playback ends.
            somGanhou.setOnCompletionListener { it.release() }
            somGanhou.start()
            // Only cash prizes, formatted with the "R$" prefix, refresh the balance; "Vale
            // Bilhete" does not.
            if (premioGanhador.startsWith("R$")) {
                userViewModel.atualizarSaldo()
            }
        } else {
            // A loss needs all nine tiles revealed and fewer than three matches, and it shows only
            // once.
            if (contadorQuadradosRevelados == 9 && quantidadeAcertos < 3 && !mostrarDialogoSemPremio) {
                delay(1000)
                mostrarDialogoSemPremio = true
            }
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0xFFF7FFB6), GreenPrimary)
                )
            )
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TopAppBar(
                title = {},
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            )
            Image(
                painter = painterResource(id = R.drawable.raspadinha),
                contentDescription = "Imagem Raspadinha",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(12.dp))
                for (row in 0 until 3) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        for (col in 0 until 3) {
                            // Example: row 1, col 2 gives index 5. The size check leaves gaps when
                            // fewer than nine codes arrive.
                            val index = row * 3 + col
                            if (index < quadrados.size) {
                                PeliculaRaspadinha(
                                    mediaPlayer = somRaspagem.value,
                                    premio = quadrados[index],
                                    onRevelado = { premioRaspado ->
                                        premiosRaspados.add(premioRaspado)
                                    },
                                    onContadorAtualizado = {
                                        contadorQuadradosRevelados += 1
                                    },
                                    modoVisualizacao = modoVisualizacao
                                )
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                // Receives the highest count of identical prizes revealed so far.
                ProgressoTrevos(quantidadeAcertos)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Pra você ser contemplado precisa acertar 03 prêmios iguais. Boa sorte!",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(modifier = Modifier.height(60.dp))
        }
        if (mostrarDialogoPremio) {
            // premioGanhador is already formatted, so most values fall through the else branch
            // unchanged.
            val premioFormatado = formatarPremio(premioGanhador)
            TelaPremiacaoRaspadinha(premioFormatado) {
                // Clears the back stack down to Home, keeping it. This way back from the list
                // does not return to this played card.
                navController.navigate(Screen.MinhasRaspadinhas.route) {
                    popUpTo(Screen.Home.route) { inclusive = false }
                    launchSingleTop = true
                }
            }
        }
    }
    if (mostrarDialogoSemPremio) {
        AlertDialog(
            onDismissRequest = {},
            title = {},
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Image(
                        painter = painterResource(id = R.drawable.coelho_triste),
                        contentDescription = "Lucky triste",
                        modifier = Modifier.size(120.dp)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = mensagemAleatoria,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    navController.navigate(Screen.MinhasRaspadinhas.route) {
                        popUpTo(Screen.Home.route) { inclusive = false }
                        launchSingleTop = true
                    }
                }) { Text("OK") }
            },
            shape = RoundedCornerShape(20.dp)
        )
    }
}

/**
 * One 95 dp tile: the prize text sits underneath a mascot image, and each drag erases circles from
 * that cover.
 */
@Composable
fun PeliculaRaspadinha(
    mediaPlayer: MediaPlayer,
    premio: String,
    onRevelado: (String) -> Unit,
    onContadorAtualizado: () -> Unit,
    modoVisualizacao: Boolean = false
) {
    val bitmap = ImageBitmap.imageResource(id = R.drawable.mascote_lucky_pelicula)
    // Each drag event appends a circle with a 30-pixel radius at the pointer; the canvas redraws
    // every stored circle on each frame.
    val paths = remember { mutableStateOf<List<Pair<Offset, Float>>>(emptyList()) }
    // Starts true in view mode, so the cover image is not drawn and the prize shows at once.
    val overlayRemovido = remember { mutableStateOf(modoVisualizacao) }
    val premioRevelado = remember { mutableStateOf(false) }
    val tamanhoQuadrado = 95.dp

    Box(
        modifier = Modifier
            .size(tamanhoQuadrado)
            .background(Color.White, shape = RoundedCornerShape(12.dp))
            .pointerInput(modoVisualizacao) {
                if (!modoVisualizacao) {
                    detectDragGestures(
                        onDragStart = {
                            if (!mediaPlayer.isPlaying) mediaPlayer.start()
                        },
                        onDragEnd = {
                            mediaPlayer.pause()
                        },
                        onDragCancel = {
                            mediaPlayer.pause()
                        }
                    ) { change, _ ->
                        paths.value = paths.value + (change.position to 30f)
                        change.consume()
                        // The prize counts as revealed on the first drag movement, however little
                        // is erased; the flag makes each tile report only once.
                        if (!premioRevelado.value) {
                            premioRevelado.value = true
                            // Normalizes the code so it matches the keys counted by the screen,
                            // for example "vale_bilhete" becomes "Vale Bilhete".
                            val premioFormatado = formatarPremioPadronizado(premio)
                            onRevelado(premioFormatado)
                            onContadorAtualizado()
                        }
                    }
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Display text only: "Vale\nBilhete" breaks across two lines, which maxLines = 2 allows,
        // while the counted value keeps a space.
        val textoPremio = when (premio) {
            "10" -> "R$10,00"
            "20" -> "R$20,00"
            "30" -> "R$30,00"
            "50" -> "R$50,00"
            "100" -> "R$100,00"
            "vale_bilhete" -> "Vale\nBilhete"
            else -> premio
        }
        Text(
            text = textoPremio,
            color = Color.Black,
            modifier = Modifier.padding(horizontal = 4.dp),
            maxLines = 2,
            style = MaterialTheme.typography.titleMedium
        )
        if (!overlayRemovido.value) {
            Canvas(modifier = Modifier.matchParentSize()) {
                // Separate layer so the Clear blend mode erases the overlay image
                drawContext.canvas.saveLayer(size.toRect(), Paint())
                // Stretches the cover image to the tile's pixel size before the erased circles are
                // cut out of it.
                drawImage(bitmap, dstSize = IntSize(size.width.toInt(), size.height.toInt()))
                paths.value.forEach { (offset, radius) ->
                    drawCircle(
                        color = Color.Transparent,
                        radius = radius,
                        center = offset,
                        blendMode = BlendMode.Clear
                    )
                }
                // Pops the layer from saveLayer, drawing the cover with its erased holes over the
                // prize text.
                drawContext.canvas.restore()
            }
        }
    }
}

/**
 * Maps the raw codes and both display spellings of the voucher to one key; for example
 * "Vale\nBilhete" and "vale_bilhete" both become "Vale Bilhete". Unknown codes pass through
 * unchanged.
 */
fun formatarPremioPadronizado(premio: String): String {
    return when (premio) {
        "Vale Bilhete" -> "Vale Bilhete"
        "Vale\nBilhete" -> "Vale Bilhete"
        "10" -> "R$10,00"
        "20" -> "R$20,00"
        "30" -> "R$30,00"
        "50" -> "R$50,00"
        "100" -> "R$100,00"
        "vale_bilhete" -> "Vale Bilhete"
        else -> premio
    }
}

/**
 * Maps raw codes the same way for the win screen; strings that are already formatted, such as
 * "R$50,00", pass through unchanged.
 */
fun formatarPremio(premio: String): String = when (premio) {
    "10" -> "R$10,00"
    "20" -> "R$20,00"
    "30" -> "R$30,00"
    "50" -> "R$50,00"
    "100" -> "R$100,00"
    "vale_bilhete" -> "Vale Bilhete"
    else -> premio
}
