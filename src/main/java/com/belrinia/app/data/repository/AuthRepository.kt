package com.belrinia.app.data.repository

import java.io.IOException
import org.json.JSONObject
import retrofit2.Response

private const val MSG_RECUPERACAO_INDISPONIVEL =
    "A recuperação de senha por código ainda não está disponível. " +
    "Fale com o suporte do BelriNia para redefinir sua senha."

/**
 * Converte o resultado: se a falha for de rede (IOException), retorna mensagem clara.
 * Outros erros (401, 404...) passam intactos para a tela tratar.
 */
internal fun <T> Result<T>.amigavel(): Result<T> =
    if (exceptionOrNull() is IOException) {
        // Only IOException is replaced; any other failure keeps its own exception and message.
        Result.failure(Exception("Sem conexão com a internet."))
    } else this

// QUANDO: Se o servidor mandou um campo "erro", ele vira a mensagem. Sem ele, 404/405
// indicam que a recuperação por código não está disponível e mostram uma mensagem clara;
// os demais códigos viram "Erro do servidor (código)".
internal fun Response<*>.erroDeRecuperacao(): Exception {
    // Reading the error body can throw; any failure falls back to an empty string.
    val corpo = runCatching { errorBody()?.string().orEmpty() }.getOrDefault("")
    // An empty or non-JSON body yields an empty message, falling through to the status-code
    // messages below.
    val doServidor = runCatching { JSONObject(corpo).optString("erro") }.getOrNull().orEmpty()
    if (doServidor.isNotBlank()) return Exception(doServidor)
    return if (code() == 404 || code() == 405) {
        Exception(MSG_RECUPERACAO_INDISPONIVEL)
    } else {
        Exception("Erro do servidor (${code()}).")
    }
}
