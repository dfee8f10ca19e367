/*
 * Saves the title, coupon id and active flag without uploading a new file. On success, the
 * returned video replaces the shown one, editing mode closes and terminou gets null. On failure,
 * terminou gets the message or a fallback text.
 */
package com.belrinia.app.ui.promocoes

import androidx.compose.runtime.MutableState

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.VideoJanelaDto

/** Atualiza título/cupom/ativo do vídeo (sem precisar de arquivo novo). */
internal suspend fun salvarDadosVideo(
    app: BelriNiaApp,
    token: String,
    titulo: String,
    cupomId: String,
    ativo: Boolean,
    terminou: (erro: String?) -> Unit,
    video: MutableState<VideoJanelaDto?>,
    editandoVideo: MutableState<Boolean>,
) {
    app.promocaoRepository
        .salvarDadosVideo(token, titulo, cupomId, ativo)
        .onSuccess {
            video.value = it
            editandoVideo.value = false
            terminou(null)
        }
        .onFailure { terminou(it.message ?: "Não foi possível salvar.") }
}
