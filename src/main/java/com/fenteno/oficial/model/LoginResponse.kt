/*
 * Login result with token, profile and status; only foto_url is nullable, defaulting null.
 */
package com.fenteno.oficial.model

data class LoginResponse(
    val access_token: String,
    val token_type: String,
    val apelido: String,
    val status: String,
    val usuario_id: Int,
    val foto_url: String? = null,
    val whatsapp: String
)
