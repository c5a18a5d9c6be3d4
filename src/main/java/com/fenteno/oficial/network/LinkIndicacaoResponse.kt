/*
 * Wraps the one non-null link string that this response type carries.
 */
package com.fenteno.oficial.network

data class LinkIndicacaoResponse(
    val link: String
)
