/*
 * Pairs a required nome with a totalProdutos count that defaults to zero.
 */
package com.belrinia.app.data.remote.dto

data class CategoriaDto(
    val nome: String,
    val totalProdutos: Int = 0
)
