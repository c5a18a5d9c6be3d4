/*
 * On first entry the screen loads the current edition, then the user's home data with that edition
 * view model, then checks for a new version. The body shows the winners carousel and a lower card
 * fed by the edition view model's flows. Two remembered flags drive an image zoom dialog and a
 * forced update dialog. The zoom flag is handed down to the card, and only the version check
 * callback raises the update flag. HomeAvisoSemCompra is a separate message block for the
 * no-purchase cases.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.fenteno.oficial.ui.components.CarouselGanhadores
import com.fenteno.oficial.ui.theme.GreenPrimary
import com.fenteno.oficial.viewmodel.EdicaoViewModel
import com.fenteno.oficial.viewmodel.UserViewModel

@Composable
fun HomeScreen(
    navController: NavHostController,
    userViewModel: UserViewModel,
    onNavigateToTicket: () -> Unit
) {
    // The same context goes to both user view model calls and to the update dialog content.
    val context = LocalContext.current
    val edicaoViewModel: EdicaoViewModel = viewModel()
    // edicaoAtual is kept as a State rather than unwrapped with by, and it is passed on to the
    // card in that form.
    val edicaoAtual = edicaoViewModel.edicaoAtual.collectAsState()
    val imagemUrl by edicaoViewModel.imagemBilheteUrl.collectAsState()
    val isLoading by edicaoViewModel.isLoading.collectAsState()
    // null: a consulta ainda não terminou (conta como carregando)
    val foiConsultaBemSucedida by edicaoViewModel.foiConsultaBemSucedida
    // Passed down to the lower card, and cleared by the zoom dialog both on dismiss and on a tap
    // on the image.
    val mostrarZoom = remember { mutableStateOf(false) }
    // Set only from the version check callback and never reset in this function.
    // UpdateAvailableContent receives it together with urlApk.
    val mostrarDialogAtualizacao = remember { mutableStateOf(false) }
    val urlApk = remember { mutableStateOf("") }

    // Keyed on Unit, so these calls start once per entry into composition, in this order: the
    // edition load, then the home load, which takes the edition view model, then the version
    // check.
    LaunchedEffect(Unit) {
        edicaoViewModel.carregarEdicaoAtual()
        userViewModel.carregarTudoNaHome(context, edicaoViewModel)
        // Só chama de volta numa atualização forçada
        userViewModel.verificarNovaVersao(context) { url, _ ->
            urlApk.value = url
            mostrarDialogAtualizacao.value = true
        }
    }

    // A vertical gradient from pale yellow at the top to GreenPrimary at the bottom sits behind
    // the scrolling column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(colors = listOf(Color(0xFFF7FFB6), GreenPrimary)))
    ) {
        // verticalScroll comes before padding, so the 140dp bottom gap sits inside the scrolled
        // content and the card can scroll clear of the bottom edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 140.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            CarouselGanhadores()
            Spacer(modifier = Modifier.height(16.dp))
            // with(...) { invoke() } builds the card holder and calls its invoke. isLoading is
            // true while the edition is loading or while the success flag is still null. Success
            // is true only for an explicit true, so both null and false count as not successful.
            with(
                HomeScreenCardBaseInferior(
                    isLoading = isLoading || foiConsultaBemSucedida == null,
                    foiConsultaBemSucedida = foiConsultaBemSucedida == true,
                    navController = navController,
                    imagemUrl = imagemUrl,
                    edicaoAtual = edicaoAtual,
                    mostrarZoom = mostrarZoom
                )
            ) { invoke() }
        }
    }

    // Imagem da edição ampliada; um toque fecha
    if (mostrarZoom.value && imagemUrl != null) {
        // The condition also needs a non-null imagemUrl, so if the flag is set while there is no
        // URL, nothing shows and the flag stays true.
        Dialog(onDismissRequest = { mostrarZoom.value = false }) {
            AsyncImage(
                model = imagemUrl,
                contentDescription = "Imagem do Bilhete ampliada",
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .clickable { mostrarZoom.value = false },
                contentScale = ContentScale.FillWidth
            )
        }
    }

    // Atualização forçada: o diálogo não fecha por fora, só pelo botão
    if (mostrarDialogAtualizacao.value) {
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
        ) {
            // UpdateAvailableContent receives the URL and flag states themselves, not their
            // current values.
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                UpdateAvailableContent(context, urlApk, mostrarDialogAtualizacao)
            }
        }
    }
}

/**
 * Conteúdo dos cartões da Home sem compra: vendasEncerradas = true quando as vendas da edição
 * encerraram e o sorteio ainda não aconteceu; false quando não há edição disponível.
 */
@Composable
fun HomeAvisoSemCompra(vendasEncerradas: Boolean) {
    // Both texts switch on the same flag, so the title and the hint always describe the same one
    // of the two cases.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = if (vendasEncerradas) "Vendas encerradas!" else "Nenhuma edição disponível no momento.",
            color = GreenPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = if (vendasEncerradas) "Aguarde o sorteio desta edição." else "Volte mais tarde para participar.",
            color = Color.DarkGray,
            fontSize = 18.sp,
            textAlign = TextAlign.Center
        )
    }
}
