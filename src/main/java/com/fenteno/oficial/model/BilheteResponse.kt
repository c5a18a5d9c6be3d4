/*
 * Gson fills these camelCase properties from the snake_case JSON keys named in each annotation.
 */
package com.fenteno.oficial.model

import com.google.gson.annotations.SerializedName

data class BilheteResponse(
    @SerializedName("numero_bilhete")
    val numeroBilhete: Int,

    @SerializedName("chance_1")
    val chance1: String,

    @SerializedName("chance_2")
    val chance2: String
)
