/*
 * Saves the trimmed PIX key through cardapioRepository; only on success is the trimmed value
 * written back to the field and stored locally.
 */
package com.belrinia.app.ui.configuracoes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.util.SessaoAtual

/**
 * Grava a chave PIX na API e atualiza o estado local.
 */
internal suspend fun salvarChavePix(
    app: BelriNiaApp,
    chavePix: MutableState<String>,
    sessao: State<SessaoAtual?>,
    salvando: MutableState<Boolean>,
    mensagem: MutableState<String?>
) {
    // Trimming first means " abc " is sent and stored as "abc".
    val chave = chavePix.value.trim()
    val result = app.cardapioRepository.atualizarChavePix(chave, sessao.value!!.token)
    salvando.value = false
    if (result.isSuccess) {
        chavePix.value = chave
        app.authRepository.guardarChavePixLocal(chave)
    }
    // The error text here is fixed and ignores the exception's message.
    mensagem.value = if (result.isSuccess) "Chave PIX salva!" else "Erro ao salvar chave PIX"
}
