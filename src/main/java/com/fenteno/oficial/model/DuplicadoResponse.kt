/*
 * Carries only a boolean duplicado flag answering a duplicate check.
 */
package com.fenteno.oficial.model

data class DuplicadoResponse(
    val duplicado: Boolean
)
