/*
 * Forwards each location event collected from a flow to the order repository, applying the events
 * one by one as they arrive.
 */
package com.belrinia.app.ui.pedidos

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.repository.EventoLocalizacao

import kotlinx.coroutines.flow.FlowCollector

internal class PedidoLocalizacaoCollector(
  private val app: BelriNiaApp,
) : FlowCollector<EventoLocalizacao> {
  override suspend fun emit(localizacao: EventoLocalizacao) {
    app.pedidoRepository.aplicarEvento(localizacao)
  }
}
