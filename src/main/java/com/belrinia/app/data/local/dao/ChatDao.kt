/*
 * Room data access for chat messages of an order: an insert that keeps any existing copy, a live
 * stream per pedidoId, an existence count, and delete by id.
 */
package com.belrinia.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belrinia.app.data.local.entity.MensagemChatEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ChatDao {

    // Ignora se já existe
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun salvar(mensagem: MensagemChatEntity)

    /**
     * Rows with the same enviadoEm have no fixed order among themselves.
     */
    @Query("SELECT * FROM mensagem_chat WHERE pedidoId = :pedidoId ORDER BY enviadoEm ASC")
    fun observarMensagens(pedidoId: String): Flow<List<MensagemChatEntity>>

    @Query("SELECT COUNT(*) FROM mensagem_chat WHERE id = :id")
    suspend fun existe(id: String): Int

    @Query("DELETE FROM mensagem_chat WHERE id = :id")
    suspend fun remover(id: String)
}
