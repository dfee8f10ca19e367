/*
 * Shows a single Compose form that creates a product when no id is given and edits an existing one
 * when an id is given. The screen waits for the current session and then for the product lookup
 * before it draws any fields. The lookup fills the remembered field state once. Photo upload,
 * saving, list creation and deletion each run in the composition's coroutine scope. They receive
 * the raw MutableState holders rather than the delegated vars, so those helpers can write results,
 * errors and busy flags back into the same state this screen reads. The salvando and
 * enviandoImagem flags together disable the save and delete actions while work is in flight.
 */
package com.belrinia.app.ui.produtos

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.local.entity.ProdutoEntity
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.rememberSessaoAtual
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * produtoId null means a new product; categoriaInicial, when present, preselects the menu list;
 * navController is used to go back and is handed to the save and delete helpers.
 */
@Composable
fun ProdutoFormScreen(
    app: BelriNiaApp,
    produtoId: String?,
    categoriaInicial: String?,
    navController: NavHostController,
) {
    // While the session is null this draws a loading view and returns early. That early return
    // skips every remember call below, so the form state is created only once a session exists and
    // recomposition brings the screen back.
    val sessao by rememberSessaoAtual(app)
    if (sessao == null) {
        CarregandoSessao()
        return
    }
    // The !! operators rely on the null check just above. The token is passed to every server
    // call, and vendedorId scopes the local product query.
    val token = sessao!!.token
    val vendedorId = sessao!!.vendedorId
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This starts as an empty list and fills from the repository flow; here it only feeds the list
    // options of the category selector.
    val produtos by app.produtoRepository.observarProdutos(vendedorId)
        .collectAsState(initial = emptyList())
    // For a new product (produtoId null) this starts true, so the form shows at once. For an edit
    // it stays false until the lookup effect below finishes.
    var carregado by remember { mutableStateOf(produtoId == null) }

    // This stays null for a new product and also when the id is not found. That null picks the
    // title and the save label, hides the delete button, and is passed to the save helper.
    var original by remember { mutableStateOf<ProdutoEntity?>(null) }
    // Each value a helper must write is kept as a named MutableState holder plus a delegated var.
    // The holder is what the suspend helpers receive.
    val nomeEstado = remember { mutableStateOf("") }
    var nome by nomeEstado
    val descricaoEstado = remember { mutableStateOf("") }
    var descricao by descricaoEstado
    // This holds the raw typed text with a comma as the decimal separator; it is parsed again on
    // every recomposition below.
    var preco by remember { mutableStateOf("") }
    // A null categoriaInicial becomes the empty string, which the selector shows as "Sem lista".
    val categoriaEstado = remember { mutableStateOf(categoriaInicial.orEmpty()) }
    var categoria by categoriaEstado
    val imagemUrlEstado = remember { mutableStateOf<String?>(null) }
    var imagemUrl by imagemUrlEstado
    val disponivelEstado = remember { mutableStateOf(true) }
    var disponivel by disponivelEstado
    val enviandoImagemEstado = remember { mutableStateOf(false) }
    var enviandoImagem by enviandoImagemEstado
    val erroEstado = remember { mutableStateOf<String?>(null) }
    var erro by erroEstado
    val salvandoEstado = remember { mutableStateOf(false) }
    var salvando by salvandoEstado

    // Listas do cardápio (catálogo oficial do vendedor).
    val nomesServidorEstado = remember { mutableStateOf<List<String>>(emptyList()) }
    // This holds the server's list names, loaded by the token effect. The list-creation helper
    // also receives its holder.
    var nomesServidor by nomesServidorEstado
    var mostrarMenuCategoria by remember { mutableStateOf(false) }
    val mostrarNovaCategoriaEstado = remember { mutableStateOf(false) }
    var mostrarNovaCategoria by mostrarNovaCategoriaEstado
    val erroNovaCategoriaEstado = remember { mutableStateOf<String?>(null) }
    var erroNovaCategoria by erroNovaCategoriaEstado
    // This is a plain delegated var because no helper needs to change it.
    var mostrarConfirmarExclusao by remember { mutableStateOf(false) }

    // The effect is keyed on produtoId, so it runs again only if the id changes. When the product
    // is not found, the fields stay blank and original stays null, so the screen behaves as a
    // new-product form.
    LaunchedEffect(produtoId) {
        if (produtoId != null) {
            val prod = app.produtoRepository.buscarPorId(produtoId)
            if (prod != null) {
                original = prod
                nome = prod.nome
                descricao = prod.descricao
                // Locale.US guarantees a dot whatever the device locale, so the swap always works;
                // for example, 12.5 becomes "12.50" and then "12,50".
                preco = String.format(Locale.US, "%.2f", prod.preco).replace('.', ',')
                categoria = prod.categoria
                imagemUrl = prod.imagemUrl
                disponivel = prod.disponivel
            }
        }
        // This is set in every case (no id, not found, or found), so the loading view never stays
        // up.
        carregado = true
    }

    // Carrega as listas do cardápio no servidor.
    LaunchedEffect(token) {
        // Only a successful call replaces the names. On failure the list stays as it was,
        // initially empty, and the options come only from the products and the current value.
        app.categoriaRepository.listar(token).onSuccess { lista ->
            nomesServidor = lista.map { it.nome }
        }
    }

    // This second early return keeps the fields hidden until the lookup finishes, so nothing the
    // user types is overwritten by the loaded values.
    if (!carregado) {
        CarregandoSessao()
        return
    }

    // Opções do seletor: catálogo oficial + listas usadas nos produtos +
    // a atual do produto (preserva valores antigos) — sempre ordenadas.
    val categorias = (nomesServidor + produtos.map { it.categoria } + categoria)
        .filter { it.isNotBlank() }
        .distinctBy { chaveLista(it) }
        .sortedBy { chaveLista(it) }

    // Commas become dots before parsing: "12,50" parses to 12.5, while "1,2,3" becomes "1.2.3" and
    // gives null, as does an empty field.
    val precoDouble = preco.replace(',', '.').toDoubleOrNull()
    // Zero is rejected here; a minus sign cannot be typed because of the input filter.
    val precoValido = precoDouble != null && precoDouble > 0.0
    // This one flag disables both the save and delete buttons while a save, delete or upload runs.
    val ocupado = salvando || enviandoImagem

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri ->
        if (uri != null) {
            // The previous error is cleared before each new upload. Setting enviandoImagem swaps
            // the photo box for a spinner and disables taps on it.
            erro = null
            enviandoImagem = true
            // imagemUrl changes only after a successful upload. On failure the previous photo is
            // kept and the error is shown.
            scope.launch {
                enviarImagemProduto(context, uri, app, token, erroEstado, enviandoImagemEstado, imagemUrlEstado)
            }
        }
    }

    // The vertical scroll plus imePadding keeps the lower fields and the buttons reachable while
    // the keyboard is open.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(horizontal = 24.dp, vertical = 16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Voltar")
            }
            // The title follows original, so an id that was not found still reads "Novo produto".
            Text(
                text = if (original == null) "Novo produto" else "Editar produto",
                style = MaterialTheme.typography.headlineSmall,
            )
        }
        Spacer(Modifier.height(12.dp))
        // Foto do produto
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(enabled = !enviandoImagem) { launcher.launch("image/*") },
            contentAlignment = Alignment.Center,
        ) {
            // The branches are checked in order, so during a replacement upload the spinner shows
            // instead of the old photo.
            when {
                enviandoImagem -> CircularProgressIndicator()
                imagemUrl != null -> AsyncImage(
                    model = imagemUrl,
                    contentDescription = "Foto do produto",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                else -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("📷", style = MaterialTheme.typography.headlineMedium)
                    Text("Toque para adicionar uma foto", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // The change and remove actions appear only when there is a photo and no upload is
        // running.
        if (imagemUrl != null && !enviandoImagem) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { launcher.launch("image/*") }) {
                    Text("Trocar foto")
                }
                // This only clears the form value. The save helper reads imagemUrlEstado, so the
                // removal takes effect only when the product is saved.
                TextButton(onClick = { imagemUrl = null }) {
                    Text("Remover foto")
                }
            }
        }
        // Only the image upload helper is given erroEstado, so this shows upload errors.
        erro?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        Spacer(Modifier.height(12.dp))
        // take(80) cuts pasted text to the limit instead of rejecting it.
        OutlinedTextField(
            value = nome,
            onValueChange = { nome = it.take(80) },
            label = { Text("Nome *") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        // The description is capped at 300 characters and, unlike the name, is not single-line.
        OutlinedTextField(
            value = descricao,
            onValueChange = { descricao = it.take(300) },
            label = { Text("Descrição") },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        // An edit is rejected whole if any character is not a digit, comma or dot, so pasting "R$
        // 10" is ignored. Accepted text is cut to 10 characters. Repeated separators pass this
        // filter and are caught by precoValido.
        OutlinedTextField(
            value = preco,
            onValueChange = {
                if (it.all { c -> c.isDigit() || c == ',' || c == '.' }) preco = it.take(10)
            },
            label = { Text("Preço (R$) *") },
            isError = preco.isNotBlank() && !precoValido,
            supportingText = {
                if (preco.isNotBlank() && !precoValido) {
                    // This message, like the error outline, appears only once something is typed,
                    // so an empty field is not marked red.
                    Text("Digite um preço maior que zero, ex.: 12,50")
                }
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))

        // Lista do cardápio: seleciona uma existente ou cria uma nova.
        Text("Lista do cardápio", style = MaterialTheme.typography.labelLarge)
        // The Box anchors the dropdown menu under the button.
        Box {
            OutlinedButton(
                onClick = { mostrarMenuCategoria = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                // A blank category shows as "Sem lista"; weight(1f) pushes the arrow icon to the
                // end.
                Text(
                    if (categoria.isBlank()) "Sem lista" else categoria,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                )
                Icon(Icons.Default.ArrowDropDown, contentDescription = null)
            }
            DropdownMenu(
                expanded = mostrarMenuCategoria,
                onDismissRequest = { mostrarMenuCategoria = false },
            ) {
                // This sets the empty string, which the blank filter keeps out of categorias, so
                // "Sem lista" never appears twice.
                DropdownMenuItem(
                    text = { Text("Sem lista") },
                    onClick = {
                        categoria = ""
                        mostrarMenuCategoria = false
                    },
                )
                // categorias always includes the current value, so a list name absent from the
                // server and from other products can still be reselected.
                categorias.forEach { c ->
                    DropdownMenuItem(
                        text = { Text(c) },
                        onClick = {
                            categoria = c
                            mostrarMenuCategoria = false
                        },
                    )
                }
                HorizontalDivider()
                // The old dialog error is cleared before the dialog opens again.
                DropdownMenuItem(
                    text = { Text("Nova lista") },
                    onClick = {
                        mostrarMenuCategoria = false
                        erroNovaCategoria = null
                        mostrarNovaCategoria = true
                    },
                )
            }
        }

        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Disponível no cardápio", style = MaterialTheme.typography.bodyLarge)
                Text(
                    "Desligue quando acabar. O cliente deixa de ver o produto.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The value is only kept in form state; the save helper receives disponivelEstado.
            Switch(checked = disponivel, onCheckedChange = { disponivel = it })
        }

        Spacer(Modifier.height(24.dp))
        // precoFinal falls back to 0.0 only as a type default, since the button is enabled only
        // when precoValido holds. original is copied into a local val before launching.
        Button(
            onClick = {
                val precoFinal = precoDouble ?: 0.0
                val produtoOriginal = original
                salvando = true
                // Saved on the device first, then sent to the server; a notice is shown when the
                // upload fails, and the form closes either way.
                scope.launch {
                    // A null produtoOriginal tells the helper this is a new product.
                    salvarProdutoForm(
                        produtoOriginal, app, vendedorId, precoFinal, token, navController,
                        nomeEstado, descricaoEstado, categoriaEstado, imagemUrlEstado, disponivelEstado,
                        context, salvandoEstado,
                    )
                }
            },
            enabled = !ocupado && nome.isNotBlank() && precoValido,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                when {
                    // salvando is checked first, so the label shows progress in both create and
                    // edit modes.
                    salvando -> "Salvando..."
                    original == null -> "Salvar produto"
                    else -> "Salvar alterações"
                },
            )
        }

        // Excluir o produto (só faz sentido ao editar um existente).
        if (original != null) {
            Spacer(Modifier.height(8.dp))
            // The delete button is disabled during any save or upload, like the save button.
            OutlinedButton(
                onClick = { mostrarConfirmarExclusao = true },
                enabled = !ocupado,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Excluir produto")
            }
        }

        Spacer(Modifier.height(24.dp))
    }

    // Dialog: nova lista do cardápio.
    if (mostrarNovaCategoria) {
        // The lambda given the typed name decides between reusing a list and creating one; the
        // last lambda clears the dialog error.
        NomeListaDialog(
            "Nova lista",
            "",
            "Criar",
            erroNovaCategoria,
            { digitado ->
                // Reaproveita uma lista já existente com a mesma chave.
                val existente = categorias.firstOrNull { chaveLista(it) == chaveLista(digitado) }
                // A match closes the dialog at once, without a server call.
                if (existente != null) {
                    categoria = existente
                    mostrarNovaCategoria = false
                } else {
                    // With no match, the helper receives the holders for the server names, the
                    // selected category, the dialog visibility and the dialog error, so it can
                    // update all four.
                    scope.launch {
                        criarCategoriaForm(
                            app, token, digitado, nomesServidorEstado, categoriaEstado,
                            mostrarNovaCategoriaEstado, context, erroNovaCategoriaEstado,
                        )
                    }
                }
            },
            { mostrarNovaCategoria = false },
            { erroNovaCategoria = null },
        )
    }

    // Dialog: confirmação de exclusão do produto.
    if (mostrarConfirmarExclusao && original != null) {
        // The !! relies on the condition above. Capturing the product in a val means the delete
        // acts on this snapshot even if original changes later.
        val produtoAtual = original!!
        AlertDialog(
            onDismissRequest = { mostrarConfirmarExclusao = false },
            title = { Text("Excluir produto?") },
            text = {
                Text(
                    "\u201c${produtoAtual.nome}\u201d será removido do seu cardápio " +
                        "e do link dos clientes. Essa ação não pode ser desfeita.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    mostrarConfirmarExclusao = false
                    salvando = true
                    // The server delete must succeed before the local copy is removed; only then
                    // does the form close.
                    scope.launch {
                        // salvando was set to true just before launch, so both buttons stay
                        // disabled and the save label reads "Salvando..." while the delete runs.
                        removerProduto(app, produtoAtual, token, navController, context, salvandoEstado)
                    }
                }) { Text("Excluir") }
            },
            dismissButton = {
                TextButton(onClick = { mostrarConfirmarExclusao = false }) { Text("Cancelar") }
            },
        )
    }
}
