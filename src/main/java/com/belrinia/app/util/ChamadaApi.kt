package com.belrinia.app.util

import java.io.IOException
import java.util.concurrent.CancellationException
import org.json.JSONObject
import retrofit2.Response

/** Mensagem padrão quando não há conexão de rede. */
const val MSG_SEM_CONEXAO = "Sem conexão com a internet."

/**
 * Extrai a mensagem de erro de uma resposta não-[ok][Response]. Lê o campo
 * "erro" do JSON no corpo; se vier vazio, cai numa mensagem genérica de acordo
 * com o código HTTP.
 */
fun Response<*>.mensagemDeErro(): String {
    // errorBody() can be read only once. A missing body, non-JSON text or absent "erro" field all
    // become "" and fall through to the status message.
    val doCorpo = runCatching { JSONObject(errorBody()?.string().orEmpty()).optString("erro") }.getOrDefault("")
    if (doCorpo.isNotBlank()) return doCorpo

    return when (code()) {
        401 -> "Sessão expirada. Entre novamente."
        402 -> "Seu teste grátis terminou. Assine um plano para continuar editando o cardápio."
        413 -> "O arquivo é grande demais para o servidor. O vídeo pode ter no máximo 50 MB."
        else -> "Erro do servidor (${code()})."
    }
}

/**
 * Executa uma chamada à API e converte o resultado de rede num
 * [Result] com mensagem PT-BR:
 *  - sucesso (HTTP 2xx)  → [Result.success]
 *  - HTTP de erro        → [Result.failure] com a mensagem do servidor
 *  - sem conexão         → [Result.failure] com "Sem conexão com a internet."
 */
suspend fun <T> chamarApi(bloco: suspend () -> Response<T>): Result<Response<T>> {
    return try {
        val resposta = bloco()
        // isSuccessful covers only 200–299. Redirects and other codes count as errors.
        if (resposta.isSuccessful) {
            Result.success(resposta)
        } else {
            Result.failure(Exception(resposta.mensagemDeErro()))
        }
    } catch (e: CancellationException) {
        // Não engole o cancelamento de coroutine — quebraria o cooperative cancellation.
        throw e
    } catch (e: IOException) {
        Result.failure(Exception(MSG_SEM_CONEXAO))
    } catch (e: Exception) {
        // Other exceptions, such as JSON conversion errors, keep their original message.
        Result.failure(e)
    }
}
