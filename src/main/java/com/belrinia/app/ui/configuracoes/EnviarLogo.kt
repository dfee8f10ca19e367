/*
 * Reads the picked image off the main thread, uploads it with the session token, then clears the
 * sending flag and sets a message for the user.
 */
package com.belrinia.app.ui.configuracoes

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.util.SessaoAtual
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lê a imagem escolhida e envia como logo.
 */
internal suspend fun enviarLogo(
    app: BelriNiaApp,
    contexto: Context,
    uri: Uri,
    mensagemLogo: MutableState<String?>,
    enviandoLogo: MutableState<Boolean>,
    sessao: State<SessaoAtual?>
) {
    // prepararLogo runs on the IO dispatcher, and a null result means the image could not be read.
    val preparada = withContext(Dispatchers.IO) { prepararLogo(contexto, uri) }
    if (preparada == null) {
        mensagemLogo.value = "Não foi possível ler essa imagem. Tente outra."
        enviandoLogo.value = false
        return
    }
    // The file name comes from the extension, so "png" gives logo.png; sessao must hold a session
    // or !! throws.
    val resultado = app.authRepository.enviarLogo(
        preparada.bytes,
        "logo.${preparada.extensao}",
        preparada.tipoMime,
        sessao.value!!.token
    )
    enviandoLogo.value = false
    // On failure, the exception's message is shown, or a fixed text when it has none.
    mensagemLogo.value = if (resultado.isSuccess) "Logo atualizada!"
        else resultado.exceptionOrNull()?.message ?: "Falha ao enviar a logo."
}
