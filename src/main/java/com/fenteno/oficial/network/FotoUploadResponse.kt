/*
 * Holds foto_url, which is nullable, so a missing value reads as null.
 */
package com.fenteno.oficial.network

data class FotoUploadResponse(
    val foto_url: String?
)
