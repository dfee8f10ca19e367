/*
 * Only id must be given: telefone defaults to an empty string, cashbackSaldo to zero, and every
 * other field, including the Long timestamps cadastradoEm and aceitouEm, to null.
 */
package com.belrinia.app.data.remote.dto

data class ClienteCadastradoDto(
    val id: String,
    val nome: String? = null,
    val telefone: String = "",
    val endereco: String? = null,
    val observacoes: String? = null,
    val origem: String? = null,
    val cadastradoEm: Long? = null,
    val aceitouEm: Long? = null,
    val cashbackSaldo: Double = 0.0
)
