/*
 * An order that copies the customer's name and phone into itself instead of referring to a
 * Cliente, and keeps its items, payment method, status, creation time and a stored total.
 */
package com.belrinia.app.domain.model

data class Pedido(
    val id: String,
    val vendedorId: String,
    val clienteNome: String,
    val clienteTelefone: String,
    val enderecoEntrega: String?,
    val itens: List<ItemPedido>,
    val formaPagamento: FormaPagamento,
    val status: StatusPedido,
    val criadoEm: Long,
    val total: Double
)
