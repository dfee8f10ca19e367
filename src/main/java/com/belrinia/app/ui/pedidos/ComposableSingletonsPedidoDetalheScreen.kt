/*
 * Holds fixed composable lambdas that draw icons and labels for slots on an order detail screen.
 * Each is built once as an object field, so every use shares the same instance. The row-scoped
 * lambdas fill slots that lay content out in a row, such as button content. The one column-scoped
 * lambda fills a column slot.
 */
package com.belrinia.app.ui.pedidos

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsPedidoDetalheScreenKt {
  /**
   * Only this icon has a content description, because it stands alone and screen readers need a
   * label for it.
   */
  internal val iconeVoltar: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
  }

  /**
   * The icon has a null description because the text beside it already names the action; the 6dp
   * gap is narrower than the 8dp used by the route buttons.
   */
  internal val botaoLigar: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Call, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = "Ligar")
  }

  internal val botaoWhatsApp: @Composable RowScope.() -> Unit = {
    Text(text = "WhatsApp")
  }

  /**
   * Takes bodyMedium from the current theme, so the notice follows whatever typography the
   * enclosing MaterialTheme supplies.
   */
  internal val avisoRetirada: @Composable ColumnScope.() -> Unit = {
    Text(text = "O cliente vai retirar o pedido na loja.", style = MaterialTheme.typography.bodyMedium)
  }

  /**
   * Uses the same icon, gap and text layout as the call button, with an 8dp gap.
   */
  internal val botaoAbrirRota: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Navigation, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Abrir rota no Google Maps")
  }

  internal val botaoVerNoMapa: @Composable RowScope.() -> Unit = {
    Text(text = "Ver o ponto no mapa")
  }

  internal val botaoProcurarEndereco: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.LocationOn, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Procurar endereço no Google Maps")
  }

  internal val botaoConversar: @Composable RowScope.() -> Unit = {
    Text(text = "Conversar com o cliente")
  }
}
