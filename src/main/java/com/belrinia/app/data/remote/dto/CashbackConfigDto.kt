/*
 * Cashback settings whose constructor defaults are inactive, percentual 5.0, no order minimum and
 * a usage cap of 100.
 */
package com.belrinia.app.data.remote.dto

data class CashbackConfigDto(
    val ativo: Boolean = false,
    val percentual: Double = 5.0,
    val pedidoMinimo: Double? = null,
    val usoMaximoPercentual: Int = 100
)
