/*
 * Renders an alert card whose message and dismissal are driven by two MutableState holders
 * supplied by the caller. Calling the instance as a composable reads mensagemErroVale on each
 * composition, so writing a new message updates the text. The button only ever writes false to
 * mostrarDialogoAlerta and never sets it back to true.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.R

/**
 * Holds the caller's state objects themselves, so reads and writes here act on the same state the
 * caller observes.
 */
internal class PerfilAlertCardContent(
    private val mensagemErroVale: MutableState<String>,
    private val mostrarDialogoAlerta: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke() {
    // The positional arguments are modifier, shape, colors and elevation, in that order. The 16 dp
    // outer padding keeps the card away from the edges of its container.
    Card(Modifier.fillMaxWidth().padding(all = 16.dp),
        RoundedCornerShape(16.dp),
        CardDefaults.cardColors(containerColor = Color.White),
        CardDefaults.cardElevation(defaultElevation = 12.dp)) {
      // Every child is centered horizontally, so the image, title, message and button stack as one
      // centered column inside 24 dp of inner padding.
      Column(Modifier.fillMaxWidth().padding(all = 24.dp), Arrangement.Top, Alignment.CenterHorizontally) {
        Image(painterResource(R.drawable.ic_coelho_alerta), contentDescription =
            "Alerta Lucky", Modifier.size(120.dp))
        Spacer(Modifier.height(16.dp))
        Text(
            "Atenção!",
            color=MaterialTheme.colorScheme.error,
            fontSize=28.sp,
            fontWeight=FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // Reading .value here subscribes this composition to the message, so a later write to
        // mensagemErroVale recomposes it with the new text. An empty string leaves only the
        // surrounding spacers.
        Text(
            mensagemErroVale.value,
            color=Color.DarkGray,
            fontSize=17.sp,
            textAlign=TextAlign.Center,
            lineHeight=22.sp)
        Spacer(Modifier.height(20.dp))
        // Dismissal works only through the shared flag: setting it to false lets whoever shows
        // this card remove it, and the message is left unchanged.
        Button(
            onClick = { mostrarDialogoAlerta.value = false },
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = Color.White),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 10.dp)) {
          Text("Entendi")
        } } }
  }
}
