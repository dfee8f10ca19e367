package com.belrinia.app.ui.promocoes

import androidx.compose.runtime.MutableState
import com.belrinia.app.data.remote.dto.CupomDto

/**
 * Ação que marca o cupom para confirmação antes de excluí-lo.
 */
internal class PromocoesScreenExcluirCupom(
    private val cupom: CupomDto,
    private val cupomParaExcluirState: MutableState<CupomDto?>,
) : () -> Unit {
    override fun invoke() {
        // Only stores this coupon as pending; no delete request is made here.
        cupomParaExcluirState.value = cupom
    }
}
