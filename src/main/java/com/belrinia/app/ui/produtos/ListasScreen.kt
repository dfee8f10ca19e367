/*
 * Builds the screen where a seller creates, renames and deletes named lists, plus the name dialog
 * shared by the create and rename flows. ListasScreen waits for a session, then merges names
 * loaded through categoriaRepository with the categories of locally observed products. Every
 * comparison, count, sort and LazyColumn key goes through chaveLista, so "Bebidas" and " bebidas"
 * count as one list. Remembered flags (mostrarNova, listaRenomear, listaExcluir) each open one
 * dialog. The actual work runs in coroutines: creation through categoriaRepository.criar, rename
 * and delete through RenomearLista and RemoverLista, which write results back into that state.
 */
package com.belrinia.app.ui.produtos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.rememberSessaoAtual
import kotlinx.coroutines.launch

/** Chave para comparar nomes de listas sem diferenciar maiúsculas nem espaços nas pontas. */
fun chaveLista(nome: String): String = nome.trim().lowercase()

/**
 * Diálogo com um campo de nome de lista (até 40 caracteres). Espaços repetidos são
 * reduzidos a um só antes de confirmar; um nome vazio mostra um erro no próprio diálogo.
 */
@Composable
fun NomeListaDialog(
    titulo: String,
    inicial: String,
    textoConfirmar: String,
    erroPadrao: String?,
    onConfirmar: (String) -> Unit,
    onCancelar: () -> Unit,
    aoDigitar: () -> Unit = {},
) {
    // Seeded from inicial only when the dialog enters composition, so a later change to inicial
    // does not overwrite what the user has typed.
    var nome by remember { mutableStateOf(inicial) }
    var erroLocal by remember { mutableStateOf<String?>(null) }
    // The local empty-name error wins over the caller's error. Typing clears both: erroLocal
    // directly, and erroPadrao through aoDigitar, which the screen uses to reset avisoNome.
    val erro = erroLocal ?: erroPadrao

    AlertDialog(
        onDismissRequest = onCancelar,
        confirmButton = {
            TextButton(onClick = {
                val limpo = nome.trim().replace(Regex("\\s+"), " ")
                if (limpo.isEmpty()) {
                    erroLocal = "Digite um nome para a lista."
                } else {
                    // Whitespace runs are collapsed before this call, so "  Doces   finos "
                    // arrives as "Doces finos". Closing the dialog is left to the caller.
                    onConfirmar(limpo)
                }
            }) { Text(textoConfirmar) }
        },
        dismissButton = { TextButton(onClick = onCancelar) { Text("Cancelar") } },
        title = { Text(titulo) },
        text = {
            Column {
                // The 40-character cap is applied on every change with take(40), so longer pasted
                // text is cut rather than rejected.
                OutlinedTextField(
                    value = nome,
                    onValueChange = {
                        nome = it.take(40)
                        erroLocal = null
                        aoDigitar()
                    },
                    label = { Text("Nome da lista") },
                    isError = erro != null,
                    singleLine = true,
                )
                // One slot shows whichever error is active, local or from the caller.
                if (erro != null) {
                    Text(
                        erro,
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )
}

/**
 * Tela de listas: o lojista cria, renomeia e exclui as listas (campo "categoria" de
 * cada produto) que organizam o cardápio do cliente. As listas exibidas juntam os
 * nomes salvos no servidor com as categorias dos produtos deste aparelho.
 */
@Composable
fun ListasScreen(app: BelriNiaApp, navController: NavHostController) {
    val sessao by rememberSessaoAtual(app)
    // With no session yet, only the loading indicator is drawn and the composable returns early.
    // Everything below runs only once a session exists.
    val atual = sessao ?: run {
        CarregandoSessao(); return
    }
    val token = atual.token
    val vendedorId = atual.vendedorId
    val context = LocalContext.current
    val escopo = rememberCoroutineScope()
    // Starts as an empty list until the repository flow emits, so counts briefly read zero.
    val produtos by app.produtoRepository.observarProdutos(vendedorId)
        .collectAsState(initial = emptyList())
    // Filled only by a successful load. On failure it keeps its previous value, which is empty at
    // first.
    val nomesServidorEstado = remember { mutableStateOf<List<String>>(emptyList()) }
    var nomesServidor by nomesServidorEstado
    var aviso by remember { mutableStateOf<String?>(null) }
    var mostrarNova by remember { mutableStateOf(false) }
    val listaRenomearEstado = remember { mutableStateOf<String?>(null) }
    var listaRenomear by listaRenomearEstado
    val listaExcluirEstado = remember { mutableStateOf<String?>(null) }
    var listaExcluir by listaExcluirEstado
    // A single error slot shared by the create and rename dialogs. It is cleared before either
    // dialog opens.
    val avisoNomeEstado = remember { mutableStateOf<String?>(null) }
    var avisoNome by avisoNomeEstado

    // Reruns whenever the token changes. A failure leaves only locally derived lists plus a
    // warning.
    LaunchedEffect(token) {
        app.categoriaRepository.listar(token)
            .onSuccess { nomesServidor = it.map { c -> c.nome }; aviso = null }
            .onFailure { aviso = "Sem conexão: mostrando só as listas que já têm produtos neste aparelho." }
    }

    // Counts use the normalized key, so blank or whitespace-only categories are all counted under
    // "".
    val contagemPorLista = produtos.groupingBy { chaveLista(it.categoria) }.eachCount()
    // Example: server names ["Bebidas"] and product categories ["bebidas ", "Lanches", ""]. The
    // blank entry is dropped, distinctBy keeps the first spelling "Bebidas", and the result is
    // [Bebidas, Lanches]. The counts are bebidas=1, lanches=1 and ""=1.
    val listas = (nomesServidor + produtos.map { it.categoria })
        .filter { it.isNotBlank() }
        .distinctBy { chaveLista(it) }
        .sortedBy { chaveLista(it) }
    // Products with no usable category never appear as a list, so they are reported only in this
    // total.
    val semLista = contagemPorLista[""] ?: 0

    Scaffold(
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { avisoNome = null; mostrarNova = true },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                text = { Text("Nova lista") },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(horizontal = 16.dp),
        ) {
            Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                }
                Text("Minhas listas", style = MaterialTheme.typography.headlineSmall)
            }
            Text(
                "Crie listas como Bebidas, Lanches ou Sobremesas. Seus clientes veem o cardápio separado por lista.",
                modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            aviso?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
            // A server list with no products still counts here, so this text appears only when
            // both sources are empty.
            if (listas.isEmpty()) {
                Text("Você ainda não criou nenhuma lista. Toque em “Nova lista” para começar.")
            }
            LazyColumn(
                contentPadding = PaddingValues(bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keys stay unique because the list was deduplicated with this same chaveLista
                // key. The count for each card is looked up by that key too, so any spelling
                // variant matches.
                items(listas, key = { chaveLista(it) }) { nome ->
                    val qtd = contagemPorLista[chaveLista(nome)] ?: 0
                    ElevatedCard(Modifier.fillMaxWidth()) {
                        ListaItemConteudo(nome, qtd, avisoNomeEstado, listaRenomearEstado, listaExcluirEstado)
                    }
                }
                // A trailing non-list row, shown only when some products lack a list. Its key is
                // the blank key of those products, which no list can have.
                if (semLista > 0) {
                    item(key = "") {
                        Text(
                            if (semLista == 1) "1 produto está sem lista." else "$semLista produtos estão sem lista.",
                            modifier = Modifier.padding(top = 4.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }

    // The dialog stays composed while mostrarNova is true. A successful creation closes it.
    if (mostrarNova) {
        NomeListaDialog(
            titulo = "Nova lista",
            inicial = "",
            textoConfirmar = "Criar",
            erroPadrao = avisoNome,
            aoDigitar = { avisoNome = null },
            onCancelar = { mostrarNova = false },
            onConfirmar = { nome ->
                if (listas.any { chaveLista(it) == chaveLista(nome) }) {
                    // The check is against the merged names, so a name that exists only as a local
                    // product category also blocks creation. The message reaches the dialog as
                    // erroPadrao.
                    avisoNome = "Já existe uma lista com esse nome."
                } else {
                    // The dialog stays open while this runs. Success appends the name the server
                    // stored and closes it; failure shows the error in the dialog.
                    escopo.launch {
                        app.categoriaRepository.criar(token, nome)
                            .onSuccess { criada -> nomesServidor = nomesServidor + criada; mostrarNova = false }
                            .onFailure { e -> avisoNome = e.message }
                    }
                }
            },
        )
    }

    // A non-null listaRenomear both opens this dialog and supplies the current name as its initial
    // text.
    listaRenomear?.let { nomeAtual ->
        NomeListaDialog(
            titulo = "Renomear lista",
            inicial = nomeAtual,
            textoConfirmar = "Salvar",
            erroPadrao = avisoNome,
            aoDigitar = { avisoNome = null },
            onCancelar = { listaRenomear = null },
            onConfirmar = { novo ->
                if (novo == nomeAtual) {
                    // This is exact equality, so a case-only change such as "bebidas" to "Bebidas"
                    // skips this branch. The duplicate check below excludes the current key, so
                    // such a change goes on to renomearLista.
                    listaRenomear = null
                } else if (listas.any {
                        chaveLista(it) == chaveLista(novo) && chaveLista(it) != chaveLista(nomeAtual)
                    }
                ) {
                    // Another list, not the one being renamed, already has this normalized name.
                    avisoNome = "Já existe uma lista com esse nome."
                } else {
                    // vendedorId is passed along with the token. RenomearLista updates server
                    // names and closes the dialog, or sets the error.
                    escopo.launch {
                        RenomearLista(
                            app, token, vendedorId, nomeAtual, novo,
                            nomesServidorEstado, listaRenomearEstado, avisoNomeEstado,
                        )()
                    }
                }
            },
        )
    }

    // Copied into a local val so the null check smart-casts. The coroutine below then keeps the
    // name even after listaExcluir is cleared.
    val excluirNome = listaExcluir
    if (excluirNome != null) {
        // The count decides which message the dialog shows: empty list or products left without a
        // list.
        val qtd = contagemPorLista[chaveLista(excluirNome)] ?: 0
        AlertDialog(
            onDismissRequest = { listaExcluir = null },
            confirmButton = {
                TextButton(onClick = {
                    listaExcluir = null
                    escopo.launch {
                        // The dialog is already dismissed when this launches. context is handed to
                        // RemoverLista along with nomesServidor.
                        RemoverLista(app, token, vendedorId, excluirNome, nomesServidorEstado, context)()
                    }
                }) { Text("Excluir") }
            },
            dismissButton = { TextButton(onClick = { listaExcluir = null }) { Text("Cancelar") } },
            title = { Text("Excluir a lista “$excluirNome”?") },
            text = {
                Text(
                    if (qtd == 0) "A lista está vazia e será removida."
                    else "Os $qtd produtos dessa lista NÃO serão apagados: eles ficam sem lista e continuam no cardápio.",
                )
            },
        )
    }
}
