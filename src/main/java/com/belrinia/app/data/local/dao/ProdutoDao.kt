/*
 * Room data access for a vendedor's products, built around a sync status column. Local edits set
 * statusSincronizacao to 'pendente', and deletes only set removido, so the row stays in the table.
 * pendentesDeSincronizacao collects everything still to send, and idsSincronizados lists what is
 * confirmed.
 */
package com.belrinia.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belrinia.app.data.local.entity.ProdutoEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProdutoDao {

    /**
     * Sorted by ordemNaLista, with nome breaking ties. Soft-removed rows are not filtered out
     * here.
     */
    @Query("SELECT * FROM produto WHERE vendedorId = :vendedorId ORDER BY ordemNaLista, nome")
    fun observarProdutos(vendedorId: String): Flow<List<ProdutoEntity>>

    @Query("SELECT * FROM produto WHERE id = :id")
    suspend fun buscarPorId(id: String): ProdutoEntity?

    /** Produtos pendentes, com falha ou com remoção ainda não confirmada. */
    @Query("""
        SELECT * FROM produto
        WHERE statusSincronizacao IN ('pendente', 'falha')
           OR (removido = 1 AND statusSincronizacao != 'removido')
    """)
    /**
     * A row with removido = 1 whose status is already 'removido' is excluded. This query spans
     * every vendedor.
     */
    suspend fun pendentesDeSincronizacao(): List<ProdutoEntity>

    /**
     * Removed rows are included too if their status is 'sincronizado'.
     */
    @Query("SELECT id FROM produto WHERE vendedorId = :vendedorId AND statusSincronizacao = 'sincronizado'")
    suspend fun idsSincronizados(vendedorId: String): List<String>

    /**
     * REPLACE overwrites the whole row, including its statusSincronizacao and removido values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun salvar(produto: ProdutoEntity)

    // Marca como removido localmente — sincroniza depois
    @Query("UPDATE produto SET removido = 1, statusSincronizacao = 'pendente' WHERE id = :id")
    suspend fun remover(id: String)

    // Renomear categoria em lote: todo produto ativo do vendedor na categoria
    // antiga vai para a nova e entra na fila de sincronização.
    @Query("""
        UPDATE produto SET categoria = :novo, statusSincronizacao = 'pendente'
        WHERE vendedorId = :vendedorId AND categoria = :antigo AND removido = 0
    """)
    /**
     * If no row matches, nothing changes. Removed products keep the old category name.
     */
    suspend fun renomearCategoria(vendedorId: String, antigo: String, novo: String)
}
