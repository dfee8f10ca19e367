/*
 * Saves the form's product, updating an existing one when atual is given or creating a new one
 * otherwise. Both paths pass the same trimmed text fields, price, image and availability. The
 * repository result is an optional warning. Afterwards the busy flag is cleared and the screen is
 * popped.
 */
package com.belrinia.app.ui.produtos

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.local.entity.ProdutoEntity

suspend fun salvarProdutoForm(
    atual: ProdutoEntity?,
    app: BelriNiaApp,
    vendedorId: String,
    valor: Double,
    token: String,
    navController: NavHostController,
    nome: MutableState<String>,
    descricao: MutableState<String>,
    categoria: MutableState<String>,
    imagemUrl: MutableState<String?>,
    disponivel: MutableState<Boolean>,
    contexto: Context,
    processando: MutableState<Boolean>,
) {
    val aviso =
        if (atual != null) {
            // copy keeps the id and every field not listed, replacing only the edited values.
            val editando = atual.copy(
                nome = nome.value.trim(),
                descricao = descricao.value.trim(),
                preco = valor,
                categoria = categoria.value.trim(),
                imagemUrl = imagemUrl.value,
                disponivel = disponivel.value,
            )
            app.produtoRepository.salvarProduto(vendedorId, editando, token)
        } else {
            app.produtoRepository.novoProduto(
                vendedorId = vendedorId,
                nome = nome.value.trim(),
                descricao = descricao.value.trim(),
                preco = valor,
                categoria = categoria.value.trim(),
                imagemUrl = imagemUrl.value,
                token = token,
                disponivel = disponivel.value,
            )
        }
    // A non-null result is only shown as a toast. It does not stop the flow, so navigation back
    // happens after every save.
    if (aviso != null) {
        Toast.makeText(contexto, aviso, Toast.LENGTH_LONG).show()
    }
    processando.value = false
    // Pops after the flag is cleared.
    navController.popBackStack()
}
