/*
 * Loads a list of image paths from the API once, turns each into a full URL, and shows them as a
 * horizontal carousel. The carousel starts on a random page and moves forward on its own every 3.5
 * seconds, wrapping back to the first image. Nothing is drawn until the list has at least one
 * entry. If the request fails, the stack trace is printed and the list stays empty, so the
 * carousel never appears.
 */
package com.fenteno.oficial.ui.components

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.fenteno.oficial.network.RetrofitInstance
import com.fenteno.oficial.utils.Constants
import kotlinx.coroutines.delay

@Composable
fun CarouselGanhadores() {
    var imagens by remember { mutableStateOf<List<String>>(emptyList()) }

    LaunchedEffect(Unit) {
        try {
            val lista = RetrofitInstance.api.listarImagensGanhadores()
            // The base URL and each path are joined by plain concatenation. Removing a trailing
            // slash from the base avoids a doubled slash when a path starts with '/'.
            imagens = lista.map { Constants.BASE_URL.removeSuffix("/") + it }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    if (imagens.isNotEmpty()) {
        // This has no key, so the start page is picked once and is not picked again if the list
        // changes. Because this branch only runs when the list is not empty, random() always has
        // an index to choose.
        val randomStartPage = remember {
            (imagens.indices).random()
        }

        val pagerState = rememberPagerState(
            initialPage = randomStartPage, // começa em índice aleatório
            pageCount = {  imagens.size }
        )

        // This loop runs for as long as the pager stays in composition. It skips a step while the
        // user is dragging. With 5 images on page 4, (4 + 1) % 5 = 0, so it wraps to the first
        // image.
        LaunchedEffect(pagerState) {
            while (true) {
                delay(3500)
                if (!pagerState.isScrollInProgress) {
                    val nextPage = (pagerState.currentPage + 1) % imagens.size
                    pagerState.animateScrollToPage(nextPage)
                }
            }
        }

        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.8f)
                .padding(horizontal = 7.dp, vertical = 0.dp),
            pageSpacing = 12.dp,
            flingBehavior = PagerDefaults.flingBehavior(state = pagerState)
        ) { page ->
            val url = imagens[page]
            AsyncImage(
                model = url,
                contentDescription = "Ganhador ${page + 1}",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(24.dp)),
                contentScale = ContentScale.Crop
            )
        }
    }
}
