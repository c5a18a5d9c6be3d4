/*
 * Defines two TipoChavePix constants, each carrying its own display label string.
 */
package com.ixnovel.ui.components

enum class TipoChavePix(val label: String) {
    TELEFONE("Telefone"),
    OUTRO("Outros")
}
