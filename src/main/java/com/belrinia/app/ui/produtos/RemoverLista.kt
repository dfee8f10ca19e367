/*
 * Deletes a list through categoriaRepository. On success it drops the list from the shared names,
 * and on failure it shows a long toast with the error message or a fixed fallback.
 */
package com.belrinia.app.ui.produtos

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.belrinia.app.BelriNiaApp

internal class RemoverLista(
    private val app: BelriNiaApp,
    private val token: String,
    private val vendedorId: String,
    private val nome: String,
    private val nomesServidor: MutableState<List<String>>,
    private val contexto: Context,
) {
    suspend operator fun invoke() {
        val resultado = app.categoriaRepository.remover(token, vendedorId, nome)
        resultado.onSuccess {
            // Each entry whose chaveLista equals the removed name's is filtered out, so every name
            // sharing that key goes.
            nomesServidor.value = nomesServidor.value
                .filterNot { chaveLista(it) == chaveLista(nome) }
        }
        resultado.onFailure { e ->
            Toast.makeText(
                contexto,
                e.message ?: "Não foi possível excluir a lista.",
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
