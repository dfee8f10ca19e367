/*
 * Deletes one coupon by its id. On success it reloads coupons together with the video, error and
 * loading state. On failure it only shows a notice with the message or a fallback text.
 */
package com.belrinia.app.ui.promocoes

import android.content.Context

import androidx.compose.runtime.MutableState

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CupomDto
import com.belrinia.app.data.remote.dto.VideoJanelaDto

internal suspend fun excluirCupom(
    app: BelriNiaApp,
    token: String,
    cupom: CupomDto,
    cupons: MutableState<List<CupomDto>>,
    video: MutableState<VideoJanelaDto?>,
    erro: MutableState<String?>,
    carregando: MutableState<Boolean>,
    contexto: Context,
) {
    app.promocaoRepository.excluirCupom(token, cupom.id)
        .onSuccess { recarregarCupons(app, token, cupons, video, erro, carregando) }
        .onFailure { mostrarAviso(contexto, it.message ?: "Não foi possível excluir.") }
}
