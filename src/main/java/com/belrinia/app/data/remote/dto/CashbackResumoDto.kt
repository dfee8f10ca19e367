/*
 * Holds cashback totals, a client count and a CashbackClienteDto list, each defaulting to zero or
 * empty.
 */
package com.belrinia.app.data.remote.dto

data class CashbackResumoDto(
    val creditadoTotal: Double = 0.0,
    val usadoTotal: Double = 0.0,
    val saldoEmAberto: Double = 0.0,
    val clientesComSaldo: Int = 0,
    val clientes: List<CashbackClienteDto> = emptyList()
)
