package com.belrinia.app.ui.promocoes

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CupomDto
import com.belrinia.app.data.remote.dto.VideoJanelaDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Ação que alterna a validade de um cupom.
 */
internal class PromocoesScreenDesligarCupom(
    private val escopo: CoroutineScope,
    private val app: BelriNiaApp,
    private val token: String,
    private val cupom: CupomDto,
    private val ocupadoState: MutableState<Boolean>,
    private val cuponsState: MutableState<List<CupomDto>>,
    private val videoState: MutableState<VideoJanelaDto?>,
    private val erroState: MutableState<String?>,
    private val carregandoState: MutableState<Boolean>,
    private val contexto: Context,
) : (Boolean) -> Unit {
    /**
     * Returns at once; the validity change runs in a coroutine launched in escopo, so the caller
     * never suspends.
     */
    override fun invoke(ligado: Boolean) {
        escopo.launch {
            // A new action is built per call so it carries this ligado value; unlike the display
            // toggle, it is sent as ativo.
            PromocoesScreenDesligarCupomAcao(
                app = app,
                token = token,
                cupom = cupom,
                ligado = ligado,
                ocupadoState = ocupadoState,
                cuponsState = cuponsState,
                videoState = videoState,
                erroState = erroState,
                carregandoState = carregandoState,
                contexto = contexto,
            ).invoke()
        }
    }
}
