/*
 * Shows and edits the store's discount coupons and the single video that opens in the menu's
 * window, keeping both in MutableState holders that the screen and the helper files read and
 * replace. Loading goes through recarregarCupons, which fills the coupon list and the video and
 * then turns off the spinner. Each coupon card reports switch changes and menu choices through
 * callbacks that launch repository calls in the screen's coroutine scope and mark ocupado while
 * they run. Deleting a coupon, removing the video and sending or editing the video each open a
 * dialog driven by a holder, and the dialog closes when that holder is cleared.
 */
package com.belrinia.app.ui.promocoes

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.view.HapticFeedbackConstants
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CupomDto
import com.belrinia.app.data.remote.dto.CupomRequest
import com.belrinia.app.data.remote.dto.VideoJanelaDto
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.StatusChip
import com.belrinia.app.ui.components.rememberSessaoAtual
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.AmareloAviso
import com.belrinia.app.ui.theme.TextoSuave
import com.belrinia.app.ui.theme.VerdePix
import com.belrinia.app.util.reais
import java.util.Locale
import kotlinx.coroutines.launch

/** Valor em reais, como nos produtos: "R$ 12,50". */
fun formatarReais(valor: Double): String = reais(valor)

/** Número para um campo de texto: sem casas quando é inteiro ("5"), senão até duas ("2,5"). */
fun formatarNumeroSimples(valor: Double): String =
    if (valor % 1.0 == 0.0) valor.toLong().toString()
    else String.format(Locale.US, "%.2f", valor).trimEnd('0').replace('.', ',')

