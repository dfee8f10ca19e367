/*
 * Shows the merchant's cashback rules, a summary of credited and used balance, and each customer's
 * balance, and lets the merchant turn cashback on or off and edit its rules. CashbackScreen keeps
 * its state in remembered MutableState holders. It passes those holders to suspend helpers on
 * BelriNiaApp, which load, toggle or save and write the results back into them, and the screen
 * recomposes from the new values. A load starts once the session token is known and again whenever
 * it changes; a spinner shows until the load ends, and a failed first load leaves a retry button.
 * RegrasCard, ResumoCard and the customer rows only render the loaded DTOs, while RegrasDialog
 * keeps its own text fields, checks them and hears back through a callback.
 */
package com.belrinia.app.ui.cashback

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CashbackClienteDto
import com.belrinia.app.data.remote.dto.CashbackConfigDto
import com.belrinia.app.data.remote.dto.CashbackResumoDto
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.StatusChip
import com.belrinia.app.ui.components.rememberSessaoAtual
import com.belrinia.app.ui.promocoes.formatarNumeroSimples
import com.belrinia.app.ui.promocoes.formatarReais
import com.belrinia.app.ui.theme.TextoSuave
import com.belrinia.app.ui.theme.VerdePix
import kotlinx.coroutines.launch

// Tela de Cashback no app do lojista.

private fun numeroDe(texto: String): Double? =
    texto
        .trim()
        .replace(',', '.')
        .toDoubleOrNull()

/**
 * Formats a phone number by its digit count alone, ignoring any punctuation already in the input;
 * a length other than 10 or 11 digits returns the original text unchanged, not the stripped
 * digits.
 */
private fun formatarTelefone(t: String): String {
    val d = t.filter { it.isDigit() }
    return when (d.length) {
        // Eleven digits, for example 11987654321, become (11) 98765-4321: a two-digit area code,
        // then five digits, a dash and the last four.
        11 -> "(${d.substring(0, 2)}) ${d.substring(2, 7)}-${d.substring(7)}"
        // Ten digits, for example 1133334444, become (11) 3333-4444: a two-digit area code, then
        // four digits, a dash and the last four.
        10 -> "(${d.substring(0, 2)}) ${d.substring(2, 6)}-${d.substring(6)}"
        else -> t
    }
}

/**
 * Loads config and summary in one call and writes them into the caller's state holders, so any
 * composable reading those holders updates.
 */
internal suspend fun recarregar(
    app: BelriNiaApp,
    token: String,
    config: MutableState<CashbackConfigDto?>,
    resumo: MutableState<CashbackResumoDto?>,
    erro: MutableState<String?>,
    carregando: MutableState<Boolean>,
) {
    // On success both DTOs are replaced together. On failure they keep their previous values, so
    // earlier data stays on screen next to the error text.
    app.cashbackRepository
        .buscar(token)
        .onSuccess { r ->
            config.value = r.config
            resumo.value = r.resumo
            // Clears an error left by an earlier failed attempt so it does not linger after a good
            // reload.
            erro.value = null
        }.onFailure { erro.value = it.message }
    // Runs after either branch, so the loading flag ends even when the request fails.
    carregando.value = false
}

/**
 * Entry composable for the cashback screen. It owns all screen state and decides between spinner,
 * retry button and content.
 */
