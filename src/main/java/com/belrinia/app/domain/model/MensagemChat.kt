/*
 * A chat message linked to an order by pedidoId, with its sender, text and send time.
 */
package com.belrinia.app.domain.model

data class MensagemChat(
    val id: String,
    val pedidoId: String,
    val remetente: String,
    val texto: String,
    val enviadoEm: Long
)
