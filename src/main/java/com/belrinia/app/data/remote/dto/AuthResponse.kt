/*
 * Response carrying a token, seller fields, a Long trial expiry, a subscription flag and an
 * optional logo URL.
 */
package com.belrinia.app.data.remote.dto

data class AuthResponse(
    val token: String,
    val vendedorId: String,
    val nomeEmpresa: String,
    val slug: String,
    val trialExpiraEm: Long,
    val assinaturaAtiva: Boolean,
    val logoUrl: String? = null
)
