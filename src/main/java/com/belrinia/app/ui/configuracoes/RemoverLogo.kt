/*
 * Asks the auth repository to remove the logo using the session token, then clears the sending
 * flag and reports the outcome.
 */
package com.belrinia.app.ui.configuracoes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.util.SessaoAtual

/**
 * Remove a logomarca.
 */
internal suspend fun removerLogo(
    app: BelriNiaApp,
    sessao: State<SessaoAtual?>,
    enviandoLogo: MutableState<Boolean>,
    mensagemLogo: MutableState<String?>
) {
    val resultado = app.authRepository.removerLogo(sessao.value!!.token)
    enviandoLogo.value = false
    // A failure shows the exception's own message when it has one.
    mensagemLogo.value = if (resultado.isSuccess) "Logo removida."
        else resultado.exceptionOrNull()?.message ?: "Falha ao remover a logo."
}
