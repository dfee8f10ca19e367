/*
 * One order line that keeps the product id and name, the quantity and the unit price.
 */
package com.belrinia.app.domain.model

data class ItemPedido(
    val produtoId: String,
    val nomeProduto: String,
    val quantidade: Int,
    val precoUnitario: Double
)
