/*
 * Shows a support chat for a visitor who is identified by a device id, backed by
 * app.suporteRepository, whose mensagens flow drives the message list. On entry the screen clears
 * the repository cache and fetches the device id. Once the id is known, effects keyed on it
 * connect, load the history and poll every 20 seconds. When the id changes or the screen leaves
 * composition, they disconnect and clear again. Sending passes the device id, the contact field
 * and the text to the repository: a null result counts as success and empties the input, and any
 * string is shown as a warning.
 */
package com.belrinia.app.ui.auth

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
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.SuporteMensagemDto
import kotlinx.coroutines.launch

/**
 * Chat com o suporte da plataforma para usuários sem conta (quem perdeu o
 * e-mail ou a senha), identificados pelo aparelho; o visitante informa a
 * empresa e um telefone ou e-mail para contato.
 */
@Composable
fun SuporteVisitanteScreen(
    app: BelriNiaApp,
    navController: NavHostController,
) {
    val repo = app.suporteRepository
    val mensagens by repo.mensagens.collectAsState()
    // Stays null until the launch effect fills it; every effect keyed on it and the send button
    // wait for a non-null value.
    var deviceId by remember { mutableStateOf<String?>(null) }
    var contato by remember { mutableStateOf("") }
    var texto by remember { mutableStateOf("") }
    var aviso by remember { mutableStateOf<String?>(null) }
    var enviando by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Limpa o cache ao entrar na tela e obtém o identificador do aparelho
    LaunchedEffect(Unit) {
        repo.limpar()
        deviceId = app.sessaoManager.deviceId()
    }

    // The first run, with a null id, does nothing. When the id arrives, the effect restarts,
    // connects and loads the history. onDispose captures that same id, so it disconnects only a
    // connection that was actually opened.
    DisposableEffect(deviceId) {
        val id = deviceId
        if (id != null) {
            repo.conectarVisitante(id)
            scope.launch {
                val erroCarga = repo.carregarVisitante(id)
                // Only this first load can set the warning; the polling loop below discards the
                // result of carregarVisitante.
                if (erroCarga != null) aviso = erroCarga
            }
        }
        onDispose { 
            if (id != null) {
                repo.desconectar()
                repo.limpar()
            }
        }
    }

    // Polling automático a cada 20s para novas mensagens do suporte
    LaunchedEffect(deviceId) {
        // Compose cancels this coroutine when deviceId changes or the screen leaves, and that
        // cancellation is what ends the endless loop.
        val id = deviceId ?: return@LaunchedEffect
        while (true) {
            kotlinx.coroutines.delay(20_000)
            repo.carregarVisitante(id)
        }
    }

    // Keyed on the list size, so it scrolls only when the count changes: with 5 messages it
    // scrolls to index 4, and a reload with the same count does not scroll.
    LaunchedEffect(mensagens.size) {
        if (mensagens.isNotEmpty()) listState.animateScrollToItem(mensagens.lastIndex)
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("Suporte BelriNia", style = MaterialTheme.typography.titleLarge)
        Text(
            "Esqueceu seu e-mail ou senha? Diga o nome da sua empresa e um telefone " +
                "ou e-mail para contato e nossa equipe responde aqui. Por segurança, " +
                "o suporte confirma seus dados antes de alterar qualquer acesso.",
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(8.dp))

        OutlinedTextField(
            value = contato,
            onValueChange = { contato = it },
            label = { Text("Empresa e telefone ou e-mail para contato") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        Spacer(Modifier.height(8.dp))

        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Keying by id keeps bubbles stable across reloads; Compose requires these ids to be
            // unique within the list.
            items(mensagens, key = { it.id }) { m -> BolhaSuporte(m) }
        }

        aviso?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }

        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = texto,
                onValueChange = { texto = it },
                placeholder = { Text("Descreva seu problema...") },
                modifier = Modifier.weight(1f),
            )
            // enviando disables the button while a send is in flight, which blocks a second tap
            // from sending the same text twice.
            IconButton(
                onClick = {
                    enviando = true
                    aviso = null
                    scope.launch {
                        // The !! depends on the enabled condition below, which requires deviceId
                        // to be non-null before a click can reach this line.
                        val erro = repo.enviarVisitante(deviceId!!, contato, texto)
                        enviando = false
                        // On failure the typed text is kept, so the user can retry after reading
                        // the warning.
                        if (erro == null) texto = "" else aviso = erro
                    }
                },
                enabled = !enviando && texto.isNotBlank() && contato.isNotBlank() && deviceId != null,
            ) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Enviar") }
        }
        // Leaving the screen triggers the disposal above, which disconnects and clears the
        // repository.
        TextButton(onClick = { navController.popBackStack() }) { Text("Voltar") }
    }
}

@Composable
private fun BolhaSuporte(m: SuporteMensagemDto) {
    // Only messages whose remetente is exactly "suporte" sit on the left; every other sender is
    // aligned to the right.
    val deSuporte = m.remetente == "suporte"
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (deSuporte) Arrangement.Start else Arrangement.End,
    ) {
        Card {
            Text(m.texto, modifier = Modifier.padding(10.dp))
        }
    }
}
