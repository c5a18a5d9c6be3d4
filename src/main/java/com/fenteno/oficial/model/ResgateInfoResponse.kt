/*
 * Wraps one non-null string, texto, with no other fields.
 */
package com.fenteno.oficial.model

data class ResgateInfoResponse(
    val texto: String
)
