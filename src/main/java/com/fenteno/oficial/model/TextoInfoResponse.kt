/*
 * Pairs a key string with its text, and both must be non-null.
 */
package com.fenteno.oficial.model

data class TextoInfoResponse(
    val chave: String,
    val texto: String
)
