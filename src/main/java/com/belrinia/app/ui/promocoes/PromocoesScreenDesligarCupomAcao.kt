package com.belrinia.app.ui.promocoes

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CupomDto
import com.belrinia.app.data.remote.dto.VideoJanelaDto

/**
 * Ação que executa a alteração de validade do cupom.
 */
internal class PromocoesScreenDesligarCupomAcao(
    private val app: BelriNiaApp,
    private val token: String,
    private val cupom: CupomDto,
    private val ligado: Boolean,
    private val ocupadoState: MutableState<Boolean>,
    private val cuponsState: MutableState<List<CupomDto>>,
    private val videoState: MutableState<VideoJanelaDto?>,
    private val erroState: MutableState<String?>,
    private val carregandoState: MutableState<Boolean>,
    private val contexto: Context,
) {
    suspend operator fun invoke() {
        // The busy flag covers both the request and the list reload, and is set back to false only
        // after fold returns.
        ocupadoState.value = true
        // ligado goes to ativo, not mostrarJanela; on failure the list is left as is and
        // only a warning is shown.
        app.promocaoRepository.ligarDesligarCupom(token, cupom.id, ativo = ligado)
            .fold(
                onSuccess = {
                    recarregarCupons(app, token, cuponsState, videoState, erroState, carregandoState)
                },
                onFailure = { erro -> mostrarAviso(contexto, erro.message ?: "Não foi possível alterar.") }
            )
        ocupadoState.value = false
    }
}
