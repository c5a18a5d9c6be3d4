package com.fenteno.oficial.viewmodel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * ✅ Handler específico para o UserViewModel — não derruba o app
 */
private class UserViewModelExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler{
    /**
     * Empty body: uncaught coroutine exceptions routed here are dropped, never logged or rethrown.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
