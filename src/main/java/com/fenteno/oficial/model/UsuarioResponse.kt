/*
 * Holds one user's profile as the server returns it from obterUsuario; foto_url is the only field
 * that may be null.
 */
package com.fenteno.oficial.model

data class UsuarioResponse(
    val id: Int,
    val nome: String,
    val apelido: String,
    val data_nascimento: String,
    val sexo: String,
    val cpf: String,
    val whatsapp: String,
    val cep: String,
    val rua: String,
    val bairro: String,
    val cidade: String,
    val uf: String,
    val foto_url: String?,
    val status: String
)
