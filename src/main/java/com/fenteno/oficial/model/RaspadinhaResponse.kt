/*
 * Wraps a single list of strings, one per square, with no other fields.
 */
package com.fenteno.oficial.model

data class RaspadinhaResponse(
    val quadrados: List<String>
)
