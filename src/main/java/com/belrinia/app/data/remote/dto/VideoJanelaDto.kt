package com.belrinia.app.data.remote.dto

// Vídeo que aparece em uma janela de tempo.
// `enviado` e `tamanhoBytes` descrevem o arquivo do vídeo; `cupomId` e `cupomTitulo`
// apontam um cupom opcional atrelado ao vídeo.
data class VideoJanelaDto(
    val titulo: String? = null,
    val url: String,
    val fonte: String,
    val ativo: Boolean,
    val embedUrl: String? = null,
    val atualizadoEm: Long? = null,
    val enviado: Boolean = false,
    val tamanhoBytes: Long? = null,
    val cupomId: String? = null,
    val cupomTitulo: String? = null,
    val expiraEm: Long? = null,
)
