/*
 * Events for one pedidoId: Atualizada carries coordinates, a nullable precisaoM and em, while
 * Removida carries only the id.
 */
package com.belrinia.app.data.repository

sealed interface EventoLocalizacao {
    data class Atualizada(
        val pedidoId: String,
        val latitude: Double,
        val longitude: Double,
        val precisaoM: Double?,
        val em: Long
    ) : EventoLocalizacao
    data class Removida(val pedidoId: String) : EventoLocalizacao
}
