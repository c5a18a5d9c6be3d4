/*
 * Carries one status string, and nothing here limits its values.
 */
package com.fenteno.oficial.model

data class StatusPagamentoResponse(
    val status: String
)
