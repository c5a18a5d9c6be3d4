/*
 * Response holding a single videoId string and no other field.
 */
package com.fenteno.oficial.model

data class LiveResponse(
    val videoId: String
)
