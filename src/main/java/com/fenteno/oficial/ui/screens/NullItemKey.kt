/*
 * A single shared function object that ignores its argument and always returns null.
 */
package com.fenteno.oficial.ui.screens

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
