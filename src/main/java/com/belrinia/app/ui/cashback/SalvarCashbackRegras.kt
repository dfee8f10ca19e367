/*
 * Saves the cashback percentage, optional minimum and usage limit, then reports the outcome
 * through the terminou callback.
 */
package com.belrinia.app.ui.cashback

import androidx.compose.runtime.MutableState

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CashbackConfigDto

internal suspend fun BelriNiaApp.salvarCashbackRegras(
    token: String,
    percentual: Double,
    minimo: Double?,
    usoMax: Int,
    terminou: (String?) -> Unit,
    config: MutableState<CashbackConfigDto?>,
    editando: MutableState<Boolean>,
) {
    // Success stores the returned config, closes edit mode and calls terminou with null. Failure
    // leaves edit mode open and passes the error message, or a fallback text, to terminou.
    cashbackRepository.salvarRegras(token, percentual, minimo, usoMax).fold(
        onSuccess = {
            config.value = it
            editando.value = false
            terminou(null)
        },
        onFailure = { terminou(it.message ?: "Não foi possível salvar.") },
    )
}
