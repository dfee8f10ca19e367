/*
 * Defines the Room row stored in the pedidos table, keyed by its String id. The location,
 * promotion and cashback columns have default values, so callers can build an instance without
 * them.
 */
package com.belrinia.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Money fields are Double. desconto and both cashback amounts default to zero, cashbackCreditado
 * defaults to false, and subtotal, cupomTitulo and the location columns default to null.
 */
@Entity(tableName = "pedidos")
data class PedidoEntity(
    @PrimaryKey val id: String,
    val vendedorId: String,
    val clienteNome: String,
    val clienteTelefone: String,
    val enderecoEntrega: String?,
    val itensJson: String,
    val formaPagamento: String,
    val status: String,
    val criadoEm: Long,
    val total: Double,
    // Localização
    val latitude: Double? = null,
    val longitude: Double? = null,
    val precisaoM: Double? = null,
    val localizacaoEm: Long? = null,
    // Promoções
    val subtotal: Double? = null,
    val desconto: Double = 0.0,
    val cupomTitulo: String? = null,
    // Cashback
    val cashbackUsado: Double = 0.0,
    val cashbackGanho: Double = 0.0,
    val cashbackCreditado: Boolean = false
)
