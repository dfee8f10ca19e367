package com.belrinia.app.util

/** Dados da sessão do vendedor logado. */
data class SessaoAtual(
    val token: String,
    val vendedorId: String,
    val slug: String,
    val nomeLoja: String,
    val trialExpiraEm: Long,
    val logoUrl: String? = null,
    val chavePix: String? = null
)
