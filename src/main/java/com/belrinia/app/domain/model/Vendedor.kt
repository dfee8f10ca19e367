/*
 * Immutable Vendedor record; being a data class, it compares by value and supports copy().
 */
package com.belrinia.app.domain.model

/**
 * Only chavePix, tipoNegocio and assinaturaAtiva have defaults, so callers must pass every other
 * field.
 */
data class Vendedor(
    val id: String,
    val nomeEmpresa: String,
    val slug: String,
    val email: String,
    val telefone: String,
    val chavePix: String? = null,
    val tipoNegocio: TipoNegocio = TipoNegocio.LANCHONETE,
    val dataCadastro: Long,
    val trialExpiraEm: Long,
    val assinaturaAtiva: Boolean = false
)
