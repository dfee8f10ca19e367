/*
 * Holds one customer's data, tied to a seller by vendedorId; endereco and observacoes default to
 * null.
 */
package com.belrinia.app.domain.model

data class Cliente(
    val id: String,
    val vendedorId: String,
    val nome: String,
    val telefone: String,
    val endereco: String? = null,
    val observacoes: String? = null
)
