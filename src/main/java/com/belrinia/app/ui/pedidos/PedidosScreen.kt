package com.belrinia.app.ui.pedidos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.components.AppBottomBar
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.StatusPedidoChip
import com.belrinia.app.ui.components.rememberSessaoAtual
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.TextoSuave
import com.belrinia.app.util.reais
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Os pedidos da loja, do mais novo ao mais antigo, atualizados na hora quando chega um novo. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PedidosScreen(app: BelriNiaApp, navController: NavHostController) {
    val sessao by rememberSessaoAtual(app)
    val atual = sessao
    if (atual == null) {
        CarregandoSessao()
        return
    }
    val pedidos by remember(atual.vendedorId) { app.pedidoRepository.observarPedidos(atual.vendedorId) }
        .collectAsState(initial = emptyList())

    // Sincroniza ao abrir e de novo a cada aviso de pedido novo (o socket também avisa ao conectar).
    LaunchedEffect(atual.vendedorId, atual.token) {
        app.pedidoRepository.sincronizarComServidor(atual.vendedorId, atual.token)
        app.pedidoRepository.eventosDeNovoPedido(atual.vendedorId).collect {
            app.pedidoRepository.sincronizarComServidor(atual.vendedorId, atual.token)
        }
    }

    val formatoHora = remember { SimpleDateFormat("dd/MM HH:mm", Locale.forLanguageTag("pt-BR")) }
    Scaffold(
        topBar = { TopAppBar(title = { Text("Pedidos") }) },
        bottomBar = { AppBottomBar(navController) },
    ) { padding ->
        if (pedidos.isEmpty()) {
            Text(
                "Nenhum pedido ainda. Compartilhe o link do seu cardápio para receber pedidos.",
                modifier = Modifier.padding(padding).padding(24.dp),
                color = TextoSuave
            )
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(pedidos, key = { it.id }) { pedido ->
                Card(
                    onClick = { navController.navigate(Screen.PedidoDetalhe.rota(pedido.id)) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                pedido.clienteNome,
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.weight(1f)
                            )
                            StatusPedidoChip(pedido.status)
                        }
                        Row {
                            Text(
                                formatoHora.format(Date(pedido.criadoEm)),
                                color = TextoSuave,
                                modifier = Modifier.weight(1f)
                            )
                            Text(reais(pedido.total), fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
