/*
 * Carries a cashback config update in which all four fields are nullable and default to null.
 */
package com.belrinia.app.data.remote.dto

data class CashbackConfigRequest(
    val ativo: Boolean? = null,
    val percentual: Double? = null,
    val pedidoMinimo: Double? = null,
    val usoMaximoPercentual: Int? = null
)
