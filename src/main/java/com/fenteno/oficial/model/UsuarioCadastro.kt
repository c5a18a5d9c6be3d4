/*
 * Holds twelve registration fields, all non-null Strings, among them birth date, CPF, CEP and
 * password, and no format is checked here.
 */
package com.fenteno.oficial.model

data class UsuarioCadastro(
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
    val senha: String
)
