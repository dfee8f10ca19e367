/*
 * Deletes a product through the product repository, then either pops the back stack or shows a
 * toast with the failure.
 */
package com.belrinia.app.ui.produtos

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.local.entity.ProdutoEntity

suspend fun removerProduto(
    app: BelriNiaApp,
    alvo: ProdutoEntity,
    token: String,
    navController: NavHostController,
    contexto: Context,
    processando: MutableState<Boolean>,
) {
    val result = app.produtoRepository.remover(alvo.id, token)
    // Cleared before branching, so the busy flag resets on success and failure alike.
    processando.value = false
    if (result.isSuccess) {
        navController.popBackStack()
    } else {
        Toast.makeText(
            contexto,
            result.exceptionOrNull()?.message ?: "Não foi possível excluir.",
            Toast.LENGTH_LONG,
        ).show()
    }
}
