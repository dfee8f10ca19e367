/*
 * Room data access for a vendedor's orders: save with replace, live lists and a live single order,
 * status and location updates, an in-progress query, an existence count and a one-shot lookup.
 */
package com.belrinia.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belrinia.app.data.local.entity.PedidoEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PedidoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun salvar(pedido: PedidoEntity)

    /**
     * Newest first, by criadoEm.
     */
    @Query("SELECT * FROM pedido WHERE vendedorId = :vendedorId ORDER BY criadoEm DESC")
    fun observarPedidos(vendedorId: String): Flow<List<PedidoEntity>>

    /**
     * An unknown pedidoId updates no rows and raises no error.
     */
    @Query("UPDATE pedido SET status = :novoStatus WHERE id = :pedidoId")
    suspend fun atualizarStatus(pedidoId: String, novoStatus: String)

    /**
     * Only these three status strings count as in progress. Any other status, including new ones,
     * is left out.
     */
    @Query("SELECT * FROM pedido WHERE vendedorId = :vendedorId AND status IN ('pronto', 'aguardando_pagamento', 'aguardando_mais_pagamento') ORDER BY criadoEm DESC")
    suspend fun emAndamento(vendedorId: String): List<PedidoEntity>

    /**
     * Emits null while no order has this id, and emits again once one is saved.
     */
    @Query("SELECT * FROM pedido WHERE id = :pedidoId")
    fun observarPorId(pedidoId: String): Flow<PedidoEntity?>

    /**
     * LIMIT applies to the single count row, so the value is the number of rows with this id.
     */
    @Query("SELECT COUNT(*) FROM pedido WHERE id = :pedidoId LIMIT 1")
    suspend fun existe(pedidoId: String): Int

    /**
     * precisaoM may be null. atualizadoEm is set to em in the same statement.
     */
    @Query("UPDATE pedido SET latitude = :latitude, longitude = :longitude, precisaoM = :precisaoM, atualizadoEm = :em WHERE id = :pedidoId")
    suspend fun atualizarLocalizacao(pedidoId: String, latitude: Double, longitude: Double, precisaoM: Double?, em: Long)

    /**
     * Unlike atualizarLocalizacao, this leaves atualizadoEm unchanged.
     */
    @Query("UPDATE pedido SET latitude = NULL, longitude = NULL, precisaoM = NULL WHERE id = :pedidoId")
    suspend fun limparLocalizacao(pedidoId: String)

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM pedido WHERE id = :pedidoId LIMIT 1")
    suspend fun buscar(pedidoId: String): PedidoEntity?
}
