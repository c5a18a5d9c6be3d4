/*
 * Maps a BilheteResponse to BilheteUi; Java callers reach it through class BilheteUiKt.
 */
@file:JvmName("BilheteUiKt")

package com.fenteno.oficial.model

fun BilheteResponse.toBilheteUi(): BilheteUi {
    return BilheteUi(
        numero = numeroBilhete.toString(),
        chance1 = chance1.split(",").map { it.toInt() },
        chance2 = chance2.split(",").map { it.toInt() }
    )
}
