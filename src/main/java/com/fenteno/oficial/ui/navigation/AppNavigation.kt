/*
 * Builds the app's navigation graph with Navigation Compose, mapping each route to its screen. The
 * graph always opens on the "verificacao" route. Every destination gets the same UserViewModel
 * instance, so user state is shared across screens. The main menu destinations are wrapped in
 * TelaComBottomBar, while purchase, scratch-card and payment screens are shown on their own.
 * Scratch-card routes read an id from the route arguments, and the payment routes read data that
 * the previous screen left in its own savedStateHandle, so the caller must store that data before
 * navigating.
 */
package com.fenteno.oficial.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.fenteno.oficial.model.GerarCobrancaPixResponse
import com.fenteno.oficial.ui.components.TelaComBottomBar
import com.fenteno.oficial.ui.screens.ComprarBilhetesScreen
import com.fenteno.oficial.ui.screens.HomeScreen
import com.fenteno.oficial.ui.screens.LoginScreen
import com.fenteno.oficial.ui.screens.MarcarScreen
import com.fenteno.oficial.ui.screens.MeusBilhetesScreen
import com.fenteno.oficial.ui.screens.MinhasRaspadinhasScreen
import com.fenteno.oficial.ui.screens.PagamentoEspecieScreen
import com.fenteno.oficial.ui.screens.PerfilScreen
import com.fenteno.oficial.ui.screens.RasparRaspadinhaScreen
import com.fenteno.oficial.ui.screens.RegisterScreen
import com.fenteno.oficial.ui.screens.ResultadosScreen
import com.fenteno.oficial.ui.screens.TelaBoasVindas
import com.fenteno.oficial.ui.screens.TelaPixPagamento
import com.fenteno.oficial.ui.screens.TelaVerificacaoInicial
import com.fenteno.oficial.viewmodel.BilheteViewModel
import com.fenteno.oficial.viewmodel.UserViewModel

// Content for the results destination
internal val resultadosContent: @Composable () -> Unit = {
    ResultadosScreen()
}

/**
 * The caller owns the controller and both view models and passes them in. The same instances go to
 * every destination, so nothing here creates view model state per screen.
 */
