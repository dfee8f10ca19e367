package com.belrinia.app.ui.comprar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.TextoSuave
import com.belrinia.app.ui.theme.VerdePix
import com.belrinia.app.util.Planos
import com.belrinia.app.util.RascunhoSuporte
import com.belrinia.app.util.reais

/**
 * Os planos de assinatura. O pagamento não acontece no app: escolher um plano abre o suporte com
 * o pedido de assinatura já escrito.
 */
@Composable
fun ComprarScreen(app: BelriNiaApp, navController: NavHostController) {
    val mensal = Planos.mensal
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp)) {
        Text(text = "Escolha seu plano", style = MaterialTheme.typography.headlineSmall)
        Text(
            text = "Toque num plano para falar com o suporte e assinar por Pix.",
            style = MaterialTheme.typography.bodyMedium,
            color = TextoSuave
        )
        Planos.lista.forEach { plano ->
            Spacer(modifier = Modifier.height(12.dp))
            Card(
                onClick = {
                    RascunhoSuporte.texto = plano.mensagemInicial()
                    navController.navigate(Screen.Suporte.route)
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    plano.destaque?.let {
                        Text(text = it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                    }
                    Text(text = "${plano.nome} · ${plano.descricaoDuracao()}", style = MaterialTheme.typography.titleMedium)
                    Text(text = reais(plano.preco), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text(text = "${reais(plano.precoPorMes)} por mês", color = TextoSuave)
                    val economia = plano.economia(mensal.preco)
                    if (economia > 0) Text(text = "Economize ${reais(economia)}", color = VerdePix)
                }
            }
        }
    }
}
