/*
 * Describes one order line: product id and name, quantity and unit price.
 */
package com.belrinia.app.data.remote.dto

data class ItemPedidoDto(
    val produtoId: String,
    val nomeProduto: String,
    val quantidade: Int,
    val precoUnitario: Double
)
