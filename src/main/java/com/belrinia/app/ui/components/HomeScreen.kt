package com.belrinia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Fastfood
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Paid
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.AmareloAviso
import com.belrinia.app.ui.theme.AzulInfo
import com.belrinia.app.ui.theme.LaranjaPrimario
import com.belrinia.app.ui.theme.RoxoRota
import com.belrinia.app.ui.theme.TextoSuave
import com.belrinia.app.ui.theme.VerdePix
import com.belrinia.app.ui.theme.VermelhoAcento
import com.belrinia.app.util.StatusAcesso
import com.belrinia.app.util.diasRestantesTrial
import java.util.Calendar
import kotlinx.coroutines.delay

private fun saudacaoPorHora(): String {
    val hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return when (hora) {
        in 5..11 -> "Bom dia"
        in 12..17 -> "Boa tarde"
        in 18..23 -> "Boa noite"
        else -> "Boa madrugada"
    }
}

@Composable
fun HomeScreen(app: BelriNiaApp, navController: NavHostController) {
    val sessao by rememberSessaoAtual(app)
    if (sessao == null) {
        CarregandoSessao(); return
    }
    val status by app.sessaoManager.statusAcessoFlow.collectAsState(initial = null)
    val token = sessao!!.token

    // Mantém o cache local atualizado com o backend
    LaunchedEffect(token) {
        app.authRepository.sincronizarPerfil(sessao!!.token)
    }

    // Atualiza o badge do suporte e o perfil enquanto a home está visível
    val naoLidasSuporte = remember { mutableIntStateOf(0) }
    LaunchedEffect(token) {
        while (true) {
            naoLidasSuporte.intValue = app.suporteRepository.naoLidas(sessao!!.token)
            delay(20_000)
            app.authRepository.sincronizarPerfil(sessao!!.token)
        }
    }

    val mostrarComprar = status != null && status != StatusAcesso.ASSINANTE
    val atalhos = remember(mostrarComprar, naoLidasSuporte.intValue) { buildList {
        add(Atalho("Pedidos", "Acompanhe em tempo real", Icons.AutoMirrored.Filled.ReceiptLong, LaranjaPrimario, Screen.Pedidos.route))
        add(Atalho("Produtos", "Preços, fotos e estoque", Icons.Default.Fastfood, AzulInfo, Screen.Produtos.route))
        add(Atalho("Cardápio / Link", "Compartilhe com clientes", Icons.Default.Link, VerdePix, Screen.Cardapio.route))
        add(Atalho("Cupons e vídeo", "Descontos no seu link", Icons.Default.LocalOffer, AmareloAviso, Screen.Promocoes.route))
        add(Atalho("Cashback", "Devolva parte da compra", Icons.Default.Paid, VerdePix, Screen.Cashback.route))
        add(Atalho("Clientes", "Sua base de clientes", Icons.Default.People, RoxoRota, Screen.Clientes.route))
        add(Atalho("Configurações e PIX", "Dados da loja e recebimento", Icons.Default.Settings, TextoSuave, Screen.Configuracoes.route))
        if (mostrarComprar) add(
            Atalho("Compre agora", "Ative seu plano", Icons.Default.ShoppingCart, VerdePix, Screen.Comprar.route, destaque = true)
        )
        add(Atalho("Suporte", "Fale com a gente", Icons.Default.SupportAgent, AzulInfo, Screen.Suporte.route, selo = naoLidasSuporte.intValue))
    } }

    Scaffold(bottomBar = { AppBottomBar(navController) }) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(horizontal = 16.dp)
        ) {
            Spacer(Modifier.height(16.dp))

            // Cabeçalho
            Row(verticalAlignment = Alignment.CenterVertically) {
                LogoLoja(urlLogo = sessao!!.logoUrl, nomeLoja = sessao!!.nomeLoja, tamanho = 52.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        "${saudacaoPorHora()}${if (sessao!!.nomeLoja.isNotBlank()) ", ${sessao!!.nomeLoja}" else ""} 👋",
                        style = MaterialTheme.typography.headlineSmall
                    )
                    Text(
                        "Gerencie seu delivery em um só lugar.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Aviso do teste grátis / assinatura
            status?.let { acesso ->
                AvisoTesteGratis(acesso, sessao!!.trialExpiraEm)
            }

            Spacer(Modifier.height(20.dp))
            Text("Acesso rápido", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(12.dp))

            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(atalhos) { atalho -> AtalhoCard(atalho, navController) }
            }
        }
    }
}

@Composable
private fun AvisoTesteGratis(status: StatusAcesso, trialExpiraEm: Long) {
    when (status) {
        StatusAcesso.TRIAL_ATIVO -> {
            val dias = diasRestantesTrial(trialExpiraEm)
            CardBanner(
                cor = AmareloAviso,
                icone = Icons.Default.NotificationsActive,
                selo = {
                    Text(
                        "TESTE GRÁTIS",
                        color = AmareloAviso,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                    )
                },
                titulo = if (dias > 1) "Faltam $dias dias de teste grátis" else "Último dia de teste grátis!",
                subtitulo = "Aproveite para cadastrar seus produtos e receber os primeiros pedidos."
            )
        }
        StatusAcesso.TRIAL_EXPIRADO -> CardBanner(
            cor = VermelhoAcento,
            icone = Icons.Default.WarningAmber,
            selo = {
                Text(
                    "TESTE ENCERRADO",
                    color = VermelhoAcento,
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                )
            },
            titulo = "Seu teste grátis terminou",
            subtitulo = "Assine para continuar recebendo pedidos pelo seu cardápio digital."
        )
        StatusAcesso.ASSINANTE -> {
            CardBanner(
                cor = VerdePix,
                icone = Icons.Default.NotificationsActive,
                selo = {
                    Text(
                        "ASSINATURA ATIVA",
                        color = VerdePix,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                    )
                },
                titulo = "Tudo certo com sua assinatura",
                subtitulo = "Seu cardápio digital continua no ar, sem interrupções."
            )
        }
    }
}

@Composable
private fun CardBanner(
    cor: Color,
    icone: ImageVector,
    selo: @Composable () -> Unit,
    titulo: String,
    subtitulo: String
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = cor.copy(alpha = 0.10f))
    ) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(44.dp).background(cor.copy(alpha = 0.16f), CircleShape),
                contentAlignment = Alignment.Center
            ) { Icon(icone, null, tint = cor) }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                selo()
                Spacer(Modifier.height(4.dp))
                Text(titulo, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                Text(subtitulo, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
