/*
 * Adapts a per-item content-type function into an index-based lookup over the given list.
 */
package com.fenteno.oficial.ui.screens

class ItemContentTypeWrapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
