/*
 * Adds one row per coupon to a lazy list, each a CupomCard whose callbacks write into state
 * holders the caller owns. Delete only stores the coupon in cupomParaExcluir, while navigation and
 * the window action come from separate callback builders. The on and off actions vibrate, then
 * launch a coroutine in escopo that raises ocupado, saves the coupon through the promotion
 * repository with ativo set, reloads the list on success and sets erro on failure. Rows are keyed
 * by id, so ids must be unique within items.
 */
package com.belrinia.app.ui.promocoes

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CupomDto
import com.belrinia.app.data.remote.dto.VideoJanelaDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Cada item da lista de cupons: um [CupomCard] com as ações de abrir, excluir, mostrar na janela,
 * ligar e desligar.
 */
internal fun LazyListScope.itensDosCupons(items: List<CupomDto>, navController: NavHostController, escopo: CoroutineScope, app: BelriNiaApp, token: String, contexto: Context, ocupado: MutableState<Boolean>, cupomParaExcluir: MutableState<CupomDto?>, cupons: MutableState<List<CupomDto>>, video: MutableState<VideoEscolhido?>, erro: MutableState<String?>, carregando: MutableState<Boolean>, janela: MutableState<VideoJanelaDto?>) = items(items, key = { it.id }) { cupom ->
    CupomCard(
        cupom, ocupado.value, onNavegar = PromocoesScreenNavegarCupom(navController, cupom),
        onExcluir = { cupomParaExcluir.value = cupom },
        onMostrarJanela = PromocoesScreenLigarCupom(escopo, app, token, cupom, ocupado, cupons, janela, erro, carregando, contexto),
        onLigar = {
            haptica.tocar(contexto, HapticMotor.Padrao)
            escopo.launch {
                // Raised before the request so every card, which receives ocupado.value, sees the
                // pending save.
                ocupado.value = true
                // Sends the coupon's own fields with ativo forced to true; the value returned on
                // success is ignored.
                app.promocaoRepository.editarCupom(token, cupom.id, cupom.toRequisicao(ativo = true)).onSuccess { _ ->
                    cupons.value = app.promocaoRepository.listarCupons(token).getOrNull() ?: cupons.value
                    // The chosen video is cleared only after a successful enable.
                    video.value = null
                }.onFailure { erro.value = "Não foi possível salvar." }
                // Reset after either the success or the failure branch.
                ocupado.value = false
                // Only the enable path clears carregando.
                carregando.value = false
            }
        },
        onDesligar = {
            haptica.tocar(contexto, HapticMotor.Padrao)
            escopo.launch {
                ocupado.value = true
                // Same save as enabling but with ativo false; it leaves video alone and uses a
                // different error text.
                app.promocaoRepository.editarCupom(token, cupom.id, cupom.toRequisicao(ativo = false)).onSuccess {
                    cupons.value = app.promocaoRepository.listarCupons(token).getOrNull() ?: cupons.value
                }.onFailure { erro.value = "Não foi possível concluir." }
                ocupado.value = false
            }
        },
    )
}
