/*
 * Maps a stored Bilhete to its display form, BilheteUi.
 */
package com.fenteno.oficial.model

fun Bilhete.toBilheteUi(): BilheteUi {
    return BilheteUi(
        numero = numero_bilhete.toString(),
        chance1 = chance_1.split(",").map { it.trim().toInt() },
        chance2 = chance_2.split(",").map { it.trim().toInt() }
    )
}
