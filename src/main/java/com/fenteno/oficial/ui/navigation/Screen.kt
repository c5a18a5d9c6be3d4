/*
 * Names each navigation destination by a route string, one singleton object per screen under a
 * sealed class; a route holding {raspadinhaId} has an argument slot that must be filled before
 * navigating.
 */
package com.fenteno.oficial.ui.navigation

sealed class Screen(val route: String) {
    object BoasVindas : Screen("boas_vindas")
    object Login : Screen("login")
    object Register : Screen("register")
    object Home : Screen("home")
    object Marcar : Screen("marcar")
    object ComprarBilhetes : Screen("ComprarBilhetes")
    object TelaPix : Screen("tela_pix")
    object TelaPixPagamento : Screen("tela_pix_pagamento" )
    object TelaEspecie : Screen("tela_especie")
    object Bilhetes : Screen("bilhetes")
    object Resultados : Screen("resultados")
    object Perfil : Screen("perfil")
    object MinhasRaspadinhas : Screen("minhas_raspadinhas")
    object VisualizarRaspadinha : Screen("visualizar_raspadinha/{raspadinhaId}") {
        /**
         * Fills that slot with the id, so 7 gives "visualizar_raspadinha/7".
         */
        fun createRoute(raspadinhaId: Int) = "visualizar_raspadinha/$raspadinhaId"
    }
    object RasparRaspadinha : Screen("raspar_raspadinha/{raspadinhaId}")
}
