/*
 * Entry point that passes the app receiver explicitly to recarregar, together with the token and
 * the config, summary, error and loading state holders.
 */
package com.belrinia.app.ui.cashback

import androidx.compose.runtime.MutableState

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CashbackConfigDto
import com.belrinia.app.data.remote.dto.CashbackResumoDto

internal suspend fun BelriNiaApp.recarregarCashback(
    token: String,
    config: MutableState<CashbackConfigDto?>,
    resumo: MutableState<CashbackResumoDto?>,
    erro: MutableState<String?>,
    carregando: MutableState<Boolean>,
) {
    recarregar(this, token, config, resumo, erro, carregando)
}
