package com.belrinia.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.belrinia.app.ui.theme.AmareloAviso
import com.belrinia.app.ui.theme.VerdePix
import com.belrinia.app.ui.theme.VermelhoAcento

/**
 * Keeps three fixed status chips, for an expired trial, a free trial and an active plan. Each is
 * stored once as a composable lambda, so callers reuse the same instance.
 */
internal object ComposableSingletonsHomeScreen {
  /**
   * Background and text are both given the same accent colour.
   */
  val chipTesteExpirado: @Composable (() -> Unit) = @Composable {
    StatusChip(
      texto = "Teste expirado",
      corFundo = VermelhoAcento,
      corTexto = VermelhoAcento
    )
  }
  /**
   * The text colour is a fixed literal rather than the theme colour passed as background.
   */
  val chipTesteGratis: @Composable (() -> Unit) = @Composable {
    StatusChip(
      texto = "Teste grátis",
      corFundo = AmareloAviso,
      corTexto = Color(0xFF8A5A00)
    )
  }
  val chipPlanoAtivo: @Composable (() -> Unit) = @Composable {
    StatusChip(
      texto = "Plano ativo",
      corFundo = VerdePix,
      corTexto = VerdePix
    )
  }
}
