/*
 * Data class pairing nome with novoNome, both required non-null strings.
 */
package com.belrinia.app.data.remote.dto

data class RenomearCategoriaRequest(val nome: String, val novoNome: String)
