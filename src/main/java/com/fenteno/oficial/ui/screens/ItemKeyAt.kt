/*
 * Turns a per-item key function into a lookup by list index, reading items at call time.
 */
package com.fenteno.oficial.ui.screens

import com.fenteno.oficial.model.Raspadinha

class ItemKeyAt(
    val key: (Raspadinha) -> Any,
    val items: List<Raspadinha>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
