/*
 * Declares Room operations on the vendedor table, which they treat as holding one logged-in
 * vendor: reads take the first row via LIMIT 1, and limpar removes every row.
 */
package com.belrinia.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.belrinia.app.data.local.entity.VendedorEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface VendedorDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun salvar(vendedor: VendedorEntity)

    @Query("SELECT * FROM vendedor LIMIT 1")
    fun observarVendedorLogado(): Flow<VendedorEntity?>

    @Query("SELECT * FROM vendedor LIMIT 1")
    suspend fun buscarVendedorLogado(): VendedorEntity?

    @Query("DELETE FROM vendedor")
    suspend fun limpar()

    /**
     * The subquery picks one id, so only that row changes even if several exist; passing null
     * clears the key.
     */
    @Query("UPDATE vendedor SET chavePix = :chavePix WHERE id = (SELECT id FROM vendedor LIMIT 1)")
    suspend fun atualizarChavePix(chavePix: String?)
}