@Composable
fun CashbackScreen(
    app: BelriNiaApp,
    navController: NavHostController,
) {
    // With no session yet, it shows the session placeholder and returns at once, so none of the
    // state or effects below are created until a session exists.
    val sessao = rememberSessaoAtual(app).value ?: run { CarregandoSessao(); return }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Each value is kept both as its raw MutableState, which suspend helpers can write to outside
    // composition, and as a delegated property for reading here.
    val configEstado = remember { mutableStateOf<CashbackConfigDto?>(null) }
    var config by configEstado
    val resumoEstado = remember { mutableStateOf<CashbackResumoDto?>(null) }
    val resumo by resumoEstado
    // Starts as true so the first frame shows the spinner instead of the retry button while the
    // first load is still running.
    val carregandoEstado = remember { mutableStateOf(true) }
    var carregando by carregandoEstado
    val salvandoEstado = remember { mutableStateOf(false) }
    val salvando by salvandoEstado
    val erroEstado = remember { mutableStateOf<String?>(null) }
    val erro by erroEstado
    val editandoRegrasEstado = remember { mutableStateOf(false) }
    var editandoRegras by editandoRegrasEstado

    // Keyed on the token, so the load runs once per token and runs again if the session's token
    // changes, cancelling any load still in flight.
    LaunchedEffect(sessao.token) {
        app.recarregarCashback(sessao.token, configEstado, resumoEstado, erroEstado, carregandoEstado)
    }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(horizontal = 16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 8.dp)) {
            // The back arrow only pops the nav back stack and does not cancel a save already
            // launched in scope.
            IconButton(onClick = { navController.popBackStack() }) { Text("‹", style = MaterialTheme.typography.headlineMedium) }
            Text("Cashback", style = MaterialTheme.typography.headlineSmall)
        }
        Text(
            "Devolva uma parte do valor de cada pedido entregue como saldo para o cliente usar na próxima compra. Só ganha e usa quem marcou \"Quero ser cliente\" no seu link. Nada aparece no seu link enquanto você não ligar.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        // The error shows in every branch below, so a failed toggle or reload can appear above
        // data that is still from an earlier load.
        if (erro != null) {
            Text(
                erro!!,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(bottom = 6.dp),
            )
        }

        // Copied into a local val so the null check below can smart-cast it; a delegated property
        // cannot be smart-cast.
        val cfg = config
        // The loading check comes first, so a reload hides existing content behind the spinner
        // even when config is already present.
        if (carregando) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (cfg == null) {
            // Sets the loading flag before launching so the spinner replaces this button right
            // away and a second tap cannot start another load.
            OutlinedButton(
                onClick = {
                    carregando = true
                    scope.launch { app.recarregarCashback(sessao.token, configEstado, resumoEstado, erroEstado, carregandoEstado) }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Tentar de novo") }
        } else {
            // Copied locally for the same smart-cast reason as cfg.
            val r = resumo
            LazyColumn(
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Stable string keys keep each section's item identity across recompositions as
                // the customer list changes size.
                item(key = "regras") {
                    RegrasCard(
                        dto = cfg,
                        salvando = salvando,
                        onToggle = { novoAtivo ->
                            scope.launch {
                                // While salvando is true, the switch and the edit button are
                                // disabled. Only the on/off flag is sent. The switch reads
                                // config.ativo, so on failure it stays in its old position and a
                                // toast explains why.
                                app.ligarDesligarCashback(sessao.token, novoAtivo, salvandoEstado, configEstado, context)
                            }
                        },
                        onEditar = { editandoRegras = true },
                    )
                }

                // Without a summary only the rules card is shown; the summary, the heading and the
                // customer section all depend on it.
                if (r != null) {
                    item(key = "resumo") {
                        ResumoCard(dto = r)
                    }
                    item(key = "titulo_clientes") {
                        Text("Clientes", style = MaterialTheme.typography.titleMedium)
                    }
                    if (r.clientes.isEmpty()) {
                        item(key = "sem_clientes") {
                            Text("Nenhum cliente ainda", style = MaterialTheme.typography.bodyMedium)
                        }
                    } else {
                        // Rows are keyed by phone number, so each phone must appear once in the
                        // list, since LazyColumn requires unique keys.
                        items(r.clientes, key = { it.telefone }) { cliente ->
                            ClienteSaldoLinha(dto = cliente)
                        }
                    }
                }
            }
        }
    }

    // Read again outside the Column, because the earlier cfg is scoped to that block. It makes the
    // dialog appear only once a config has loaded.
    val cfg = config
    // The dialog lives outside the list, so it keeps its state while the list recomposes. Changing
    // editandoRegras to false removes it and drops its field values.
    if (editandoRegras && cfg != null) {
        RegrasDialog(
            dto = cfg,
            onSalvar = { percentual, pedidoMinimo, usoMaximo, terminou ->
                scope.launch {
                    // Only the rules are sent, so editing them never changes whether cashback is
                    // on. The dialog closes only on success. On failure, terminou hands back the
                    // message and the dialog stays open with its inputs.
                    app.salvarCashbackRegras(sessao.token, percentual, pedidoMinimo, usoMaximo, terminou, configEstado, editandoRegrasEstado)
                }
            },
            onDismiss = { editandoRegras = false },
        )
    }
}

/**
 * Shows a long toast with the given message on the given context.
 */
internal fun aviso(
    context: android.content.Context,
    msg: String,
) {
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}

/**
 * Renders the current rules and the on/off switch. It holds no state of its own, so what it shows
 * comes only from dto and salvando.
 */
@Composable
private fun RegrasCard(
    dto: CashbackConfigDto,
    salvando: Boolean,
    onToggle: (Boolean) -> Unit,
    onEditar: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "Cashback ${formatarNumeroSimples(dto.percentual)}%",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        "de volta em cada pedido entregue",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The chip takes its label and color from the same ativo flag as the switch, so
                // the two always agree.
                StatusChip(
                    texto = if (dto.ativo) "Ligado" else "Desligado",
                    corTexto = if (dto.ativo) VerdePix else TextoSuave,
                    corFundo = if (dto.ativo) VerdePix else TextoSuave,
                )
            }
            // Builds one line from two parts joined by a middle dot; with no minimum and a limit
            // of 50 it reads "sem pedido mínimo · saldo cobre até 50% do pedido".
            Text(
                listOfNotNull(
                    if (dto.pedidoMinimo != null) "pedido mínimo ${formatarReais(dto.pedidoMinimo)}" else "sem pedido mínimo",
                    "saldo cobre até ${dto.usoMaximoPercentual}% do pedido",
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp),
            )
            HorizontalDivider(modifier = Modifier.padding(top = 8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Cashback ligado", style = MaterialTheme.typography.bodyMedium)
                    Text(
                        if (dto.ativo) {
                            "O cliente vê o cashback no seu link e pode usar o saldo."
                        } else {
                            "Desligado: ninguém ganha nem usa. O saldo dos clientes fica guardado."
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The switch's checked state comes only from dto.ativo, so tapping it just reports
                // the wanted value through onToggle and the switch moves only after config is
                // updated.
                Switch(
                    checked = dto.ativo,
                    onCheckedChange = onToggle,
                    enabled = !salvando,
                )
            }
            // Disabled while a toggle is saving, so the rules dialog cannot open halfway through a
            // save.
            OutlinedButton(
                onClick = onEditar,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                enabled = !salvando,
            ) { Text("Editar regras") }
        }
    }
}

/**
 * Shows the four summary totals from the server as they arrive, with no arithmetic done here.
 */
@Composable
private fun ResumoCard(dto: CashbackResumoDto) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                "Resumo",
                style =
                    MaterialTheme.typography.titleMedium
                        .copy(fontWeight = FontWeight.Bold),
            )
            LinhaResumo(label = "Já creditado aos clientes", valor = formatarReais(dto.creditadoTotal))
            LinhaResumo(label = "Já usado em pedidos", valor = formatarReais(dto.usadoTotal))
            // The open balance is the only row drawn in the highlight color.
            LinhaResumo(label = "Saldo em aberto", valor = formatarReais(dto.saldoEmAberto), destaque = true)
            LinhaResumo(label = "Clientes com saldo", valor = dto.clientesComSaldo.toString())
        }
    }
}

