/*
 * Holds one seller account's local record: company data, Pix key, trial and subscription state,
 * and session token.
 */
package com.belrinia.app.data.local.entity

data class VendedorEntity(
    val id: String,
    val nomeEmpresa: String,
    val slug: String,
    val email: String,
    val telefone: String,
    val chavePix: String?,
    val tipoNegocio: String,
    val dataCadastro: Long,
    val trialExpiraEm: Long,
    val assinaturaAtiva: Boolean,
    val tokenSessao: String?
)
