package com.belrinia.app.data.repository

import com.belrinia.app.data.remote.ApiService
import com.belrinia.app.data.remote.dto.CashbackConfigDto
import com.belrinia.app.data.remote.dto.CashbackConfigRequest
import com.belrinia.app.data.remote.dto.CashbackResponse
import com.belrinia.app.util.chamarApi
import retrofit2.Response

/**
 * Acesso ao módulo de cashback: lê e salva a config da loja.
 */
class CashbackRepository(private val api: ApiService) {

    /**
     * Callers pass the raw token and every request adds the "Bearer " prefix here, so a token that
     * already carries it would be sent with the prefix twice.
     */
    private fun bearer(token: String) = "Bearer $token"

    /** Extrai o corpo da resposta de `chamarApi`; falha se o corpo vier nulo. */
    private fun <T : Any> corpo(resultado: Result<Response<T>>): Result<T> =
        resultado.mapCatching { resp -> resp.body() ?: throw Exception("Resposta inválida do servidor.") }

    /** Config atual. */
    suspend fun buscar(token: String): Result<CashbackResponse> =
        corpo(chamarApi { api.buscarCashback(bearer(token)) })

    /** Ligar/desligar o programa. Devolve a config atualizada. */
    suspend fun ligarDesligar(token: String, ativo: Boolean): Result<CashbackConfigDto> =
        corpo(chamarApi { api.salvarCashback(bearer(token), CashbackConfigRequest(ativo = ativo)) })
            .map { it.config }

    /** Salva as regras. Devolve a config atualizada. */
    suspend fun salvarRegras(
        token: String,
        percentual: Double,
        pedidoMinimo: Double?,
        usoMaximoPercentual: Int,
    ): Result<CashbackConfigDto> =
        corpo(
            chamarApi {
                // The same endpoint serves ligarDesligar. This request sets only the rule fields
                // and never `ativo`, while ligarDesligar sets only `ativo`. Both return the
                // updated config.
                api.salvarCashback(
                    bearer(token),
                    CashbackConfigRequest(
                        percentual = percentual,
                        // Pedido mínimo nulo vira 0 (sem mínimo).
                        pedidoMinimo = pedidoMinimo ?: 0.0,
                        usoMaximoPercentual = usoMaximoPercentual,
                    ),
                )
            },
        ).map { it.config }
}
