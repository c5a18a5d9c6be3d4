/*
 * Holds a spinner while the saved session loads, then replaces itself with the first real screen.
 */
package com.fenteno.oficial.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.fenteno.oficial.ui.navigation.Screen
import com.fenteno.oficial.viewmodel.UserViewModel

// Splash: lê a sessão salva e abre a Home (usuário salvo) ou o Login, saindo da pilha
@Composable
fun TelaVerificacaoInicial(navController: NavController, userViewModel: UserViewModel) {
    // Keyed on Unit, so the load runs once per composition. The choice relies on
    // carregarDadosSalvos calling back after usuarioId has been filled.
    LaunchedEffect(Unit) {
        userViewModel.carregarDadosSalvos {
            val destino = if (userViewModel.usuarioId.value != null) Screen.Home.route else Screen.Login.route
            navController.navigate(destino) {
                // Removing the "verificacao" entry means Back from Home or Login does not return
                // to the spinner.
                popUpTo("verificacao") { inclusive = true }
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
