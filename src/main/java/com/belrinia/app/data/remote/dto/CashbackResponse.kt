/*
 * Wraps a required CashbackConfigDto with an optional resumo that defaults to null.
 */
package com.belrinia.app.data.remote.dto

data class CashbackResponse(
    val config: CashbackConfigDto,
    val resumo: CashbackResumoDto? = null
)
