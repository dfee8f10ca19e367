/*
 * Holds one product's id, name, price and availability, with nullable description, category and
 * image URL.
 */
package com.belrinia.app.data.remote.dto

data class ProdutoDto(
    val id: String,
    val nome: String,
    val descricao: String?,
    val preco: Double,
    val categoria: String?,
    val imagemUrl: String?,
    val disponivel: Boolean
)
