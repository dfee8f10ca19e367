package com.belrinia.app.ui.produtos

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.local.entity.ProdutoEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Conteúdo de cada item da lista lazy de Produtos.
 *
 * A célula em si fica em [ProdutoItem]; este composable apenas liga o
 * item às suas ações, lembradas enquanto as dependências não mudam.
 */
class ProdutoItemContent(
    private val items: List<ProdutoEntity>,
    private val navController: NavHostController,
    private val escopo: CoroutineScope,
    private val app: BelriNiaApp,
    private val token: String?,
    private val contexto: Context,
    private val paraExcluir: MutableState<ProdutoEntity?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or items[i] throws IndexOutOfBoundsException.
        val produto = items[i]
        // Each action is rebuilt only when one of its remember keys changes, so recompositions
        // with the same produto pass the same instances to ProdutoItem.
        ProdutoItem(
            entity = produto,
            onClick = remember(navController, produto) { ProdutoEditarAction(navController, produto) },
            onRemover = remember(produto) { ProdutoExcluirAction(produto, paraExcluir) },
            onToggle = remember(escopo, app, produto, token, contexto) {
                // A new token, even null, recreates this action.
                ProdutoAlternarDisponibilidadeAction(escopo, app, produto, token, contexto)
            },
        )
    }
}
