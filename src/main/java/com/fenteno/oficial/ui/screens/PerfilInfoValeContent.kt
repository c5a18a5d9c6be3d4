/*
 * Renders scrollable text about the vale-bilhete, taken from UserViewModel.textoInfoVale, with a
 * button that closes the dialog by writing false into the shared mostrarDialogoInfoVale state. The
 * instance is invoked as a composable with a card's ColumnScope. It reads the view model's state
 * during composition, so the text updates once a value arrives.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenteno.oficial.viewmodel.UserViewModel

internal class PerfilInfoValeContent(
    private val userViewModel: UserViewModel,
    private val mostrarDialogoInfoVale: MutableState<Boolean>,
) {
  // Content of the card; the card's own scope is not used
  @Composable
  operator fun invoke(
    cardScope: ColumnScope,
  ) {
    // verticalScroll comes before padding, so the 18 dp padding lies inside the scrollable area
    // and scrolls with the content. Long text stays reachable even when the card's height is
    // limited.
    Column(Modifier.verticalScroll(rememberScrollState()).padding(all = 18.dp), Arrangement.Top, Alignment.Start) {
      Text(
          "ℹ️ Sobre o Vale-bilhete:",
          color=MaterialTheme.colorScheme.primary,
          fontSize=22.sp,
          fontWeight=FontWeight.Bold)
      Spacer(Modifier.height(12.dp))
      // While textoInfoVale is null the placeholder is shown. Once the view model sets a value,
      // this read triggers recomposition with the real text.
      Text(userViewModel.textoInfoVale.value ?: "Carregando informações...",
          color=Color.DarkGray,
          fontSize=17.sp)
      Spacer(Modifier.height(20.dp))
      // Modifier.align resolves against the inner Column's scope, which moves the button to the
      // end edge while both texts stay start-aligned.
      Button(
          onClick = { mostrarDialogoInfoVale.value = false },
          modifier = Modifier.align(Alignment.End),
          shape = RoundedCornerShape(12.dp),
          colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = Color.White),
          contentPadding = PaddingValues(horizontal = 24.dp, vertical = 10.dp)) {
        Text("Fechar")
      }
    }
  }
}
