/*
 * Defines the Room table of customers, one row per customer keyed by a text id.
 */
package com.belrinia.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cliente")
data class ClienteEntity(
    @PrimaryKey val id: String,
    val vendedorId: String,
    val nome: String,
    val telefone: String,
    val endereco: String?,
    val observacoes: String?
)
