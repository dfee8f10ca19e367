/*
 * Renames a list on the server. On success the old entry gives way to the returned name and
 * renomeando is cleared, while a failure puts its message in erroDialogo.
 */
package com.belrinia.app.ui.produtos

import androidx.compose.runtime.MutableState
import com.belrinia.app.BelriNiaApp

internal class RenomearLista(
    private val app: BelriNiaApp,
    private val token: String,
    private val vendedorId: String,
    private val atual: String,
    private val novo: String,
    private val nomesServidor: MutableState<List<String>>,
    private val renomeando: MutableState<String?>,
    private val erroDialogo: MutableState<String?>,
) {
    suspend operator fun invoke() {
        val resultado = app.categoriaRepository.renomear(token, vendedorId, atual, novo)
        // The name the repository returns, not novo, is appended last, after entries keyed like
        // atual are dropped.
        resultado.onSuccess { renomeada ->
            nomesServidor.value = nomesServidor.value
                .filterNot { chaveLista(it) == chaveLista(atual) } + renomeada
            renomeando.value = null
        }
        resultado.onFailure { e -> erroDialogo.value = e.message }
    }
}
