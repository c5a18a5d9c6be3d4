/*
 * Saves the selected Pix key type's enum name to userPreferences.
 */
package com.fenteno.oficial.viewmodel

suspend fun UserViewModel.persistirTipoChavePix() {
        userPreferences.salvarTipoChavePix(_tipoChavePixSalva.value.name)
}