/**
 * A label and value row: the label takes the remaining width, so a long label wraps while the bold
 * value stays at the right edge.
 */
@Composable
private fun LinhaResumo(
    label: String,
    valor: String,
    destaque: Boolean = false,
) {
    // Top alignment keeps the value level with the first line of a label that wraps.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(
            valor,
            style =
                MaterialTheme.typography.bodyMedium
                    .copy(fontWeight = FontWeight.Bold),
            color =
                if (destaque) {
                    VerdePix
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
        )
    }
}

/**
 * One customer row showing name, formatted phone and current cashback balance.
 */
@Composable
internal fun ClienteSaldoLinha(dto: CashbackClienteDto) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // A missing or blank name falls back to the generic "Cliente", and a long name is
                // cut to one line.
                Text(
                    dto.nome?.takeIf { it.isNotBlank() } ?: "Cliente",
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                )
                // Phones with 10 or 11 digits are formatted; any other value is shown as stored.
                Text(
                    formatarTelefone(dto.telefone),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(
                formatarReais(dto.saldo),
                style =
                    MaterialTheme.typography.titleMedium
                        .copy(fontWeight = FontWeight.Bold),
                color = VerdePix,
            )
        }
    }
}

/**
 * Rule editor. It keeps the typed text, checks it on Salvar, and passes parsed values plus a
 * completion callback to onSalvar.
 */
