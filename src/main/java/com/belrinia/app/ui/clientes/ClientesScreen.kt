/*
 * Shows the account's customers on two tabs. The first tab lists people who opted in through the
 * menu link, fetched from the server with the session token. The second tab lists a local register
 * that is observed as a flow from the repository. Both tabs and the new-customer dialog read the
 * session, so the session must load before anything else is built. Shared state (tab index, dialog
 * flag, server list, loading flag and error) lives in ClientesScreen and is passed down to the
 * stateless tab composables.
 */
package com.belrinia.app.ui.clientes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.ClienteCadastradoDto
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.rememberSessaoAtual
import com.belrinia.app.ui.promocoes.formatarReais
import com.belrinia.app.ui.theme.VerdePix

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Clientes da conta, em duas abas:
 *
 * - aba **"Aceitaram no cardápio"** — quem marcou o opt-in no link do cardápio,
 *   carregado do servidor.
 * - aba **"Minha lista"** — cadastro local que a dona mantém. Não recebe cashback
 *   sem o opt-in.
 */
@Composable
fun ClientesScreen(app: BelriNiaApp, navController: NavHostController) {
    val sessao by rememberSessaoAtual(app)
    // While the session is null this returns early after showing the loading placeholder, so every
    // remember and effect below only runs once a session exists.
    val local = sessao ?: return CarregandoSessao()
    val vendedorId = local.vendedorId
    val token = local.token

    // The local list starts empty and changes only when the repository's flow emits. Nothing on
    // this screen adds to it directly.
    val clientes by app.clienteRepository.observarClientes(vendedorId).collectAsState(initial = emptyList())
    var mostrarNovo by remember { mutableStateOf(false) }
    var aba by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // Null means the server list has never loaded successfully, which is different from an empty
    // list. AbaAceitaram relies on that difference to choose between the load button and the
    // "nobody yet" message.
    var aceitaram by remember { mutableStateOf<List<ClienteCadastradoDto>?>(null) }
    // Starts true so the first frame shows the spinner instead of the "Carregar clientes" button
    // before the effect runs.
    var carregando by remember { mutableStateOf(true) }
    var erro by remember { mutableStateOf<String?>(null) }

    // Busca no servidor quem aceitou pelo link.
    suspend fun recarregar() {
        // On failure, aceitaram keeps its previous value, so a list that is already shown stays
        // visible with the error above it. On success the error is cleared.
        carregando = true
        app.clienteRepository.buscarCadastrados(token)
            .onSuccess { aceitaram = it.clientes; erro = null }
            .onFailure { erro = it.message ?: "Não foi possível carregar." }
        carregando = false
    }

    // Keyed on the token, so the fetch runs again and the previous run is cancelled whenever the
    // session token changes.
    LaunchedEffect(token) { recarregar() }

    Scaffold(
        floatingActionButton = {
            if (aba == 1) {
                // The add button only exists on the "Minha lista" tab (index 1), because new
                // entries go to the local register and not to the opt-in list.
                FloatingActionButton(onClick = { mostrarNovo = true }) {
                    Text("+", style = MaterialTheme.typography.headlineMedium)
                }
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Meus clientes", style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(8.dp))

            TabRow(selectedTabIndex = aba) {
                Tab(
                    selected = aba == 0,
                    onClick = { aba = 0 },
                    text = { Text("Aceitaram no cardápio") },
                )
                Tab(
                    selected = aba == 1,
                    onClick = { aba = 1 },
                    text = { Text("Minha lista") },
                )
            }
            Spacer(Modifier.height(12.dp))

            if (aba == 0) {
                AbaAceitaram(
                    clientes = aceitaram,
                    carregando = carregando,
                    erro = erro,
                    onRecarregar = { scope.launch { recarregar() } },
                )
            } else {
                // Flattens each local record into (id, nome, telefone to endereco). The id becomes
                // the lazy list key, so ids must be unique or Compose will throw.
                AbaMinhaLista(clientes.map { Triple(it.id, it.nome, it.telefone to it.endereco) })
            }
        }
    }

    // The dialog closes as soon as Salvar is tapped, without waiting for the save coroutine. A new
    // entry appears only when the observed flow emits it.
    if (mostrarNovo) {
        NovoClienteDialog(
            onDismiss = { mostrarNovo = false },
            onSalvar = { nome, telefone, endereco ->
                scope.launch { app.clienteRepository.salvar(vendedorId, nome, telefone, endereco.orEmpty(), "", token) }
                mostrarNovo = false
            },
        )
    }
}

/**
 * Lista de quem aceitou no link do cardápio, com contagem, botão de atualizar e
 * os estados de carregando, erro e vazio.
 */
@Composable
private fun AbaAceitaram(
    clientes: List<ClienteCadastradoDto>?,
    carregando: Boolean,
    erro: String?,
    onRecarregar: () -> Unit,
) {
    Text(
        text = "Quem marcou \"Quero ser cliente\" no seu link do cardápio. " +
            "Só essas pessoas ganham e usam cashback.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = clientes?.let { "${it.size} cliente(s)" }.orEmpty(),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
        )
        TextButton(onClick = onRecarregar, enabled = !carregando) { Text("Atualizar") }
    }
    erro?.let {
        Text(
            it,
            modifier = Modifier.padding(bottom = 6.dp),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    when {
        // Spinner only on the first load. During a refresh, when a list already exists, the old
        // list stays on screen and only the Atualizar button is disabled.
        carregando && clientes == null -> Box(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            contentAlignment = Alignment.Center,
        ) { CircularProgressIndicator() }
        // Reached when nothing is loading and nothing has ever loaded, for example after a failed
        // first fetch. It offers a manual retry.
        clientes == null -> OutlinedButton(onClick = onRecarregar, modifier = Modifier.fillMaxWidth()) {
            Text("Carregar clientes")
        }
        clientes.isEmpty() -> Text(
            "Ninguém aceitou ainda. A opção aparece no seu link, logo abaixo do telefone, " +
                "para o cliente marcar se quiser.",
        )
        else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys on the server id, which must be unique within the list.
            items(clientes, key = { it.id }) { cliente ->
                ClienteAceitouCard(cliente = cliente)
            }
        }
    }
}

/**
 * Renders one opted-in customer. A null or blank name falls back to "Cliente", a missing address
 * is skipped, and the origin label gets a date suffix only when aceitouEm is present.
 */
@Composable
private fun ClienteAceitouCard(
    cliente: ClienteCadastradoDto,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(cliente.nome?.takeIf { it.isNotBlank() } ?: "Cliente", style = MaterialTheme.typography.titleMedium)
                Text(formatarTelefone(cliente.telefone), style = MaterialTheme.typography.bodySmall)
                cliente.endereco?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall)
                }
                // For example, aceitouEm set gives "Marcou no link do cardápio · desde
                // 05/03/2024". When it is null, the origin label stands alone.
                val desde = cliente.aceitouEm?.let { " · desde ${formatarData(it)}" }.orEmpty()
                Text(
                    text = textoOrigem(cliente.origem) + desde,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The balance appears only when it is strictly positive. Zero or negative balances
            // show nothing.
            if (cliente.cashbackSaldo > 0) {
                Text(
                    text = formatarReais(cliente.cashbackSaldo),
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = VerdePix,
                )
            }
        }
    }
}