@Composable
fun AppNavigation(
    navController: NavHostController,
    userViewModel: UserViewModel,
    bilheteViewModel: BilheteViewModel
) {
    // The start destination is a literal string rather than a Screen route, and the composable at
    // 156 must use the same literal. Login is not the start, so the login screen is reached only
    // when another screen navigates to it.
    NavHost(
        navController = navController,
        startDestination = "verificacao" // Entra direto no Splash
    ) {
        // --- TELA DE LOGIN ---
        composable(Screen.Login.route) {
            LoginScreen(
                userViewModel = userViewModel,
                onLoginSuccess = {
                    navController.navigate(Screen.Home.route) {
                        // Removing the Login entry, itself included, means Back from Home does not
                        // return to the login form. launchSingleTop keeps a second Home entry off
                        // the stack if the success callback fires twice.
                        popUpTo(Screen.Login.route) { inclusive = true }
                        launchSingleTop = true
                    }
                },
                onNavigateToRegister = { navController.navigate(Screen.Register.route) }
            )
        }

        // --- TELA DE CADASTRO ---
        composable(Screen.Register.route) {
            // On success the user is saved with the nickname, the token and id already held by the
            // ViewModel and status "inativo", and then the welcome screen opens.
            RegisterScreen(
                navController = navController,
                onRegisterSuccess = { apelido ->
                    userViewModel.salvarDadosUsuario(
                        apelido = apelido,
                        token = userViewModel.token.value,
                        usuarioId = userViewModel.usuarioId.value,
                        status = "inativo"
                    )
                    navController.navigate(Screen.BoasVindas.route)
                },
                userViewModel = userViewModel
            )
        }

        // --- TELA DE BOAS-VINDAS ---
        composable(Screen.BoasVindas.route) {
            TelaBoasVindas(
                userViewModel = userViewModel,
                onContinue = {
                    navController.navigate(Screen.Home.route) {
                        // This pops up to and including Login only if Login is on the back stack.
                        // Unlike the login success path, it does not set launchSingleTop.
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                }
            )
        }

        // --- MENU: BILHETES ---
        composable(Screen.Bilhetes.route) {
            // The bottom bar wraps the content lambda, and the wrapped screen is the last
            // argument. The buy button opens ComprarBilhetes on top of this entry.
            TelaComBottomBar(
                navController = navController,
                userViewModel = userViewModel
            ) {
                MeusBilhetesScreen(
                    userViewModel = userViewModel,
                    onBotaoClick = {
                        navController.navigate(Screen.ComprarBilhetes.route)
                    }
                )
            }
        }

        // --- MENU: HOME ---
        composable(Screen.Home.route) {
            TelaComBottomBar(
                navController = navController,
                userViewModel = userViewModel
            ) {
                HomeScreen(
                    navController = navController,
                    userViewModel = userViewModel,
                    onNavigateToTicket = { }
                )
            }
        }

        // --- MENU: PERFIL ---
        composable(Screen.Perfil.route) {
            TelaComBottomBar(
                navController = navController,
                userViewModel = userViewModel
            ) {
                PerfilScreen(
                    userViewModel = userViewModel,
                    navController = navController
                )
            }
        }

        // --- MENU: RESULTADOS ---
        composable(Screen.Resultados.route) {
            // The content comes from the resultadosContent value at the top of the file, not from
            // an inline call.
            TelaComBottomBar(
                navController = navController,
                userViewModel = userViewModel
            ) { resultadosContent() }
        }

        // --- MENU: MARCAR ---
        composable(Screen.Marcar.route) {
            TelaComBottomBar(
                navController = navController,
                userViewModel = userViewModel
            ) {
                MarcarScreen(userViewModel = userViewModel)
            }
        }

        // --- COMPRAR BILHETES ---
        composable(Screen.ComprarBilhetes.route) {
            // Purchase is shown without the bottom bar, so leaving it depends on the controller
            // passed in.
            ComprarBilhetesScreen(
                userViewModel = userViewModel,
                navController = navController
            )
        }

        // --- SPLASH (Verificação Inicial) ---
        composable("verificacao") {
            TelaVerificacaoInicial(
                navController = navController,
                userViewModel = userViewModel
            )
        }

        composable(Screen.MinhasRaspadinhas.route) {
            MinhasRaspadinhasScreen(
                navController = navController,
                userViewModel = userViewModel
            )
        }

        // --- RASPAR UMA RASPADINHA ESPECÍFICA ---
        composable(Screen.RasparRaspadinha.route) { backStackEntry ->
            val raspadinhaId = backStackEntry.arguments?.getString("raspadinhaId")?.toIntOrNull()

            // The argument arrives as a string and is converted with toIntOrNull. For example,
            // "12" becomes 12, while a missing or non-numeric value such as "abc" becomes null. In
            // that case the destination composes nothing, leaving a blank screen rather than
            // crashing.
            if (raspadinhaId != null) {
                RasparRaspadinhaScreen(
                    raspadinhaId = raspadinhaId,
                    navController = navController,
                    userViewModel = userViewModel
                )
            }
        }

        // --- VISUALIZAR UMA RASPADINHA JÁ RASPADA ---
        composable(Screen.VisualizarRaspadinha.route) { backStackEntry ->
            val raspadinhaId = backStackEntry.arguments?.getString("raspadinhaId")?.toIntOrNull()

            // The same id parsing and blank-on-null rule applies here as on the scratch route.
            if (raspadinhaId != null) {
                // This reuses the scratch screen for an already scratched card. modoVisualizacao =
                // true selects the view-only mode.
                RasparRaspadinhaScreen(
                    raspadinhaId = raspadinhaId,
                    navController = navController,
                    userViewModel = userViewModel,
                    modoVisualizacao = true
                )
            }
        }
        composable(Screen.TelaPix.route) {
            // The data is read from the caller's entry under the key "pix_response", not from this
            // route's arguments. The screen that navigates here must store a
            // GerarCobrancaPixResponse under that key before calling navigate. If nothing is
            // stored, the screen stays blank.
            val qrData = navController.previousBackStackEntry?.savedStateHandle
                ?.get<GerarCobrancaPixResponse>("pix_response")

            if (qrData != null) {
                TelaPixPagamento(
                    navController = navController,
                    qrCodeData = qrData,
                    userViewModel = userViewModel
                )
            }
        }

        // If the previous entry has no "usuario_id", or there is no previous entry, the id falls
        // back to 0 and the screen is still shown.
        composable(Screen.TelaEspecie.route) {
            // Pega o usuario_id do savedStateHandle da tela anterior
            val usuarioId = navController.previousBackStackEntry?.savedStateHandle
                ?.get<Int>("usuario_id") ?: 0

            // This is the only destination that receives bilheteViewModel.
            PagamentoEspecieScreen(
                navController = navController,
                usuarioId = usuarioId,
                bilheteViewModel = bilheteViewModel,
                userViewModel = userViewModel
            )
        }

        // This route is handled the same way as TelaPix. Both read "pix_response" from the
        // previous entry and show TelaPixPagamento, so a caller may navigate to either route.
        composable(Screen.TelaPixPagamento.route) {
            // Pega a resposta do PIX do savedStateHandle da tela anterior
            val qrData = navController.previousBackStackEntry?.savedStateHandle
                ?.get<GerarCobrancaPixResponse>("pix_response")

            if (qrData != null) {
                TelaPixPagamento(
                    navController = navController,
                    qrCodeData = qrData,
                    userViewModel = userViewModel
                )
            }
        }
    }
}
