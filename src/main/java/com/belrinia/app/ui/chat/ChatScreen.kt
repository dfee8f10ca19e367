/*
 * Shows a single order's chat for the seller and keeps it updated while the screen is open. It
 * waits for a session, then takes its token for the history calls and for sending. Opening the
 * screen marks the chat as open, clears that order's message notifications and connects the
 * repository. Closing it undoes those steps. Messages come from a repository flow and are reloaded
 * every 20 s. The list scrolls to the end whenever the message count changes. Sending keeps
 * whatever was typed while the request was running.
 */
package com.belrinia.app.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.local.entity.MensagemChatEntity
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.rememberSessaoAtual
import com.belrinia.app.util.ChatAberto
import com.belrinia.app.util.Notificacoes
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Chat de um pedido no app do vendedor.
 *
 * Mensagens do vendedor aparecem alinhadas a direita, as demais a
 * esquerda. Usa `observarMensagens`, `conectar/desconectar`, `enviar`
 * e o polling de `carregarHistorico` do repositorio de chat.
 *
 * O `remetente` e fixo "vendedor": esta tela e do lojista.
 */
@Composable
fun ChatScreen(app: BelriNiaApp, pedidoId: String) {
    val sessaoEstado = rememberSessaoAtual(app)
    // While the session value is null, only the loading indicator is composed and the function
    // returns early, so none of the state or effects below exist yet.
    val sessao = sessaoEstado.value ?: run {
        CarregandoSessao()
        return
    }
    val token = sessao.token

    // The flow starts as an empty list, so nothing is drawn and no scroll happens until the first
    // emission arrives.
    val mensagens by app.chatRepository.observarMensagens(pedidoId).collectAsState(emptyList())
    var texto by remember { mutableStateOf("") }
    var erro by remember { mutableStateOf<String?>(null) }
    var enviando by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val lista = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // The effect is keyed only on pedidoId. Switching orders runs onDispose for the old order
    // before setup for the new one. A token change does not rerun this first history load.
    DisposableEffect(pedidoId) {
        ChatAberto.pedidoId = pedidoId
        Notificacoes.limparMensagens(context, pedidoId)
        app.chatRepository.conectar(pedidoId)
        // Carrega o historico ao abrir o chat.
        scope.launch { app.chatRepository.carregarHistorico(pedidoId, token) }
        onDispose {
            // The shared marker is cleared only if it still holds this order's id, so an id set
            // meanwhile by another open chat is kept.
            if (ChatAberto.pedidoId == pedidoId) ChatAberto.pedidoId = null
            app.chatRepository.desconectar()
        }
    }
    // Polling do historico a cada 20 s enquanto a tela esta aberta.
    LaunchedEffect(pedidoId, token) {
        // The loop ends only when the effect is cancelled. That happens when the screen leaves
        // composition or when pedidoId or token changes, and the 20 s wait then starts over. The
        // first reload comes 20 s after opening, because the opening load is done above.
        while (true) {
            delay(20_000)
            app.chatRepository.carregarHistorico(pedidoId, token)
        }
    }
    // This runs only when the count changes. For example, going from 4 to 5 messages scrolls to
    // index 4. A message changed in place, with the count unchanged, does not scroll the list.
    LaunchedEffect(mensagens.size) {
        if (mensagens.isNotEmpty()) lista.animateScrollToItem(mensagens.lastIndex)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
    ) {
        Text("Chat do pedido", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(8.dp))

        // Weight 1f lets the list take the free height, which keeps the error text and input row
        // at the bottom.
        LazyColumn(
            state = lista,
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Ids must be unique within the list, because LazyColumn rejects duplicate keys.
            items(mensagens, key = { it.id }) { msg -> BolhaMensagem(msg) }
        }

        // The error stays visible until the next send attempt clears it.
        erro?.let { msg ->
            Text(msg, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = texto,
                onValueChange = { texto = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Mensagem") },
            )
            // Blank text is ignored, and a second tap while a send is running is dropped. The text
            // is captured when tapped, so later edits do not change what gets sent.
            IconButton(
                onClick = {
                    if (texto.isBlank() || enviando) return@IconButton
                    enviando = true
                    erro = null
                    val enviado = texto
                    scope.launch {
                        // remetente fixo = "vendedor" (esta e a tela do lojista).
                        val r = app.chatRepository.enviar(pedidoId, enviado, "vendedor", token)
                        // Example: if "oi" was sent and the field now reads "oi, tudo", success
                        // leaves ", tudo" in the field.
                        enviando = false
                        // A null result means success and takes the sent text out of the field,
                        // keeping what was typed meanwhile. Any other value is the error text shown
                        // above.
                        if (r == null) texto = texto.removePrefix(enviado) else erro = r
                    }
                },
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Send,
                    contentDescription = "Enviar mensagem",
                )
            }
        }
    }
}

@Composable
private fun BolhaMensagem(msg: MensagemChatEntity) {
    // The check is an exact, case-sensitive match, so any other sender value is aligned to the
    // left.
    val deVendedor = msg.remetente == "vendedor"
    // Vendedor a direita, demais a esquerda.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (deVendedor) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Card {
            Text(
                text = msg.texto,
                modifier = Modifier.padding(10.dp),
            )
        }
    }
}
