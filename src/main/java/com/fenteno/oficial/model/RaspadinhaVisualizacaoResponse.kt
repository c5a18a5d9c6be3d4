/*
 * Has the same shape as RaspadinhaResponse: one list of square strings and nothing else.
 */
package com.fenteno.oficial.model

data class RaspadinhaVisualizacaoResponse(
    val quadrados: List<String>
)
