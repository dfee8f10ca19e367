/*
 * Describes a new order: customer name and phone, an optional delivery address, ItemPedidoDto
 * lines and payment method; usarCashback and virarCliente default to false.
 */
package com.belrinia.app.data.remote.dto

data class NovoPedidoRequest(
    val clienteNome: String,
    val clienteTelefone: String,
    val enderecoEntrega: String?,
    val itens: List<ItemPedidoDto>,
    val formaPagamento: String,
    val usarCashback: Boolean = false,
    val virarCliente: Boolean = false
)
