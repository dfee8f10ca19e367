/*
 * A product offered by a seller; when omitted, imagemUrl defaults to null and disponivel defaults
 * to true.
 */
package com.belrinia.app.domain.model

data class Produto(
    val id: String,
    val vendedorId: String,
    val nome: String,
    val descricao: String,
    val preco: Double,
    val categoria: String,
    val imagemUrl: String? = null,
    val disponivel: Boolean = true
)
