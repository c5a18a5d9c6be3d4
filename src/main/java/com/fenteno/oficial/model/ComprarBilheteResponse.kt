/*
 * Holds a purchase reply: a message text and an updated status string.
 */
package com.fenteno.oficial.model

data class ComprarBilheteResponse(
    val message: String,
    val statusAtualizado: String
)
