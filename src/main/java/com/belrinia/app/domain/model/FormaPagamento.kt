/*
 * Lists the three payment methods that a Pedido stores in formaPagamento.
 */
package com.belrinia.app.domain.model

enum class FormaPagamento {
    PIX, DINHEIRO, CARTAO_NA_ENTREGA
}
