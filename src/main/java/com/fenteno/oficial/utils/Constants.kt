package com.fenteno.oficial.utils

/**
 * Endereços do backend e da consulta de CEP. Cada um é uma propriedade do sistema lida a cada
 * acesso ("fenteno.base_url" e "fenteno.cep_url"), e ambos terminam em "/".
 */
object Constants {
    val BASE_URL: String get() = System.getProperty("fenteno.base_url", "https://api.app-backend.example/")
    val CEP_URL: String get() = System.getProperty("fenteno.cep_url", "https://viacep.com.br/ws/")
}
