/*
 * Cashback record keyed by telephone, with an optional name and a balance that defaults to zero.
 */
package com.belrinia.app.data.remote.dto

data class CashbackClienteDto(
    val telefone: String,
    val nome: String? = null,
    val saldo: Double = 0.0
)
