/*
 * Wraps a per-item content-type function so it can be called with a list index instead; an index
 * outside items throws.
 */
package com.fenteno.oficial.ui.screens

import com.fenteno.oficial.model.Raspadinha

class ItemContentTypeAt(
    val contentType: (Raspadinha) -> Any?,
    val items: List<Raspadinha>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
