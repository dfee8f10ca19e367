/*
 * Request body carrying one non-null status string for an order.
 */
package com.belrinia.app.data.remote.dto

data class AtualizarStatusPedidoRequest(val status: String)
