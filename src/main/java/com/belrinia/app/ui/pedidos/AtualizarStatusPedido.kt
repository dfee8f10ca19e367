/*
 * Sends an order's new status through the repository and shows any error it returns as a toast.
 */
package com.belrinia.app.ui.pedidos

import android.content.Context
import android.widget.Toast

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.local.entity.PedidoEntity
import com.belrinia.app.domain.model.StatusPedido

internal suspend fun atualizarStatusPedido(
  app: BelriNiaApp,
  atual: PedidoEntity,
  novo: StatusPedido,
  token: String,
  contextoTela: Context,
) {
  val erro = app.pedidoRepository.atualizarStatus(atual.id, novo.name, token)
  // A null result means success, so nothing is shown; any non-null message is displayed as
  // returned.
  if (erro != null) Toast.makeText(contextoTela, erro, Toast.LENGTH_LONG).show()
}
