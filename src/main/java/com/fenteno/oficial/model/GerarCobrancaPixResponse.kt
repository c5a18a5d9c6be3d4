/*
 * Immutable Pix charge result; Serializable, so it can pass through Java serialization.
 */
package com.fenteno.oficial.model

import java.io.Serializable

data class GerarCobrancaPixResponse(
    val txid: String,
    val valor: Double,
    val descricao: String,
    val copiaecola: String,
    val qrcode: String
) : Serializable
