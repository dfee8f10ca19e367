/*
 * Holds one order as immutable values: customer, items, payment, status, creation time, total, and
 * optional location, discount and cashback data.
 */
package com.belrinia.app.data.remote.dto

/**
 * Every parameter from latitude onward has a default, so callers may omit them: nullable ones
 * become null, amounts 0.0, cashbackCreditado false.
 */
data class PedidoDto(
    val id: String,
    val clienteNome: String,
    val clienteTelefone: String,
    val enderecoEntrega: String?,
    val itens: List<ItemPedidoDto>,
    val formaPagamento: String,
    val status: String,
    val criadoEm: Long,
    val total: Double,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val precisao: Double? = null,
    val localizacaoEm: Long? = null,
    val subtotal: Double? = null,
    val desconto: Double = 0.0,
    val cupomTitulo: String? = null,
    val cashbackUsado: Double = 0.0,
    val cashbackGanho: Double = 0.0,
    val cashbackCreditado: Boolean = false
)