/**
 * Cupons de desconto e o vídeo da janela do cardápio: lista os cupons (liga/desliga, janela,
 * editar, excluir) e cuida do vídeo (escolher, enviar com progresso, dados, liga/desliga, remover).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PromocoesScreen(app: BelriNiaApp, navController: NavHostController) {
    // Until a session exists only the loading indicator is drawn, and the early return means none
    // of the state below is remembered yet.
    val sessao by rememberSessaoAtual(app)
    if (sessao == null) {
        CarregandoSessao()
        return
    }
    // The !! is needed because a delegated property cannot be smart-cast, even right after the
    // null check above.
    val token = sessao!!.token
    // Used for toasts, haptic feedback and the content resolver that reads the chosen video.
    val context = LocalContext.current
    // Coroutines launched here are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()

    // The helper files take these holders as they are, so they stay MutableState objects.
    val cupons = remember { mutableStateOf<List<CupomDto>>(emptyList()) }
    // Null means the store has no window video, and the card then only offers the button to choose
    // one.
    val video = remember { mutableStateOf<VideoJanelaDto?>(null) }
    val erro = remember { mutableStateOf<String?>(null) }
    // Starts true so the spinner covers the first load, and recarregarCupons turns it off whether
    // or not the requests succeed.
    val carregando = remember { mutableStateOf(true) }
    // While true, every switch and video button below is disabled, so a second request cannot
    // start over a running one.
    val ocupado = remember { mutableStateOf(false) }
    // A non-null value opens the delete confirmation dialog further down.
    val cupomParaExcluir = remember { mutableStateOf<CupomDto?>(null) }
    // Vídeo escolhido na galeria e ainda não enviado (abre o diálogo de envio).
    val escolhido = remember { mutableStateOf<VideoEscolhido?>(null) }
    // Opens the dialog that edits only the title and coupon of the current video.
    val editandoVideo = remember { mutableStateOf(false) }
    // Used only inside this function, so it is read through delegation instead of being handed on
    // as a holder.
    var removendoVideo by remember { mutableStateOf(false) }

    // Runs again whenever the screen comes back from the coupon form, so edits made there show.
    LaunchedEffect(token) {
        // Keyed on token, so a new session also triggers a fresh load.
        recarregarCupons(app, token, cupons, video, erro, carregando)
    }

    // The callback gets null when the picker is closed without a choice, and escolhido is then
    // left unchanged.
    val seletorVideo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) escolhido.value = lerVideoEscolhido(context, uri)
    }

    // The dialogs are composed after this Scaffold, so they appear above it even while the spinner
    // is showing.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Promoções") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsPromocoesScreen.iconeVoltar)
                },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { navController.navigate(Screen.CupomForm.rota()) },
                text = ComposableSingletonsPromocoesScreen.textoNovoCupom,
                icon = ComposableSingletonsPromocoesScreen.iconeNovoCupom,
            )
        },
    ) { padding ->
        if (carregando.value) {
            // Nothing but the spinner is drawn during loading; the floating button still works.
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            // Skips the list entirely until the first load ends.
            return@Scaffold
        }
        // The bottom padding lets the last card scroll clear of the floating button.
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 8.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The error line comes first in the list so it stays visible above the coupons.
            erro.value?.let { msg ->
                item(key = "erro") {
                    // Stays until a later load or action replaces it, because nothing here
                    // dismisses it.
                    Text(msg, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
            // Fixed string keys keep the headings stable while coupon items come and go.
            item(key = "titulo_cupons", content = ComposableSingletonsPromocoesScreen.tituloCupons)
            // A failed first load leaves the list empty, so this placeholder then shows together
            // with the error line.
            if (cupons.value.isEmpty()) {
                item(key = "sem_cupons", content = ComposableSingletonsPromocoesScreen.semCupons)
            } else {
                // cupons goes in twice, as the items to draw and as the holder the card actions
                // replace after a reload; escolhido and video fill the helper's video and janela
                // parameters.
                itensDosCupons(
                    cupons.value, navController, scope, app, token, context, ocupado,
                    cupomParaExcluir, cupons, escolhido, erro, carregando, video,
                )
            }
            // The video section always follows the coupons, whatever the coupon list holds.
            item(key = "titulo_video", content = ComposableSingletonsPromocoesScreen.tituloVideo)
            // A single item whose content changes between the choose button and the full card,
            // depending on video.value.
            item(key = "video") {
                // onEscolher filters the picker to video MIME types; the choice then lands in
                // escolhido through the launcher callback.
                VideoJanelaCard(
                    video = video.value,
                    ocupado = ocupado.value,
                    onEscolher = { seletorVideo.launch("video/*") },
                    onLigar = { ligado -> scope.launch { ligarDesligarVideo(app, token, ligado, ocupado, video, context) } },
                    onDados = { editandoVideo.value = true },
                    onRemover = { removendoVideo = true },
                )
            }
        }
    }

    // The holder is cleared before the coroutine starts, so the dialog closes at once instead of
    // waiting for the request.
    cupomParaExcluir.value?.let { cupom ->
        AlertDialog(
            onDismissRequest = { cupomParaExcluir.value = null },
            title = { Text("Excluir o cupom “${cupom.titulo}”?") },
            text = ComposableSingletonsPromocoesScreen.textoExcluirCupom,
            confirmButton = {
                TextButton(
                    onClick = {
                        cupomParaExcluir.value = null
                        scope.launch { excluirCupom(app, token, cupom, cupons, video, erro, carregando, context) }
                    },
                    content = ComposableSingletonsPromocoesScreen.botaoConfirmarExclusao,
                )
            },
            dismissButton = {
                TextButton(onClick = { cupomParaExcluir.value = null }, content = ComposableSingletonsPromocoesScreen.botaoCancelarExclusao)
            },
        )
    }

    // Same pattern as the coupon dialog: the flag is cleared first and the removal runs in the
    // screen's scope.
    if (removendoVideo) {
        // The action object is built and invoked at once inside the coroutine, with the current
        // token and video holder.
        AlertDialog(
            onDismissRequest = { removendoVideo = false },
            title = ComposableSingletonsPromocoesScreen.tituloRemoverVideo,
            text = ComposableSingletonsPromocoesScreen.textoRemoverVideo,
            confirmButton = {
                TextButton(
                    onClick = {
                        removendoVideo = false
                        scope.launch { PromocoesScreenRemoverVideo(app, token, video, context)() }
                    },
                    content = ComposableSingletonsPromocoesScreen.botaoConfirmarRemocao,
                )
            },
            dismissButton = {
                TextButton(onClick = { removendoVideo = false }, content = ComposableSingletonsPromocoesScreen.botaoCancelarRemocao)
            },
        )
    }

    // Um vídeo novo sai com os dados do atual (ou ligado, se ainda não há vídeo).
    escolhido.value?.let { arquivo ->
        VideoDadosDialog(
            arquivo = arquivo,
            tituloInicial = video.value?.titulo.orEmpty(),
            cupomIdInicial = video.value?.cupomId.orEmpty(),
            cupons = cupons.value,
            onSalvar = { titulo, cupomId, progresso, terminou ->
                val ativo = video.value?.ativo ?: true
                scope.launch {
                    // The dialog's progresso and terminou callbacks are passed through, so the
                    // upload can move the dialog's bar and report an error message back into it.
                    enviarVideo(
                        context, arquivo, progresso, app, token, titulo, cupomId, ativo, terminou,
                        video, escolhido, cupons, erro, carregando,
                    )
                }
            },
            onDismiss = { escolhido.value = null },
        )
    }

    // Read into a local so the null check can smart-cast and the save lambda keeps the video that
    // was shown when the dialog opened.
    val atual = video.value
    // If the video becomes null while this flag is true, the dialog disappears without the flag
    // being reset.
    if (editandoVideo.value && atual != null) {
        // With arquivo = null the dialog only saves title and coupon and shows no progress bar.
        VideoDadosDialog(
            arquivo = null,
            tituloInicial = atual.titulo.orEmpty(),
            cupomIdInicial = atual.cupomId.orEmpty(),
            cupons = cupons.value,
            onSalvar = { titulo, cupomId, _, terminou ->
                scope.launch { salvarDadosVideo(app, token, titulo, cupomId, atual.ativo, terminou, video, editandoVideo) }
            },
            onDismiss = { editandoVideo.value = false },
        )
    }
}

/**
 * Cartão de um cupom: desconto, palavra-chave e regras; os interruptores "Cupom ligado" e
 * "Mostrar na janela"; menu com editar e excluir. Tocar no cartão também abre a edição.
 */
