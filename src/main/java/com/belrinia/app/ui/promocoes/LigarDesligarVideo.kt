/*
 * Turns the video on or off on the server and replaces the shown video with the response.
 */
package com.belrinia.app.ui.promocoes

import android.content.Context

import androidx.compose.runtime.MutableState

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.VideoJanelaDto

internal suspend fun ligarDesligarVideo(
    app: BelriNiaApp,
    token: String,
    ligado: Boolean,
    ocupado: MutableState<Boolean>,
    video: MutableState<VideoJanelaDto?>,
    contexto: Context,
) {
    ocupado.value = true
    app.promocaoRepository.ligarDesligarVideo(token, ligado)
        .onSuccess { video.value = it }
        .onFailure { mostrarAviso(contexto, it.message ?: "Não foi possível alterar.") }
    // The busy flag is lowered after a success or a failure, because neither handler returns
    // early.
    ocupado.value = false
}
