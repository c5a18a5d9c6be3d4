/*
 * Response carrying an id, apelido, status text and access_token, all non-null.
 */
package com.fenteno.oficial.model

data class CadastroResponse(
    val id: Int,
    val apelido: String,
    val status: String,
    val access_token: String
)
