/*
 * Carries a total and a client list, defaulting to zero and empty.
 */
package com.belrinia.app.data.remote.dto

data class ClientesCadastradosResponse(
    val total: Int = 0,
    val clientes: List<ClienteCadastradoDto> = emptyList()
)
