/*
 * CategoriaRequest holds one required, non-null nome and nothing else.
 */
package com.belrinia.app.data.remote.dto

data class CategoriaRequest(val nome: String)
