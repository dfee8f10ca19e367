/*
 * Holds id, remetente and texto as strings, plus enviadoEm as a Long.
 */
package com.belrinia.app.data.remote.dto

data class SuporteMensagemDto(val id: String, val remetente: String, val texto: String, val enviadoEm: Long)
