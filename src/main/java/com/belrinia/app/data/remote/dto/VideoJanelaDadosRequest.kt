/*
 * All three fields are nullable, so any of titulo, cupomId or ativo may be null.
 */
package com.belrinia.app.data.remote.dto

data class VideoJanelaDadosRequest(
    val titulo: String?,
    val cupomId: String?,
    val ativo: Boolean?
)
