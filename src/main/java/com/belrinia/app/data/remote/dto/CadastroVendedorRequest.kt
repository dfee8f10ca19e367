/*
 * Registration payload with five required strings and four optional device fields that default to
 * null or false.
 */
package com.belrinia.app.data.remote.dto

data class CadastroVendedorRequest(
    val nomeEmpresa: String,
    val email: String,
    val senha: String,
    val telefone: String,
    val tipoNegocio: String,
    val deviceId: String? = null,
    val dispositivo: String? = null,
    val deviceIdAntigo: String? = null,
    val idEstavel: Boolean = false
)