/** Descrição de como o cliente entrou na lista. */
private fun textoOrigem(origem: String?): String = when (origem) {
    "LINK" -> "Marcou no link do cardápio"
    "MIGRADO" -> "Já tinha cashback"
    else -> "Cadastro da loja"
}

/** Cada item é (id, nome, telefone to endereço). */
@Composable
private fun AbaMinhaLista(clientes: List<Triple<String, String, Pair<String, String?>>>) {
    Text(
        text = "Opcional: mantenha um cadastro dos seus clientes recorrentes. Quem você " +
            "cadastra aqui só ganha cashback depois de marcar \"Quero ser cliente\" no seu " +
            "link.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Spacer(Modifier.height(12.dp))

    // Text shown when the local flow has emitted no records, including the initial empty value
    // before the first emission.
    if (clientes.isEmpty()) {
        Text("Nenhum cliente cadastrado.")
    } else {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The id is used only as the key. The pair carries the phone in first and the optional
            // address in second.
            items(clientes, key = { it.first }) { (_, nome, contato) ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(nome, style = MaterialTheme.typography.titleMedium)
                            Text(formatarTelefone(contato.first), style = MaterialTheme.typography.bodySmall)
                            contato.second?.takeIf { it.isNotBlank() }?.let {
                                Text(it, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}

// Formata números com DDD (10 ou 11 dígitos) como "(DD) NNNN-NNNN" / "(DD) NNNNN-NNNN";
// qualquer outro formato volta como veio.
private fun formatarTelefone(telefone: String): String {
    // Digits are extracted first, so punctuation and spaces in the input don't matter. For
    // example, "44 99999-0000" becomes "44999990000", which has 11 digits and returns "(44)
    // 99999-0000". "4433221100" has 10 digits and returns "(44) 3322-1100".
    val d = telefone.filter { it.isDigit() }
    return when (d.length) {
        10 -> "(${d.substring(0, 2)}) ${d.substring(2, 6)}-${d.substring(6)}"
        11 -> "(${d.substring(0, 2)}) ${d.substring(2, 7)}-${d.substring(7)}"
        else -> telefone
    }
}

/**
 * Takes epoch milliseconds and formats them in the device's default time zone. A new formatter is
 * created on every call.
 */
private fun formatarData(ms: Long): String =
    SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(ms))

@Composable
private fun NovoClienteDialog(onDismiss: () -> Unit, onSalvar: (nome: String, telefone: String, endereco: String?) -> Unit) {
    // Fields are remembered inside the dialog, which leaves composition when it closes, so every
    // opening starts with empty fields.
    var nome by remember { mutableStateOf("") }
    var telefone by remember { mutableStateOf("") }
    var endereco by remember { mutableStateOf("") }

    // On Salvar, a blank address is converted to null. Name and phone are passed exactly as typed,
    // with no trimming or validation.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Novo cliente") },
        text = {
            Column {
                OutlinedTextField(value = nome, onValueChange = { nome = it }, label = { Text("Nome") })
                OutlinedTextField(value = telefone, onValueChange = { telefone = it }, label = { Text("Telefone (DDD + número, ex.: 44 99999-0000)") })
                OutlinedTextField(value = endereco, onValueChange = { endereco = it }, label = { Text("Endereço (opcional)") })
            }
        },
        confirmButton = {
            TextButton(onClick = { onSalvar(nome, telefone, endereco.ifBlank { null }) }) {
                Text("Salvar")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
    )
}
