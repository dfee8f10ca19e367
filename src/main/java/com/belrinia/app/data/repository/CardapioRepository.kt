/*
 * Builds a slug's link through linkDoCardapio and sends the PIX key, which may be null, to the
 * server.
 */
package com.belrinia.app.data.repository

import com.belrinia.app.data.remote.ApiService
import com.belrinia.app.data.remote.dto.AtualizarPixRequest
import com.belrinia.app.util.linkDoCardapio

class CardapioRepository(private val api: ApiService) {

    fun gerarLink(slug: String): String = linkDoCardapio(slug)

    // Ao salvar ou apagar a chave PIX.
    suspend fun atualizarChavePix(chavePix: String?, token: String?): Result<Unit> = runCatching {
        val resposta = api.atualizarChavePix("Bearer $token", AtualizarPixRequest(chavePix))
        // Every unsuccessful status gives the same message, and runCatching turns it into a failed
        // Result.
        if (!resposta.isSuccessful) throw Exception("Não foi possível salvar a chave PIX")
    }
}
