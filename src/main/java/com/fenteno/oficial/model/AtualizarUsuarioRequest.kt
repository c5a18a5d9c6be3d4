/*
 * Groups four required, non-null user fields into one immutable request.
 */
package com.fenteno.oficial.model

data class AtualizarUsuarioRequest(
    val nome: String,
    val apelido: String,
    val telefone: String,
    val chavePix: String
)
