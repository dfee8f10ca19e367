/*
 * Switches cashback on or off through the repository and sets the busy flag while the call runs.
 */
package com.belrinia.app.ui.cashback

import android.content.Context

import androidx.compose.runtime.MutableState

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CashbackConfigDto

internal suspend fun BelriNiaApp.ligarDesligarCashback(
    token: String,
    ligado: Boolean,
    ocupado: MutableState<Boolean>,
    config: MutableState<CashbackConfigDto?>,
    contexto: Context,
) {
    ocupado.value = true
    // On success the returned config replaces the shown one. On failure a notice shows the error
    // message or a fallback text, and the config is left as it was.
    cashbackRepository.ligarDesligar(token, ligado).fold(
        onSuccess = { config.value = it },
        onFailure = { aviso(contexto, it.message ?: "Não foi possível alterar.") },
    )
    // Reached after either branch.
    ocupado.value = false
}
