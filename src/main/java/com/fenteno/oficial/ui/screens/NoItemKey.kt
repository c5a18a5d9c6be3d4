/*
 * Key function that ignores its item and always returns null.
 */
package com.fenteno.oficial.ui.screens

object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
