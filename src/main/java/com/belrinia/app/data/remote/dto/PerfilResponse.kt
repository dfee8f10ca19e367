/*
 * Holds a profile's name, slug, optional Pix key, logo URL and subscription state.
 */
package com.belrinia.app.data.remote.dto

/**
 * trialExpiraEm and assinaturaAtiva default to null when a caller omits them.
 */
data class PerfilResponse(
    val nomeEmpresa: String,
    val slug: String,
    val chavePix: String?,
    val logoUrl: String?,
    val trialExpiraEm: Long? = null,
    val assinaturaAtiva: Boolean? = null
)
