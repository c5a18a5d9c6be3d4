/*
 * Holds a single integer quantidade and no other fields.
 */
package com.fenteno.oficial.model

data class ContarIndicacoesResponse(
    val quantidade: Int
)
