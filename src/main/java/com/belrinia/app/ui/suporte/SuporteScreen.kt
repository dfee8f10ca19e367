/*
 * Shows the support chat for the logged-in seller and lets them send new messages. Once a session
 * exists, the screen reads the message list from suporteRepository and redraws whenever it
 * changes. While the screen is shown, it marks the chat as open, cancels the pending notification,
 * connects the repository, loads once and then reloads every 20 s. Leaving the screen reverses the
 * open mark and disconnects. Sending is guarded by the enviando flag so that only one request runs
 * at a time.
 */
package com.belrinia.app.ui.suporte

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.SuporteMensagemDto
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.rememberSessaoAtual
import com.belrinia.app.util.ChatAberto
import com.belrinia.app.util.RascunhoSuporte
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SuporteScreen(app: BelriNiaApp, navController: NavHostController) {
    // Returning early means every remember and effect below is skipped until a session exists, so
    // they all start fresh once it arrives.
    val sessao by rememberSessaoAtual(app)
    if (sessao == null) {
        CarregandoSessao()
        return
    }
    // sessao is a delegated property, so Kotlin cannot smart-cast it after the null check above;
    // hence the !!.
    val token = sessao!!.token
    val vendedorId = sessao!!.vendedorId

    val mensagens by app.suporteRepository.mensagens.collectAsState()
    // Um rascunho pendente pré-preenche o campo; sem rascunho, o campo fica vazio.
    var texto by remember { mutableStateOf(RascunhoSuporte.consumir().orEmpty()) }
    var erro by remember { mutableStateOf<String?>(null) }
    var enviando by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Keyed on vendedorId: if the seller changes, onDispose runs first (saiu, desconectar) and
    // then this block runs again for the new id. limpar comes before conectar and carregar so the
    // previous list is never shown while reloading; carregar returns an error text or null, which
    // goes straight into erro.
    DisposableEffect(vendedorId) {
        // Marca que o chat de suporte está aberto e remove a notificação pendente.
        ChatAberto.entrouNoSuporte()
        NotificationManagerCompat.from(context).cancel(9999)
        // Zera as mensagens antes de conectar e carregar de novo.
        app.suporteRepository.limpar()
        app.suporteRepository.conectar(vendedorId)
        scope.launch { erro = app.suporteRepository.carregar(token) }
        onDispose {
            ChatAberto.saiu()
            app.suporteRepository.desconectar()
        }
    }
    // Recarrega as mensagens a cada 20s.
    LaunchedEffect(token) {
        while (true) {
            delay(20_000)
            app.suporteRepository.carregar(token)
        }
    }
    // Rola para a última mensagem sempre que chega uma nova.
    LaunchedEffect(mensagens.size) {
        if (mensagens.isNotEmpty()) {
            listState.animateScrollToItem(mensagens.lastIndex)
        }
    }
    // Botão voltar do sistema volta para a tela anterior.
    BackHandler { navController.popBackStack() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Suporte") },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().imePadding().padding(horizontal = 16.dp, vertical = 8.dp)) {
            // The hint also appears while the first load is still in progress, because the list is
            // empty then too.
            if (mensagens.isEmpty()) {
                Text(
                    "Escreva sua dúvida (assinatura, Pix, problemas no app). A equipe responde por aqui.",
                    modifier = Modifier.padding(vertical = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.Bottom),
            ) {
                // LazyColumn needs unique keys; using id keeps each bubble's state tied to its
                // message when the list is reloaded.
                items(mensagens, key = { it.id }) { msg -> BolhaSuporte(msg) }
            }
            if (enviando) {
                Text("Enviando...", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (erro != null) {
                Text(erro!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = texto,
                    onValueChange = { texto = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Digite sua dúvida...") },
                )
                // Blank input or a send in progress is ignored. erro is cleared before the request
                // starts. On success the field is emptied; on failure the text is kept so it can
                // be resent, and the message is shown. enviando is reset in both cases.
                IconButton(
                    onClick = {
                        if (texto.isBlank() || enviando) return@IconButton
                        enviando = true; erro = null
                        scope.launch {
                            // texto is read when the coroutine starts, so edits made during the
                            // request are not sent, but a success will still clear them.
                            val msgErro = app.suporteRepository.enviar(token, texto)
                            enviando = false
                            if (msgErro == null) texto = "" else erro = msgErro
                        }
                    },
                ) {
                    if (enviando) {
                        CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Enviar")
                    }
                }
            }
        }
    }
}

// Bolha de mensagem: a do vendedor à direita, as demais à esquerda.
@Composable
private fun BolhaSuporte(msg: SuporteMensagemDto) {
    // Only the exact value "vendedor" goes on the right with primaryContainer; any other sender,
    // including unknown values, goes on the left.
    val doVendedor = msg.remetente == "vendedor"
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (doVendedor) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Limiting the width to 300 dp keeps long messages wrapping inside the bubble instead of
        // spanning the row.
        Card(
            modifier = Modifier.widthIn(max = 300.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (doVendedor) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.surfaceVariant,
            ),
        ) {
            Text(msg.texto, modifier = Modifier.padding(10.dp))
        }
    }
}
