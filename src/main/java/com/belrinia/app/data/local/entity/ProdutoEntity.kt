/*
 * Defines the Room row stored in the produtos table, keyed by its String id.
 */
package com.belrinia.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A new instance has sincronizado set to false unless the caller passes true.
 */
@Entity(tableName = "produtos")
data class ProdutoEntity(
    @PrimaryKey val id: String,
    val vendedorId: String,
    val nome: String,
    val descricao: String,
    val preco: Double,
    val categoria: String,
    val imagemUrl: String?,
    val disponivel: Boolean,
    val sincronizado: Boolean = false
)
