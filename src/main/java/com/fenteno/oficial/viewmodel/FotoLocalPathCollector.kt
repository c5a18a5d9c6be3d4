/*
 * Forwards every emitted path, null included, straight into the view model's _fotoLocalPath state.
 */
package com.fenteno.oficial.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class FotoLocalPathCollector(private val model: UserViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        model._fotoLocalPath.value = value
    }
}
