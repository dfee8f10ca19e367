/*
 * Uploads the picked video file with its title, coupon id and active flag. On success, the
 * returned video replaces the shown one and the pending pick is cleared. terminou then gets null
 * and coupons are reloaded. On failure, only terminou gets the error message or a fallback text.
 */
package com.belrinia.app.ui.promocoes

import android.content.Context

import androidx.compose.runtime.MutableState

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CupomDto
import com.belrinia.app.data.remote.dto.VideoJanelaDto
import com.belrinia.app.util.ArquivoUriRequestBody

/** Envia o vídeo escolhido com título, cupom e estado ativo, e recarrega a tela ao concluir. */
internal suspend fun enviarVideo(
    contexto: Context,
    arquivo: VideoEscolhido,
    progresso: (Float) -> Unit,
    app: BelriNiaApp,
    token: String,
    titulo: String,
    cupomId: String,
    ativo: Boolean,
    terminou: (erro: String?) -> Unit,
    video: MutableState<VideoJanelaDto?>,
    escolhido: MutableState<VideoEscolhido?>,
    cupons: MutableState<List<CupomDto>>,
    erro: MutableState<String?>,
    carregando: MutableState<Boolean>,
) {
    // The body reads the file through its content URI using the picked MIME type and size, and
    // passes upload updates to progresso.
    val corpo = ArquivoUriRequestBody(
        contexto.contentResolver,
        arquivo.uri,
        arquivo.tipo,
        arquivo.tamanho,
        progresso,
    )
    // The sent file name is "video." plus the picked extension, so the file's own name is not
    // sent.
    app.promocaoRepository
        .enviarVideo(token, corpo, "video.${arquivo.extensao}", titulo, cupomId, ativo)
        .onSuccess {
            // video is updated and terminou(null) is called before recarregarCupons runs.
            video.value = it
            escolhido.value = null
            terminou(null)
            recarregarCupons(app, token, cupons, video, erro, carregando)
        }
        .onFailure { terminou(it.message ?: "Não foi possível enviar o vídeo.") }
}
