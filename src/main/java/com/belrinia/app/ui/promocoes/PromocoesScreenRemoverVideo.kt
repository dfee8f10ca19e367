/*
 * Removes the window's current video through the repository. On success it clears videoState; on
 * failure it shows a warning.
 */
package com.belrinia.app.ui.promocoes

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.VideoJanelaDto

/**
 * Ação que remove o vídeo atual da janela.
 */
internal class PromocoesScreenRemoverVideo(
    private val app: BelriNiaApp,
    private val token: String,
    private val videoState: MutableState<VideoJanelaDto?>,
    private val contexto: Context,
) {
    /**
     * Callers need a coroutine. Unlike the coupon actions, no busy flag is set and nothing is
     * reloaded.
     */
    suspend operator fun invoke() {
        // Hides the video by setting videoState to null locally.
        app.promocaoRepository.removerVideo(token).fold(
            onSuccess = { videoState.value = null },
            onFailure = { erro -> mostrarAviso(contexto, erro.message ?: "Não foi possível remover.") }
        )
    }
}
