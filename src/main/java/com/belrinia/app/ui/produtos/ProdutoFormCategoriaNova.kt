/*
 * Creates a category from the typed name and feeds the outcome into the form's Compose state. On
 * success the returned name joins the server list and becomes the selection. If offline, the typed
 * name is kept as the selection. Any other failure only sets the inline error.
 */
package com.belrinia.app.ui.produtos

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.belrinia.app.BelriNiaApp

suspend fun criarCategoriaForm(
    app: BelriNiaApp,
    token: String,
    digitado: String,
    nomesServidor: MutableState<List<String>>,
    categoria: MutableState<String>,
    novaLista: MutableState<Boolean>,
    contexto: Context,
    erroNovaLista: MutableState<String?>,
) {
    app.categoriaRepository.criar(token, digitado)
        .onSuccess { criada ->
            nomesServidor.value = nomesServidor.value + criada
            categoria.value = criada
            novaLista.value = false
        }
        .onFailure { erro ->
            if (erro.message == "Sem conexão com a internet.") {
                // Offline: só guarda o nome; a lista é criada quando o produto for enviado.
                categoria.value = digitado
                novaLista.value = false
                Toast.makeText(
                    contexto,
                    "Sem internet: a lista será criada quando o produto for enviado.",
                    Toast.LENGTH_LONG,
                ).show()
            } else {
                // novaLista is left unchanged here, unlike in both other branches.
                erroNovaLista.value = erro.message
            }
        }
}
