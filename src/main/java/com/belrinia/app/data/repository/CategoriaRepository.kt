/*
 * Wraps the category endpoints of the remote API in Result values and sends the token as a Bearer
 * header with each request. Rename and remove call the server first, then change local product
 * rows through ProdutoDao only after that call succeeds. A failed request leaves local data as it
 * was.
 */
package com.belrinia.app.data.repository

import com.belrinia.app.data.local.dao.ProdutoDao
import com.belrinia.app.data.remote.ApiService
import com.belrinia.app.data.remote.dto.CategoriaDto
import com.belrinia.app.data.remote.dto.CategoriaRequest
import com.belrinia.app.data.remote.dto.RenomearCategoriaRequest
import com.belrinia.app.util.chamarApi

/**
 * Listas (categorias) de produtos do cardápio. Ao renomear ou remover uma lista no servidor,
 * atualiza também a coluna de categoria dos produtos locais.
 */
class CategoriaRepository(
    private val api: ApiService,
    private val produtoDao: ProdutoDao
) {
    private fun bearer(token: String) = "Bearer $token"

    suspend fun listar(token: String): Result<List<CategoriaDto>> {
        val resultado = chamarApi { api.listarCategorias(bearer(token)) }
        return if (resultado.isSuccess) {
            // A successful call with no body gives an empty list, not a failure.
            Result.success(resultado.getOrNull()?.body() ?: emptyList())
        } else {
            Result.failure(resultado.exceptionOrNull() ?: Exception("Falha ao carregar as listas."))
        }
    }

    suspend fun criar(token: String, nome: String): Result<String> {
        val resultado = chamarApi { api.criarCategoria(bearer(token), CategoriaRequest(nome = nome)) }
        return if (resultado.isSuccess) {
            // Returns the name the server sends back, or the requested name when the body or its
            // name is null: criar(t, "Doces") gives "Doces" when the body is empty.
            Result.success(resultado.getOrNull()?.body()?.nome ?: nome)
        } else {
            Result.failure(resultado.exceptionOrNull() ?: Exception("Falha ao criar a lista."))
        }
    }

    suspend fun renomear(
        token: String,
        vendedorId: String,
        antigo: String,
        novo: String
    ): Result<String> {
        val resultado =
            chamarApi { api.renomearCategoria(bearer(token), RenomearCategoriaRequest(antigo, novo)) }
        if (resultado.isFailure) {
            return Result.failure(resultado.exceptionOrNull() ?: Exception("Falha ao renomear a lista."))
        }
        // The server's returned name takes priority over novo, so local products get the name the
        // server stored.
        val nomeFinal = resultado.getOrNull()?.body()?.nome ?: novo
        // Atualiza o nome da lista nos produtos locais.
        produtoDao.renomearCategoria(vendedorId, antigo, nomeFinal)
        return Result.success(nomeFinal)
    }

    /**
     * As in renomear, local products change only after the server accepts the delete, through the
     * same DAO rename query with an empty target name.
     */
    suspend fun remover(token: String, vendedorId: String, nome: String): Result<Unit> {
        val resultado = chamarApi { api.removerCategoria(bearer(token), nome) }
        if (resultado.isFailure) {
            return Result.failure(resultado.exceptionOrNull() ?: Exception("Falha ao excluir a lista."))
        }
        // Os produtos da lista removida ficam sem categoria (nome vazio).
        produtoDao.renomearCategoria(vendedorId, nome, "")
        return Result.success(Unit)
    }
}