@Composable
internal fun CupomCard(
    cupom: CupomDto,
    ocupado: Boolean,
    onNavegar: () -> Unit,
    onExcluir: () -> Unit,
    onMostrarJanela: (Boolean) -> Unit,
    onLigar: () -> Unit,
    onDesligar: () -> Unit,
) {
    // Each card keeps its own menu flag, and the item key keeps it with the right coupon when the
    // list changes.
    var menuAberto by remember { mutableStateOf(false) }
    // Tapping anywhere on the card outside the switches and the menu button runs the same
    // navigation as the menu's edit option.
    Card(
        onClick = onNavegar,
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // The end padding is small because the switch rows add their own.
        Column(Modifier.fillMaxWidth().padding(start = 14.dp, top = 8.dp, end = 4.dp, bottom = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Long titles stop at two lines so the cards keep a similar height.
                    Text(cupom.titulo, style = MaterialTheme.typography.titleMedium, maxLines = 2)
                    // A percentual coupon with valorDesconto 10.0 reads "10% de desconto"; any
                    // other type goes through formatarReais, so 12.5 reads "R$ 12,50 de desconto".
                    Text(
                        if (cupom.tipoDesconto == "PERCENTUAL") "${formatarNumeroSimples(cupom.valorDesconto)}% de desconto"
                        else "${formatarReais(cupom.valorDesconto)} de desconto",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                when {
                    // The branches are checked in order: a switched-off coupon shows "Desligado"
                    // whatever its situacao says.
                    !cupom.ativo -> StatusChip("Desligado", TextoSuave, TextoSuave)
                    // Any situacao other than "ATIVO" is shown in yellow with only its first
                    // letter upper-case, so "PAUSADO" becomes "Pausado".
                    cupom.situacao == "ATIVO" -> StatusChip("Valendo", VerdePix, VerdePix)
                    else -> StatusChip(cupom.situacao.lowercase().replaceFirstChar { it.uppercase() }, AmareloAviso, AmareloAviso)
                }
                // The Box anchors the dropdown to the three-dot button.
                Box {
                    IconButton(onClick = { menuAberto = true }) {
                        // The coupon title in the description tells screen-reader users which card
                        // the menu belongs to.
                        Icon(Icons.Default.MoreVert, contentDescription = "Mais opções de ${cupom.titulo}")
                    }
                    // Tapping outside closes the menu without any action.
                    DropdownMenu(expanded = menuAberto, onDismissRequest = { menuAberto = false }) {
                        // The menu closes before the callback runs, so it is not left open behind
                        // the coupon form.
                        DropdownMenuItem(
                            text = ComposableSingletonsPromocoesScreen.menuEditar,
                            onClick = { menuAberto = false; onNavegar() },
                            leadingIcon = ComposableSingletonsPromocoesScreen.iconeEditar,
                        )
                        // Only records the coupon for the confirmation dialog; nothing is deleted
                        // here.
                        DropdownMenuItem(
                            text = ComposableSingletonsPromocoesScreen.menuExcluir,
                            onClick = { menuAberto = false; onExcluir() },
                            leadingIcon = ComposableSingletonsPromocoesScreen.iconeExcluir,
                        )
                    }
                }
            }
            // The keyword is always shown, whatever the value of revelarPalavra.
            Text("Palavra-chave: ${cupom.palavraChave}", style = MaterialTheme.typography.bodyMedium)
            // With usos 3 and limiteUsos 10 this reads "usado 3 de 10 vez(es)"; with no limit it
            // reads "usado 3 vez(es)".
            val usos = "usado ${cupom.usos}" + (cupom.limiteUsos?.let { " de $it" } ?: "") + " vez(es)"
            // listOfNotNull drops the rules that are absent; the usage text is always present, so
            // the line is never empty.
            Text(
                listOfNotNull(
                    cupom.pedidoMinimo?.let { "pedido mínimo ${formatarReais(it)}" },
                    usos,
                    cupom.inicioEm?.let { "de ${formatarData(it)}" },
                    cupom.fimEm?.let { "até ${formatarData(it)}" },
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The divider stops short of the end so it lines up with the switch rows.
            HorizontalDivider(Modifier.padding(top = 8.dp, end = 10.dp))
            // The switch follows the server's copy: it flips once the list comes back reloaded.
            LinhaInterruptor("Cupom ligado", cupom.ativo, !ocupado) { if (it) onLigar() else onDesligar() }
            // The new Boolean goes straight to onMostrarJanela, unlike the line above, which
            // splits it into two callbacks.
            LinhaInterruptor("Mostrar na janela do cardápio", cupom.mostrarJanela, !ocupado, onMostrarJanela)
        }
    }
}

/** Linha inteira tocável com texto e interruptor, lida como um só controle pelos leitores de tela. */
@Composable
private fun LinhaInterruptor(texto: String, ligado: Boolean, habilitado: Boolean, aoMudar: (Boolean) -> Unit) {
    // toggleable on the whole row lets a tap on the text flip the value too and gives screen
    // readers a single switch role.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = ligado, enabled = habilitado, role = Role.Switch, onValueChange = aoMudar)
            .padding(end = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the switch to the end of the row, however long the text.
        Text(texto, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        // onCheckedChange is null so the row alone handles the tap; a handler here as well would
        // make the switch a second control.
        Switch(checked = ligado, onCheckedChange = null, enabled = habilitado)
    }
}

/**
 * Shows the window video: an explanation, then either a button to choose a video when there is
 * none, or a card with its title, coupon, expiry, size, an on/off switch and buttons to replace,
 * edit or remove it. Every control on the card is disabled while ocupado is true; the first choose
 * button is not.
 */
@Composable
private fun VideoJanelaCard(
    video: VideoJanelaDto?,
    ocupado: Boolean,
    onEscolher: () -> Unit,
    onLigar: (Boolean) -> Unit,
    onDados: () -> Unit,
    onRemover: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // This text only states the size limit; nothing in this card checks the file's size.
        Text(
            "Um vídeo curto (até 50 MB) que abre numa janela no seu cardápio. Ligado a um cupom, ele sai do ar quando o cupom acaba.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // With no video there is nothing to switch, edit or remove, so only the choose button is
        // drawn.
        if (video == null) {
            OutlinedButton(onClick = onEscolher, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsPromocoesScreen.botaoEscolherVideo)
            // Leaves the Column, so the card below is not composed.
            return@Column
        }
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        ) {
            Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A null or blank title falls back to "Vídeo sem título".
                Text(video.titulo?.takeIf { it.isNotBlank() } ?: "Vídeo sem título", style = MaterialTheme.typography.titleMedium)
                // The coupon part is always present ("Sem cupom" when null); expiry and size
                // appear only when the server sends them.
                Text(
                    listOfNotNull(
                        video.cupomTitulo?.let { "Cupom: $it" } ?: "Sem cupom",
                        video.expiraEm?.let { "sai do ar em ${formatarData(it)}" },
                        video.tamanhoBytes?.let { tamanhoLegivel(it) },
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // onLigar receives the switch's new value directly.
                LinhaInterruptor("Vídeo ligado", video.ativo, !ocupado, onLigar)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Replacing uses the same picker as the first choice, and the new file goes
                    // through the sending dialog.
                    OutlinedButton(onClick = onEscolher, enabled = !ocupado, content = ComposableSingletonsPromocoesScreen.botaoTrocarVideo)
                    // Opens the dialog with arquivo = null, which saves only title and coupon.
                    OutlinedButton(onClick = onDados, enabled = !ocupado, content = ComposableSingletonsPromocoesScreen.botaoDadosVideo)
                }
                // Only raises the flag that opens the removal confirmation.
                TextButton(onClick = onRemover, enabled = !ocupado, content = ComposableSingletonsPromocoesScreen.botaoRemoverVideo)
            }
        }
    }
}

/**
 * Diálogo do título e do cupom do vídeo. Com [arquivo] ele envia esse vídeo (com a barra de
 * progresso); sem ele só salva os dados do vídeo atual. O diálogo fecha quando quem o abriu limpa
 * o seu estado; num erro, [onSalvar] devolve a mensagem por `terminou` e ele fica aberto.
 */
@Composable
private fun VideoDadosDialog(
    arquivo: VideoEscolhido?,
    tituloInicial: String,
    cupomIdInicial: String,
    cupons: List<CupomDto>,
    onSalvar: (titulo: String, cupomId: String, progresso: (Float) -> Unit, terminou: (String?) -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    // The initial values are read only when the dialog enters composition; since it leaves
    // composition when closed, each new opening starts from the current data.
    var titulo by remember { mutableStateOf(tituloInicial) }
    // "" = sem cupom.
    var cupomId by remember { mutableStateOf(cupomIdInicial) }
    // Whether the coupon dropdown is open.
    var menuCupons by remember { mutableStateOf(false) }
    // While true the fields, the buttons and dismissal are all locked.
    var salvando by remember { mutableStateOf(false) }
    // Null hides the bar; it is set to 0f only when a file is being sent, so saving data alone
    // shows no bar.
    var progresso by remember { mutableStateOf<Float?>(null) }
    // The dialog's own error, separate from the screen's erro holder.
    var erro by remember { mutableStateOf<String?>(null) }

    // Back or a tap outside is ignored while saving, so the dialog cannot close in the middle of a
    // request.
    AlertDialog(
        onDismissRequest = { if (!salvando) onDismiss() },
        title = { Text(if (arquivo != null) "Enviar vídeo" else "Dados do vídeo") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The file line appears only when sending, since editing data has no file.
                if (arquivo != null) {
                    // A size of -1 from lerVideoEscolhido shows as "tamanho desconhecido".
                    Text("${arquivo.nome} · ${tamanhoLegivel(arquivo.tamanho)}", style = MaterialTheme.typography.bodySmall)
                }
                // Input longer than 60 characters is cut to its first 60.
                OutlinedTextField(
                    value = titulo, onValueChange = { titulo = it.take(60) },
                    label = ComposableSingletonsPromocoesScreen.rotuloTituloVideo,
                    singleLine = true, enabled = !salvando, modifier = Modifier.fillMaxWidth(),
                )
                // Label for the coupon picker below.
                Text("Cupom do vídeo", style = MaterialTheme.typography.labelLarge)
                // The Box anchors the dropdown under the button.
                Box {
                    OutlinedButton(onClick = { menuCupons = true }, enabled = !salvando, modifier = Modifier.fillMaxWidth()) {
                        // If cupomId is "" or no longer matches a coupon in the list, the button
                        // shows the no-coupon text while cupomId keeps its value.
                        Text(cupons.find { it.id == cupomId }?.titulo ?: "Sem cupom (o vídeo não expira)", maxLines = 1)
                    }
                    // The list shows every coupon passed in, switched off or not.
                    DropdownMenu(expanded = menuCupons, onDismissRequest = { menuCupons = false }) {
                        // Choosing this option stores "" as the coupon id.
                        DropdownMenuItem(
                            text = ComposableSingletonsPromocoesScreen.opcaoSemCupom,
                            onClick = { cupomId = ""; menuCupons = false },
                        )
                        // One option per coupon; choosing it stores that coupon's id and closes
                        // the menu.
                        cupons.forEach { c ->
                            DropdownMenuItem(text = { Text(c.titulo) }, onClick = { cupomId = c.id; menuCupons = false })
                        }
                    }
                }
                // The bar and percentage show only while progresso is non-null.
                progresso?.let { p ->
                    LinearProgressIndicator(progress = { p }, modifier = Modifier.fillMaxWidth())
                    // toInt truncates, so 0.999 shows as 99%.
                    Text("Enviando... ${(p * 100).toInt()}%", style = MaterialTheme.typography.bodySmall)
                }
                // Shows the message that terminou passed back.
                erro?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    salvando = true
                    erro = null
                    if (arquivo != null) progresso = 0f
                    onSalvar(titulo.trim(), cupomId, { progresso = it }) { msg ->
                        salvando = false
                        // Hides the bar again so a retry starts from zero.
                        progresso = null
                        // A null message clears the error; the dialog itself stays open until the
                        // caller clears the state that shows it.
                        erro = msg
                    }
                },
                enabled = !salvando,
            ) { Text(if (salvando) "Salvando..." else if (arquivo != null) "Enviar" else "Salvar") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !salvando) { Text("Cancelar") } },
    )
}

/**
 * Nome, tipo, extensão e tamanho do vídeo escolhido, lidos do provedor. O que ele não informa
 * cai no nome do caminho, em "video/mp4" e em tamanho desconhecido (-1: o envio segue sem
 * progresso).
 */
private fun lerVideoEscolhido(contexto: Context, uri: Uri): VideoEscolhido {
    // All provider reads below go through this resolver.
    val resolver = contexto.contentResolver
    // Null until the provider returns a display name.
    var nome: String? = null
    // -1 stands for an unknown size throughout, including in tamanhoLegivel.
    var tamanho = -1L
    // Any exception from the query is swallowed, leaving the name null and the size at -1 for the
    // fallbacks below.
    runCatching {
        // Column indexes follow this projection: 0 is the display name, 1 is the size.
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                // Only the first row is read.
                nome = c.getString(0)
                // A null size column leaves tamanho at -1 so the fallback below is tried.
                if (!c.isNull(1)) tamanho = c.getLong(1)
            }
        }
    }
    // Tried only when the query gave no size.
    if (tamanho < 0) {
        // The file descriptor's length is used; a failure or a null descriptor gives -1 again.
        tamanho = runCatching { resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull() ?: -1L
    }
    // The name falls back to the URI's last path segment and then to "video".
    val nomeFinal = nome ?: uri.lastPathSegment ?: "video"
    // When the provider gives no type, "video/mp4" is assumed.
    val tipo = resolver.getType(uri) ?: "video/mp4"
    // The extension comes from the MIME type first; if that is unknown, a name like "clip.MOV"
    // gives "mov", and a name without a dot gives "mp4".
    val extensao = MimeTypeMap.getSingleton().getExtensionFromMimeType(tipo)
        ?: nomeFinal.substringAfterLast('.', "").lowercase().ifBlank { "mp4" }
    // The size can still be -1 here, and tamanhoLegivel shows that as unknown.
    return VideoEscolhido(uri, nomeFinal, tipo, extensao, tamanho)
}

/** "12,3 MB"; tamanho desconhecido vira "tamanho desconhecido". */
private fun tamanhoLegivel(bytes: Long): String =
    if (bytes < 0) "tamanho desconhecido"
    else String.format(Locale.forLanguageTag("pt-BR"), "%.1f MB", bytes / (1024.0 * 1024.0))

/**
 * Busca de novo os cupons e o vídeo da janela. O que falhar mantém o que já estava na tela e
 * deixa a mensagem em [erro]; [carregando] termina falso de qualquer jeito.
 */
internal suspend fun recarregarCupons(
    app: BelriNiaApp,
    token: String,
    cupons: MutableState<List<CupomDto>>,
    video: MutableState<VideoJanelaDto?>,
    erro: MutableState<String?>,
    carregando: MutableState<Boolean>,
) {
    // The coupon list is replaced only on success; a failure keeps the list already on screen.
    val lista = app.promocaoRepository.listarCupons(token).onSuccess { cupons.value = it }
    // Requested after the coupons, one call at a time; on failure the video shown stays.
    val atual = app.promocaoRepository.buscarVideo(token).onSuccess { video.value = it }
    // The coupon error wins when both fail; when both succeed erro becomes null and an older
    // message is cleared, and a failure whose exception has no message also leaves it null.
    erro.value = (lista.exceptionOrNull() ?: atual.exceptionOrNull())?.message
    // Set last, after both requests have finished, so the spinner covers the whole reload.
    carregando.value = false
}

/** Aviso curto na tela; LENGTH_LONG porque são motivos de falha que o lojista precisa ler. */
internal fun mostrarAviso(contexto: Context, mensagem: String) {
    // Needs a Context that can show toasts; it is called from the coroutines launched by this
    // screen.
    Toast.makeText(contexto, mensagem, Toast.LENGTH_LONG).show()
}

/** Toques de resposta usados nesta tela. */
internal enum class HapticMotor(val efeito: Int) {
    /**
     * efeito holds the platform constant passed to performHapticFeedback.
     */
    Padrao(HapticFeedbackConstants.CONTEXT_CLICK),
}

/** Resposta tátil a um toque, pela janela da activity (não pede a permissão VIBRATE). */
internal object haptica {
    /**
     * A context that is not itself an Activity gives no feedback instead of an error, because of
     * the safe cast.
     */
    fun tocar(contexto: Context, motor: HapticMotor) {
        (contexto as? Activity)?.window?.decorView?.performHapticFeedback(motor.efeito)
    }
}

/** O cupom como veio do servidor, pronto para ser salvo de novo com outro [ativo]. */
internal fun CupomDto.toRequisicao(ativo: Boolean): CupomRequest =
    CupomRequest(
        titulo = titulo,
        palavraChave = palavraChave,
        tipoDesconto = tipoDesconto,
        valorDesconto = valorDesconto,
        mensagem = mensagem,
        mostrarJanela = mostrarJanela,
        revelarPalavra = revelarPalavra,
        ativo = ativo,
        pedidoMinimo = pedidoMinimo,
        inicioEm = inicioEm,
        fimEm = fimEm,
        limiteUsos = limiteUsos,
    )
