/*
 * Pairs cpf and senha as two non-null strings in one value.
 */
package com.fenteno.oficial.network

data class LoginRequest(
    val cpf: String,
    val senha: String
)
