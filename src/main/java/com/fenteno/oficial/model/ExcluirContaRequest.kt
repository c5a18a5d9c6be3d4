/*
 * Carries only the password string for an account-deletion request.
 */
package com.fenteno.oficial.model

data class ExcluirContaRequest(
    val senha: String
)
