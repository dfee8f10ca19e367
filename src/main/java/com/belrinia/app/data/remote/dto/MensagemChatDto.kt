/*
 * Holds one chat message linked to an order by pedidoId, with its sender, text and a Long
 * enviadoEm.
 */
package com.belrinia.app.data.remote.dto

data class MensagemChatDto(
    val id: String,
    val pedidoId: String,
    val remetente: String,
    val texto: String,
    val enviadoEm: Long
)