@Composable
private fun RegrasDialog(
    dto: CashbackConfigDto,
    onSalvar: (percentual: Double, pedidoMinimo: Double?, usoMaximo: Int, terminou: (String?) -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    // Fields are set from dto only when the dialog first enters composition; a new dto while it
    // stays open does not reset what the user typed.
    var percentual by remember { mutableStateOf(formatarNumeroSimples(dto.percentual)) }
    var pedidoMinimo by remember { mutableStateOf(dto.pedidoMinimo?.let { formatarNumeroSimples(it) } ?: "") }
    var usoMaximo by remember { mutableStateOf(dto.usoMaximoPercentual.toString()) }
    var erro by remember { mutableStateOf<String?>(null) }
    // Set when a save starts and cleared only through the terminou callback; while true, every
    // field and both buttons are disabled.
    var salvando by remember { mutableStateOf(false) }

    AlertDialog(
        // Enquanto salva, o diálogo não fecha por toque fora
        onDismissRequest = { if (!salvando) onDismiss() },
        title = {},
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Capped at 6 characters. Comma or dot decimals are accepted and only parsed on
                // Salvar.
                OutlinedTextField(
                    value = percentual,
                    onValueChange = { percentual = it.take(6) },
                    enabled = !salvando,
                    label = { Text("Porcentagem de cashback (%)") },
                    supportingText = { Text("De 0,1% a 50%") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                // Capped at 9 characters; a blank value means no minimum.
                OutlinedTextField(
                    value = pedidoMinimo,
                    onValueChange = { pedidoMinimo = it.take(9) },
                    enabled = !salvando,
                    label = { Text("Pedido mínimo (R$)") },
                    supportingText = { Text("Deixe em branco para não exigir") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                // Keeps digits only, capped at three, so the value always parses as a whole number
                // unless it is empty.
                OutlinedTextField(
                    value = usoMaximo,
                    onValueChange = { usoMaximo = it.filter { c -> c.isDigit() }.take(3) },
                    enabled = !salvando,
                    label = { Text("Limite de uso por pedido (%)") },
                    supportingText = { Text("De 1% a 100%") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                if (erro != null) {
                    Text(
                        erro!!,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val pct = numeroDe(percentual)
                    if (pct == null || pct < 0.1 || pct > 50) {
                        // The percent is parsed with a comma turned into a dot, so "12,5" gives
                        // 12.5. Bounds are inclusive, so 0.1 and 50 pass while "0,05" and
                        // unparsable text fail here.
                        erro = "A porcentagem do cashback precisa ficar entre 0,1% e 50%."
                        // Each check returns on its first failure, so only one message shows at a
                        // time, checked in the order percent, minimum, limit.
                        return@TextButton
                    }
                    var minimo: Double? = null
                    var minimoValido = true
                    if (pedidoMinimo.isNotBlank()) {
                        // Parsed only when not blank. Blank leaves minimo as null, meaning no
                        // minimum.
                        val parsed = numeroDe(pedidoMinimo)
                        // Accepts 0 to 10000 inclusive. A minimum of exactly 0 passes here but is
                        // sent as null by the takeIf in the save call.
                        if (parsed == null || parsed < 0 || parsed > 10000) {
                            erro = "Pedido mínimo inválido."
                            minimoValido = false
                        } else {
                            minimo = parsed
                        }
                    }
                    if (!minimoValido) return@TextButton
                    val uso = usoMaximo.toIntOrNull()
                    if (uso == null || uso < 1 || uso > 100) {
                        // Bounds are inclusive: 1 and 100 pass, while 0 or an empty field fail.
                        erro = "O limite de uso por pedido precisa ser de 1% a 100%."
                        return@TextButton
                    }
                    erro = null
                    salvando = true
                    onSalvar(pct, minimo.takeIf { it != null && it > 0 }, uso) { msg ->
                        salvando = false
                        // A null message clears the error; a non-null one shows in the dialog and
                        // the fields become editable again.
                        erro = msg
                    }
                },
                enabled = !salvando,
            ) { Text(if (salvando) "Salvando..." else "Salvar") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !salvando) { Text("Cancelar") }
        },
    )
}
