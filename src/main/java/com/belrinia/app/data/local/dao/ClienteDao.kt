/*
 * Room data access for a vendedor's customers: save, a live list sorted by name, and delete by id.
 */
package com.belrinia.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belrinia.app.data.local.entity.ClienteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ClienteDao {

    /**
     * REPLACE overwrites every column of a row that conflicts.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun salvar(cliente: ClienteEntity)

    @Query("SELECT * FROM cliente WHERE vendedorId = :vendedorId ORDER BY nome")
    fun observarClientes(vendedorId: String): Flow<List<ClienteEntity>>

    @Query("DELETE FROM cliente WHERE id = :id")
    suspend fun remover(id: String)
}
