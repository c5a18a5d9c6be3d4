/*
 * Same single-field shape as StatusPagamentoResponse, but a separate type.
 */
package com.fenteno.oficial.model

data class StatusResponse(
    val status: String
)
