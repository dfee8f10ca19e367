package com.belrinia.app.ui.produtos

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.local.entity.ProdutoEntity
import com.belrinia.app.ui.navigation.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Abre o formulário de edição do produto (toque no card ou "Editar" do menu). */
internal class ProdutoEditarAction(
    private val navController: NavHostController,
    private val produto: ProdutoEntity,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.ProdutoForm.rota(produto.id))
    }
}

/** Guarda o produto em paraExcluir, o que abre o diálogo de confirmação da tela. */
internal class ProdutoExcluirAction(
    private val produto: ProdutoEntity,
    private val paraExcluir: MutableState<ProdutoEntity?>,
) : () -> Unit {
    override fun invoke() {
        paraExcluir.value = produto
    }
}

/**
 * Preenche o onToggle de [ProdutoItem]: alterna a disponibilidade do produto, como o
 * interruptor da tela de Produtos. Sem token o produto é salvo no aparelho e fica pendente.
 */
internal class ProdutoAlternarDisponibilidadeAction(
    private val escopo: CoroutineScope,
    private val app: BelriNiaApp,
    private val produto: ProdutoEntity,
    private val token: String?,
    private val contexto: Context,
) : () -> Unit {
    override fun invoke() {
        escopo.launch {
            app.produtoRepository.alternarDisponibilidade(produto, token.orEmpty())
            Toast.makeText(contexto, "Disponibilidade atualizada", Toast.LENGTH_SHORT).show()
        }
    }
}
