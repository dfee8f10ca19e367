package com.belrinia.app.data.remote.dto

/** Dados completos de um cupom — todos os campos explícitos, sem valores padrão. */
data class CupomRequest(
    val titulo: String,
    val palavraChave: String,
    val tipoDesconto: String,
    val valorDesconto: Double,
    val mensagem: String?,
    val mostrarJanela: Boolean,
    val revelarPalavra: Boolean,
    val ativo: Boolean,
    val pedidoMinimo: Double?,
    val inicioEm: Long?,
    val fimEm: Long?,
    val limiteUsos: Int?,
)
