/*
 * Pairs cpf and data_nascimento as plain strings; no format is checked here.
 */
package com.fenteno.oficial.model

data class RecuperarSenhaRequest(
    val cpf: String,
    val data_nascimento: String
)
