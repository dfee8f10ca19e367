/*
 * Shows the seller's menu as sections grouped by list, with chips to filter one list, a card per
 * product and a confirmation dialog before removal. ProdutosScreen waits for a session. It then
 * observes the repository's product flow and, once per seller and token, syncs with the server and
 * loads the server's list names. Those names and the products' own categories are merged through
 * chaveLista into the chip set and the section order, and the local filtro state picks one section
 * or all of them. ProdutoItem only draws one product and reports taps, toggles and remove requests
 * upward, while the screen owns the repository calls and the dialog state.
 */
package com.belrinia.app.ui.produtos

import android.widget.Toast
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Fastfood
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.local.entity.ProdutoEntity
import com.belrinia.app.ui.components.AppBottomBar
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.rememberSessaoAtual
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.VerdePix
import com.belrinia.app.ui.theme.VermelhoAcento
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Uses two decimals with the pt-BR locale and no grouping flag, so 12.5 becomes "R$ 12,50" and
 * 1234.0 becomes "R$ 1234,00"; the escaped dollar sign is a literal character.
 */
fun formatarPreco(valor: Double): String =
    "R\$ " + String.format(Locale.forLanguageTag("pt-BR"), "%.2f", valor)

@Composable
fun ProdutosScreen(app: BelriNiaApp, navController: NavHostController) {
    val sessao by rememberSessaoAtual(app)
    // Nothing below runs until a session exists, so only the loading indicator is on screen until
    // then.
    if (sessao == null) {
        CarregandoSessao()
        return
    }
    // The null check above does not smart-cast a delegated property, which is why the value is
    // unwrapped with !! here.
    val vendedorId = sessao!!.vendedorId
    val token = sessao!!.token
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts as an empty list until the flow emits, so the empty-menu text can flash briefly
    // before stored products arrive.
    val produtos by app.produtoRepository.observarProdutos(vendedorId).collectAsState(initial = emptyList())
    // List names known to the server; only onSuccess writes it, so if the request fails it stays
    // empty and chips come only from product categories.
    var nomesServidor by remember { mutableStateOf<List<String>>(emptyList()) }
    // Filtro por lista (chip). `null` = "Todas".
    var filtro by remember { mutableStateOf<String?>(null) }
    // Produto aguardando confirmação de remoção (null = nenhum diálogo aberto).
    var produtoParaRemover by remember { mutableStateOf<ProdutoEntity?>(null) }

    // Keyed on seller and token, so it reruns only when either changes; the calls run in sequence,
    // sending pending local changes before pulling the server copy and then the list names.
    LaunchedEffect(vendedorId, token) {
        app.produtoRepository.sincronizarPendentes(token)
        app.produtoRepository.sincronizarDoServidor(vendedorId, token)
        app.categoriaRepository.listar(token).onSuccess { nomesServidor = it.map { c -> c.nome } }
    }

    // Every lookup below, for chips, counts and sections, goes through chaveLista of the name,
    // never the raw name, so it must match the key used here.
    val grupos = produtos.groupBy { chaveLista(it.categoria) }
    // Junta listas do servidor + dos produtos, sem duplicar variações de caixa ("Sucos"/"sucos").
    val distintas = (nomesServidor + produtos.map { it.categoria })
        .filter { nome -> nome.isNotBlank() }
        .distinctBy(::chaveLista)
        .sortedBy(::chaveLista)
    // A chosen filter applies only while its list is still in distintas; if that list disappears,
    // filtroAtivo becomes null and the screen falls back to "Todas" without clearing filtro.
    val filtroAtivo = filtro?.takeIf { atual -> distintas.any { chaveLista(it) == chaveLista(atual) } }
    val listasParaMostrar = if (filtroAtivo != null) {
        distintas.filter { chaveLista(it) == chaveLista(filtroAtivo!!) }
    } else distintas
    // Sections in display order: each shown list with its products, possibly none, and then, only
    // in the unfiltered view, products whose key is empty under "Sem lista". Blank categories
    // never get a chip because distintas drops blank names.
    val gruposDaLista = buildList {
        listasParaMostrar.forEach { nome -> add(nome to grupos[chaveLista(nome)].orEmpty()) }
        if (filtroAtivo == null) grupos[""]?.let { add("Sem lista" to it) }
    }

    // The floating button opens an empty product form and passes the active list as its category,
    // or null when "Todas" is selected.
    Scaffold(
        bottomBar = { AppBottomBar(navController) },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { navController.navigate(Screen.ProdutoForm.rota(categoria = filtroAtivo)) },
                shape = MaterialTheme.shapes.large,
            ) { Icon(Icons.Default.Add, contentDescription = "Novo produto") }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(horizontal = 16.dp),
        ) {
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Meu cardápio", style = MaterialTheme.typography.headlineSmall)
                    Text(
                        "Edite preços, fotos e disponibilidade quando quiser.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Opens list management, which the empty-state text below points new sellers to
                // first.
                OutlinedButton(onClick = { navController.navigate(Screen.Listas.route) }) { Text("⚙️ Listas") }
            }
            // The chip row is hidden when no list name exists at all.
            if (distintas.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // "Todas" counts every product, including those without a list, so its number
                    // can exceed the sum of the list chips.
                    item {
                        FilterChip(
                            selected = filtroAtivo == null,
                            onClick = { filtro = null },
                            label = { Text("Todas (${produtos.size})") },
                        )
                    }
                    // The chip key is unique because distintas was deduplicated by the same key; a
                    // tap stores the raw name, and selection is compared by key, so casing
                    // differences still match.
                    items(distintas, key = { chaveLista(it) }) { nome ->
                        FilterChip(
                            selected = filtroAtivo != null && chaveLista(filtroAtivo!!) == chaveLista(nome),
                            onClick = { filtro = nome },
                            label = { Text("$nome (${grupos[chaveLista(nome)]?.size ?: 0})") },
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // The empty message needs both no products and no list names; with lists but no
            // products, each list appears as a section marked empty instead.
            if (produtos.isEmpty() && distintas.isEmpty()) {
                Text("Seu cardápio está vazio. Toque em “Listas” para criar suas listas (ex.: Bebidas, Comidas) e depois em + para adicionar produtos.")
            } else {
                // The extra bottom padding lets the last card scroll above the floating button.
                LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(bottom = 88.dp)) {
                    // Headers and empty markers are keyed by section index and cards by product
                    // id; groupBy puts each product in a single group, so a product id is used by
                    // only one card.
                    gruposDaLista.forEachIndexed { i, (nome, lista) ->
                        item(key = "cab_$i") {
                            // The first header gets no top padding so it sits right under the
                            // chips.
                            Text(
                                "$nome · ${lista.size}",
                                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                                modifier = Modifier.padding(top = if (i == 0) 0.dp else 8.dp),
                            )
                        }
                        // A list with no products still shows its header, followed by this
                        // placeholder line.
                        if (lista.isEmpty()) {
                            item(key = "vazia_$i") { Text("Nenhum produto nesta lista.") }
                        }
                        items(lista, key = { it.id }) { produto ->
                            ProdutoItem(
                                entity = produto,
                                onClick = { navController.navigate(Screen.ProdutoForm.rota(produto.id)) },
                                onRemover = { produtoParaRemover = produto },
                                onToggle = {
                                    scope.launch {
                                        // The Toast appears once the call returns; the switch
                                        // itself moves only when the product flow emits the
                                        // changed entity.
                                        app.produtoRepository.alternarDisponibilidade(produto, token)
                                        Toast.makeText(context, "Disponibilidade atualizada", Toast.LENGTH_SHORT).show()
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog lives while produtoParaRemover is set; confirming clears it first so the dialog
    // closes at once, and the coroutine keeps the captured product and removes it by id.
    produtoParaRemover?.let { produto ->
        AlertDialog(
            onDismissRequest = { produtoParaRemover = null },
            confirmButton = {
                TextButton(onClick = {
                    produtoParaRemover = null
                    scope.launch {
                        app.produtoRepository.remover(produto.id, token)
                        Toast.makeText(context, "Produto removido", Toast.LENGTH_SHORT).show()
                    }
                }) { Text("Remover") }
            },
            dismissButton = { TextButton(onClick = { produtoParaRemover = null }) { Text("Cancelar") } },
            title = { Text("Remover produto?") },
            text = { Text("“${produto.nome}” será removido do seu cardápio e do link dos clientes. Essa ação não pode ser desfeita.") },
        )
    }
}

/**
 * Stateless apart from its menu flag: every action is handed to the caller, which decides what
 * editing, removing or toggling does.
 */
@Composable
internal fun ProdutoItem(
    entity: ProdutoEntity,
    onClick: () -> Unit,
    onRemover: () -> Unit,
    onToggle: () -> Unit,
) {
    // Each card remembers its own menu state, so opening one card's menu leaves the others closed.
    var menuAberto by remember { mutableStateOf(false) }
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Imagem do produto; placeholder quando não houver foto.
            if (entity.imagemUrl != null) {
                // Photo and placeholder share the same 84dp clipped size, so the text column lines
                // up whether or not a photo exists.
                AsyncImage(
                    model = entity.imagemUrl,
                    contentDescription = entity.nome,
                    modifier = Modifier.size(84.dp).clip(RoundedCornerShape(16.dp)),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Box(
                    modifier = Modifier.size(84.dp).clip(RoundedCornerShape(16.dp)).background(
                        MaterialTheme.colorScheme.surfaceVariant,
                    ),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Default.Fastfood, null, tint = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(entity.nome, maxLines = 2, style = MaterialTheme.typography.titleMedium)
                Text(formatarPreco(entity.preco), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The new value passed in is ignored and the parent is asked to toggle;
                    // because checked reads entity.disponivel, the switch stays put until the
                    // updated product comes back.
                    Switch(checked = entity.disponivel, onCheckedChange = { onToggle() })
                    Spacer(Modifier.width(8.dp))
                    // Label and color follow the same flag as the switch, so both change together
                    // when the entity updates.
                    Text(if (entity.disponivel) "Disponível" else "Esgotado", color = if (entity.disponivel) VerdePix else VermelhoAcento, style = MaterialTheme.typography.bodySmall)
                }
            }
            // Wrapping the button and the menu in one Box anchors the dropdown to the button.
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { menuAberto = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = "Mais opções de ${entity.nome}")
                }
                DropdownMenu(expanded = menuAberto, onDismissRequest = { menuAberto = false }) {
                    // Editing reuses the card's own click action, so tapping the card and choosing
                    // "Editar" open the same form.
                    DropdownMenuItem(
                        text = { Text("Editar") },
                        onClick = {
                            menuAberto = false
                            onClick()
                        },
                        leadingIcon = { Icon(Icons.Default.Edit, null) },
                    )
                    // The menu is closed before the callback runs, so it is not left open behind
                    // the confirmation dialog that onRemover triggers on the screen.
                    DropdownMenuItem(
                        text = { Text("Remover produto") },
                        onClick = {
                            menuAberto = false
                            onRemover()
                        },
                        leadingIcon = { Icon(Icons.Default.Delete, null) },
                    )
                }
            }
        }
    }
}
