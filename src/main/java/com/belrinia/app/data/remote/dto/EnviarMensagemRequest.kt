/*
 * Holds the text and the sender of one chat message to send.
 */
package com.belrinia.app.data.remote.dto

data class EnviarMensagemRequest(
    val texto: String,
    val remetente: String
)
