package com.belrinia.app.data.remote.dto

/**
 * Cupom como retornado pela API: camelCase, tipoDesconto como string e
 * prazos/limites nullable quando não há restrição.
 *
 * Além da configuração, traz os contadores de uso (usos, situacao).
 */
data class CupomDto(
    val id: String,
    val titulo: String,
    val palavraChave: String,
    val tipoDesconto: String,
    val valorDesconto: Double,
    val mensagem: String? = null,
    val mostrarJanela: Boolean = false,
    val revelarPalavra: Boolean = false,
    val ativo: Boolean = true,
    val pedidoMinimo: Double? = null,
    val inicioEm: Long? = null,
    val fimEm: Long? = null,
    val limiteUsos: Int? = null,
    val usos: Int = 0,
    val situacao: String = "ATIVO",
)
