/*
 * Holds a single non-null mensagem string and nothing else.
 */
package com.belrinia.app.data.remote.dto

data class MensagemResponse(
    val mensagem: String
)
