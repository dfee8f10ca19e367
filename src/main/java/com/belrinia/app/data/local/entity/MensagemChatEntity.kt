/*
 * Defines the Room table mensagem_chat, one message per row, keyed by id and linked through
 * pedidoId.
 */
package com.belrinia.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "mensagem_chat")
data class MensagemChatEntity(
    @PrimaryKey val id: String,
    val pedidoId: String,
    val remetente: String,
    val texto: String,
    val enviadoEm: Long
)
