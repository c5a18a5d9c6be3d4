/*
 * Pairs a telefone with a mensagem; both are required non-null strings.
 */
package com.fenteno.oficial.model

data class MensagemWhatsappRequest(
    val telefone: String,
    val mensagem: String
)
