/*
 * The five states that a Pedido's status field can hold.
 */
package com.belrinia.app.domain.model

enum class StatusPedido {
    RECEBIDO, EM_PREPARO, SAIU_PARA_ENTREGA, ENTREGUE, CANCELADO
}
