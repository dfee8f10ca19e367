/*
 * Keeps a seller's products in a local database and mirrors them with a remote API, always writing
 * locally first and marking a row synchronized only after the server accepts it. Creating, editing
 * and toggling all go through salvarProduto, which stores the row as pending and then calls
 * sincronizarComServidor. Pending rows can be resent later with sincronizarPendentes.
 * sincronizarDoServidor pulls the server list but skips pending ids so local edits win, and drops
 * synced rows the server no longer lists.
 */
package com.belrinia.app.data.repository

import com.belrinia.app.data.local.dao.ProdutoDao
import com.belrinia.app.data.local.entity.ProdutoEntity
import com.belrinia.app.data.remote.ApiService
import com.belrinia.app.data.remote.dto.ProdutoDto
import com.belrinia.app.util.chamarApi
import kotlinx.coroutines.flow.Flow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.UUID

class ProdutoRepository(
    private val dao: ProdutoDao,
    private val api: ApiService,
) {
    fun observarProdutos(vendedorId: String): Flow<List<ProdutoEntity>> =
        dao.observarProdutos(vendedorId)

    suspend fun buscarPorId(id: String): ProdutoEntity? = dao.buscarPorId(id)

    /** Salva no banco local e envia ao servidor; retorna uma mensagem de aviso ou null se sincronizou. */
    suspend fun salvarProduto(vendedorId: String, produto: ProdutoEntity, token: String): String? {
        // The row is saved locally before any network call, so it persists even when the upload
        // fails. It stays pending until the server accepts it.
        val comDono = produto.copy(vendedorId = vendedorId, sincronizado = false)
        dao.salvar(comDono)
        return sincronizarComServidor(comDono, token)
    }

    suspend fun novoProduto(
        vendedorId: String,
        nome: String,
        descricao: String,
        preco: Double,
        categoria: String,
        imagemUrl: String?,
        token: String,
        disponivel: Boolean = true,
    ): String? {
        // The id is generated on the device, so the local row and the copy sent to the server
        // share it from the first save.
        val produto = ProdutoEntity(
            id = UUID.randomUUID().toString(),
            vendedorId = vendedorId,
            nome = nome,
            descricao = descricao,
            preco = preco,
            categoria = categoria,
            imagemUrl = imagemUrl,
            disponivel = disponivel,
        )
        return salvarProduto(vendedorId, produto, token)
    }

    /**
     * Toggling uses the full save path, so the flipped flag is stored locally even offline and the
     * caller gets the same null-or-warning result.
     */
    suspend fun alternarDisponibilidade(produto: ProdutoEntity, token: String): String? =
        salvarProduto(produto.vendedorId, produto.copy(disponivel = !produto.disponivel), token)

    suspend fun remover(id: String, token: String): Result<Unit> =
        chamarApi { api.removerProduto("Bearer $token", id) }.map {
            // This runs only when the API call succeeded, so a failed delete leaves the product in
            // the database and the Result stays a failure.
            dao.remover(id)
        }
            .recoverCatching { erro ->
                val msg = erro.message.orEmpty()
                // The offline message is matched by exact text and replaced with an explanation,
                // an empty message gets a generic one, and any other message passes through
                // unchanged.
                val msgAmigavel = when {
                    msg == "Sem conexão com a internet." ->
                        "Sem internet. Para excluir é preciso estar online, assim o produto também sai do cardápio dos clientes."
                    msg.isBlank() -> "Não foi possível excluir o produto."
                    else -> msg
                }
                // Throwing inside recoverCatching keeps the Result failed but with the rewritten
                // message.
                throw Exception(msgAmigavel)
            }

    /**
     * Envia o produto ao servidor. Em caso de sucesso marca-o como sincronizado e retorna null;
     * caso contrário retorna a mensagem a exibir ao usuário.
     */
    private suspend fun sincronizarComServidor(
        produto: ProdutoEntity,
        token: String,
    ): String? {
        val item = ProdutoDto(
            id = produto.id,
            nome = produto.nome,
            descricao = produto.descricao,
            preco = produto.preco,
            categoria = produto.categoria,
            imagemUrl = produto.imagemUrl,
            disponivel = produto.disponivel,
        )

        val resultado = chamarApi { api.criarProduto("Bearer $token", item) }

        return if (resultado.isSuccess) {
            // The row is written again with sincronizado = true so later syncs no longer treat it
            // as pending.
            dao.salvar(produto.copy(sincronizado = true))
            null
        } else {
            val msg = resultado.exceptionOrNull()?.message ?: ""
            // Offline failures become a "saved on the device" notice, and other failures return
            // their raw message, which is an empty string rather than null when the error had
            // none.
            if (msg == "Sem conexão com a internet.") "Salvo no aparelho. Será enviado quando houver internet." else msg
        }
    }

    /**
     * Sincroniza o catálogo completo do servidor para o banco local.
     * Itens com [pendentesDeSincronizacao] não sincronizados são preservados
     * (os dados locais têm prioridade sobre o servidor).
     */
    suspend fun sincronizarDoServidor(vendedorId: String, token: String) {
        // A failed call or a null body ends the sync early and leaves the database untouched.
        val resposta = chamarApi { api.listarMeusProdutos("Bearer $token") }.getOrNull() ?: return
        val produtosServidor = resposta.body() ?: return

        // For example, if product A is pending locally and the server also lists A, the server
        // copy is skipped, so A's local edits survive until they are resent.
        val idsPendentes = dao.pendentesDeSincronizacao().map { it.id }.toSet()

        produtosServidor
            .filter { it.id !in idsPendentes }
            .forEach { dto ->
                dao.salvar(
                    ProdutoEntity(
                        id = dto.id,
                        vendedorId = vendedorId,
                        nome = dto.nome,
                        descricao = dto.descricao ?: "",
                        preco = dto.preco,
                        categoria = dto.categoria ?: "",
                        imagemUrl = dto.imagemUrl,
                        disponivel = dto.disponivel,
                        sincronizado = true,
                    )
                )
            }

        // Remove localmente os produtos já sincronizados que não existem mais no servidor
        val idsServidor = produtosServidor.map { it.id }.toSet()
        // For example, if the local synced ids are {A, B} and the server returns only {A}, B is
        // removed locally.
        dao.idsSincronizados(vendedorId)
            .filter { it !in idsServidor }
            .forEach { dao.remover(it) }
    }

    /**
     * Reenvia produtos criados/editados offline após recuperar conexão.
     */
    suspend fun sincronizarPendentes(token: String) {
        val pendentes = dao.pendentesDeSincronizacao()
        // Rows are resent one after another and the returned messages are discarded, so any row
        // that fails again simply stays pending for the next call.
        pendentes.forEach { produto ->
            sincronizarComServidor(produto, token)
        }
    }

    suspend fun uploadImagem(bytes: ByteArray, nomeArquivo: String, tipoMime: String, token: String): Result<String> {
        return runCatching {
            // The part is sent under the field name "imagem", and if tipoMime cannot be parsed the
            // body goes out with no media type.
            val part = MultipartBody.Part.createFormData(
                "imagem",
                nomeArquivo,
                bytes.toRequestBody(tipoMime.toMediaTypeOrNull()),
            )
            // A non-success status throws with the HTTP code, and a success without imagemUrl also
            // throws; runCatching turns these and any network exception into a failed Result.
            val response = api.uploadImagemProduto("Bearer $token", part)
            if (response.isSuccessful) response.body()?.imagemUrl
                ?: throw Exception("Resposta inválida do servidor")
            else throw Exception("Falha ao enviar imagem (${response.code()})")
        }
    }
}
