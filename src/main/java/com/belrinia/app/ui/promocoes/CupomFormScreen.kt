/*
 * Renders a Compose form that creates or edits a discount coupon and sends it through the app's
 * promotion repository. When a coupon id is given, a launched effect fetches the coupon list and
 * copies the matching coupon into the form's remembered state. Only then are the fields shown;
 * with no id the form opens empty at once. The fields hold raw text, and on save montar trims and
 * validates it, turns dates into epoch millis through lerData and builds a CupomRequest, reporting
 * the first problem through a callback that sets the error text. A valid request is created or
 * edited in a coroutine, after which a toast is shown and the screen pops back.
 */
package com.belrinia.app.ui.promocoes

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.dto.CupomRequest
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.rememberSessaoAtual
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Pattern shared by lerData's parsing and formatarData's display, so a saved date and a loaded
 * date use the same day/month/year layout.
 */
private const val FORMATO_DATA = "dd/MM/yyyy"

/**
 * Lê uma data digitada como dia/mês/ano (só os dígitos contam) e devolve o instante
 * no fuso do aparelho, ou `null` se não for uma data válida.
 *
 * @param texto  8 dígitos, ex.: "25122026".
 * @param fimDoDia se `true`, a data vale o FIM do dia (data final do cupom);
 *   se `false`, o INÍCIO do dia (data inicial). Assim o cupom vale o dia inteiro.
 * @return timestamp em epoch (millis), ou `null` se inválida.
 */
private fun lerData(texto: String, fimDoDia: Boolean): Long? {
    // Separators are dropped first, so both the raw digits kept by the field ("25122026") and a
    // loaded, already formatted value ("25/12/2026") reach the same 8-digit check.
    val digitos = texto.filter { it.isDigit() }
    if (digitos.length != 8) return null
    val dia = digitos.substring(0, 2)
    val mes = digitos.substring(2, 4)
    val ano = digitos.substring(4, 8)
    val formatado = "$dia/$mes/$ano"

    // With leniency off, impossible dates are rejected instead of rolled over: "31022026" becomes
    // "31/02/2026", parse throws, runCatching yields null and the function returns null, where a
    // lenient parser would give 3 March.
    val formato = SimpleDateFormat(FORMATO_DATA, Locale.forLanguageTag("pt-BR")).apply { isLenient = false }
    val data = runCatching { formato.parse(formatado) }.getOrNull() ?: return null
    // The Calendar uses the device's default zone, the same one the parser used, so the hour
    // fields set below are local wall-clock times.
    val cal = Calendar.getInstance().apply { time = data }
    // Rejeita anos malucos (ex.: 0001 digitados por engano).
    if (cal.get(Calendar.YEAR) !in 2000..2100) return null
    // Example: "25/12/2026" with fimDoDia gives 23:59:59.000 local time on 25 December; without
    // it, 00:00:00.000 on the same day.
    if (fimDoDia) {
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        cal.set(Calendar.MILLISECOND, 0)
    } else {
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
    }
    return cal.timeInMillis
}

/**
 * Strips everything but digits and keeps at most 8, so pasted text such as "25/12/2026" is stored
 * as "25122026" and the mask never receives more than a full date.
 */
private fun soNumerosData(digitado: String): String = digitado.filter { it.isDigit() }.take(8)

/** Parser de número aceitando vírgula decimal. */
private fun numeroDe(texto: String): Double? = texto.trim().replace(',', '.').toDoubleOrNull()

/** Data salva (epoch millis) como o campo a mostra: "25/12/2026", no fuso do aparelho. */
internal fun formatarData(ms: Long): String =
    SimpleDateFormat(FORMATO_DATA, Locale.forLanguageTag("pt-BR")).format(Date(ms))

/**
 * Máscara dd/mm/aaaa: o campo guarda só os dígitos ("25122026") e a tela mostra as barras
 * ("25/12/2026"). O cursor pula as barras nos dois sentidos.
 */
private object MascaraData : VisualTransformation {
    // Inserts a slash before the third and fifth digits as they are typed, so a partial entry
    // "2512" shows as "25/12" and never ends with a dangling slash.
    override fun filter(text: AnnotatedString): TransformedText {
        val digitos = text.text
        val comBarras = buildString {
            digitos.forEachIndexed { i, c ->
                if (i == 2 || i == 4) append('/')
                append(c)
            }
        }
        val posicoes = object : OffsetMapping {
            // Each original position past the second digit gains one slash and past the fourth
            // gains two: offset 3 maps to 4, offset 4 maps to 5 (just before the second slash) and
            // offset 5 maps to 7.
            override fun originalToTransformed(offset: Int): Int =
                offset + when { offset > 4 -> 2; offset > 2 -> 1; else -> 0 }

            // The reverse mapping subtracts the slashes to the left of the position: in
            // "25/12/2026", transformed 6 maps to 4, and positions 2 and 5, right before a slash,
            // map to 2 and 4; the clamp keeps the result within the stored digits.
            override fun transformedToOriginal(offset: Int): Int =
                (offset - when { offset > 5 -> 2; offset > 2 -> 1; else -> 0 }).coerceIn(0, digitos.length)
        }
        return TransformedText(AnnotatedString(comBarras), posicoes)
    }
}

/** Rótulo de campo obrigatório: o nome do campo e um asterisco na cor de erro. */
@Composable
private fun PrecisaPreencher(rotulo: String) {
    Text(
        buildAnnotatedString {
            append(rotulo)
            withStyle(SpanStyle(color = MaterialTheme.colorScheme.error)) { append(" *") }
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CupomFormScreen(app: BelriNiaApp, cupomId: String?, navController: NavHostController) {
    val sessao by rememberSessaoAtual(app)
    // Until the session resolves, the loading composable is shown and the function returns before
    // any form state is remembered, so the token below is read from a non-null session.
    if (sessao == null) return CarregandoSessao()
    val token = sessao!!.token
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // New coupons start as loaded, so the form appears immediately; editing waits until the effect
    // below sets this flag, whether or not the fetch succeeded.
    var carregou by remember { mutableStateOf(cupomId == null) }
    var titulo by remember { mutableStateOf("") }
    var palavra by remember { mutableStateOf("") }
    var percentual by remember { mutableStateOf(true) }
    var valor by remember { mutableStateOf("") }
    var mensagem by remember { mutableStateOf("") }
    var mostrarJanela by remember { mutableStateOf(false) }
    var revelarPalavra by remember { mutableStateOf(false) }
    var ativo by remember { mutableStateOf(true) }
    var pedidoMinimo by remember { mutableStateOf("") }
    var limiteUsos by remember { mutableStateOf("") }
    var inicioEm by remember { mutableStateOf("") }
    var fimEm by remember { mutableStateOf("") }
    // Single error line shown above the save button; edits to the title, keyword, discount type
    // and value clear it, and both loading and saving write the repository's failure message here.
    var erro by remember { mutableStateOf<String?>(null) }
    // True while a create or edit request is in flight; it disables the save button and changes
    // its label.
    var salvando by remember { mutableStateOf(false) }

    // Keyed on cupomId and token. A change of either reloads the coupon and overwrites fields
    // the user has edited.
    LaunchedEffect(cupomId, token) {
        if (cupomId == null) return@LaunchedEffect
        // Fetches the whole coupon list and picks the coupon whose id matches; a success with no
        // match sets a not-found error and leaves the fields at their defaults.
        val resultado = app.promocaoRepository.listarCupons(token)
        if (resultado.isSuccess) {
            val c = resultado.getOrThrow().find { it.id == cupomId }
            if (c != null) {
                titulo = c.titulo
                palavra = c.palavraChave
                // Any type other than "PERCENTUAL" selects the fixed-value chip, matching the two
                // strings montar sends.
                percentual = c.tipoDesconto == "PERCENTUAL"
                valor = formatarNumeroSimples(c.valorDesconto)
                mensagem = c.mensagem.orEmpty()
                mostrarJanela = c.mostrarJanela
                revelarPalavra = c.revelarPalavra
                ativo = c.ativo
                pedidoMinimo = c.pedidoMinimo?.let { formatarNumeroSimples(it) }.orEmpty()
                limiteUsos = c.limiteUsos?.toString().orEmpty()
                // Loaded dates are stored formatted, with slashes. The date fields strip the
                // slashes for display and lerData strips them again on save, so an untouched date
                // is saved as the same day.
                inicioEm = c.inicioEm?.let { formatarData(it) }.orEmpty()
                fimEm = c.fimEm?.let { formatarData(it) }.orEmpty()
            } else erro = "Cupom não encontrado."
        }
        // A failed fetch puts its message in the error line, and carregou is set in every case, so
        // the form does not stay on the loading screen.
        resultado.exceptionOrNull()?.let { erro = it.message }
        carregou = true
    }

    if (!carregou) return CarregandoSessao()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding()
            .padding(horizontal = 24.dp, vertical = 16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
            }
            Text(
                text = if (cupomId == null) "Novo cupom" else "Editar cupom",
                style = MaterialTheme.typography.headlineSmall,
            )
        }
        Spacer(Modifier.height(8.dp))

        // Input is cut at 60 characters as typed; montar later trims and collapses inner
        // whitespace before checking that the title is not empty.
        OutlinedTextField(
            value = titulo, onValueChange = { titulo = it.take(60); erro = null },
            label = { PrecisaPreencher("Título do cupom") },
            supportingText = { Text("Nome curto para você reconhecer o cupom. Não aparece no cardápio.") },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
        )

        Spacer(Modifier.height(8.dp))
        // Capped at 30 characters as typed, the same maximum montar checks; the allowed character
        // set is enforced only on save.
        OutlinedTextField(
            value = palavra, onValueChange = { palavra = it.take(30); erro = null },
            label = { PrecisaPreencher("Palavra-chave") },
            supportingText = {
                Text(
                    "É a palavra-chave que o cliente DIGITA para ganhar o cupom " +
                        "(acento é ignorado). Ela não aparece no cardápio — você pode mostrá-la " +
                        "na janela flutuante ou divulgá-la pelas redes sociais. " +
                        "Use letras, números, espaço, hífen ou _ (3 a 30 caracteres).",
                )
            },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
        )

        Spacer(Modifier.height(12.dp))
        Text("Quanto de desconto?", style = MaterialTheme.typography.labelLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 4.dp)) {
            FilterChip(selected = percentual, onClick = { percentual = true; erro = null }, label = { Text("Porcentagem (%)") })
            FilterChip(selected = !percentual, onClick = { percentual = false; erro = null }, label = { Text("Valor fixo (R$)") })
        }
        Spacer(Modifier.height(8.dp))
        // A change containing anything but digits, comma or dot is ignored as a whole and the
        // previous value stays; accepted text is cut at 8 characters.
        OutlinedTextField(
            value = valor,
            onValueChange = { v -> if (v.all { it.isDigit() || it == ',' || it == '.' }) { valor = v.take(8); erro = null } },
            label = { Text(if (percentual) "Desconto (%)" else "Desconto (R$)") },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )

        Spacer(Modifier.height(16.dp))
        HorizontalDivider()
        Spacer(Modifier.height(12.dp))
        Text("Janela flutuante no cardápio", style = MaterialTheme.typography.titleMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Mostrar janela para o cliente", style = MaterialTheme.typography.bodyLarge)
                Text(
                    text = "Só um cupom por vez aparece na janela. Se você ligar este, o que estava ligado desliga.",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Switch(
                checked = mostrarJanela,
                onCheckedChange = { mostrarJanela = it; if (!it) revelarPalavra = false },
            )
        }
        // The message keeps its value while this block is hidden, and montar still sends it
        // whatever the switch says.
        if (mostrarJanela) {
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = mensagem, onValueChange = { mensagem = it.take(140) },
                label = { Text("Mensagem na janela (opcional)") },
                supportingText = { Text("Ex.: peça delivery e ganhe um desconto") },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Mostrar a palavra-chave na janela", style = MaterialTheme.typography.bodyLarge)
                    Text(
                        text = if (revelarPalavra)
                            "Qualquer visitante vê a palavra e pode usar o desconto."
                        else
                            "Recomendado se você divulga a palavra por fora (vídeo, WhatsApp, panfleto).",
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Switch(checked = revelarPalavra, onCheckedChange = { revelarPalavra = it })
            }
        }

        Spacer(Modifier.height(16.dp))
        HorizontalDivider()
        Spacer(Modifier.height(12.dp))
        Text("Regras (opcional)", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = pedidoMinimo,
            onValueChange = { v -> if (v.all { it.isDigit() || it == ',' || it == '.' }) pedidoMinimo = v.take(8) },
            label = { Text("R$ mínimo no pedido para usar  ·  ex.: 20,00") },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = limiteUsos,
            onValueChange = { v -> if (v.all { it.isDigit() }) limiteUsos = v.take(7) },
            label = { Text("Limite de usos  ·  ex.: 100") },
            supportingText = { Text("Em branco = ilimitado.") },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = inicioEm.filter { it.isDigit() }, onValueChange = { inicioEm = soNumerosData(it) },
            label = { Text("Válido a partir de (opcional)  ·  ex.: 25/12/2026") },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            visualTransformation = MascaraData,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        Spacer(Modifier.height(8.dp))
        // Same digit-only storage and mask as the start date; lerData reads this one as the end of
        // that day.
        OutlinedTextField(
            value = fimEm.filter { it.isDigit() }, onValueChange = { fimEm = soNumerosData(it) },
            label = { Text("Válido até (opcional)  ·  ex.: 31/12/2026") },
            supportingText = { Text("dia/mês/ano") },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            visualTransformation = MascaraData,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Cupom ligado", style = MaterialTheme.typography.bodyLarge)
                Text(
                    text = "Desligado, a palavra-chave não dá desconto.",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Switch(checked = ativo, onCheckedChange = { ativo = it })
        }

        erro?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(20.dp))
        // Validation runs before anything else; only a valid request sets salvando and starts the
        // network call, so invalid input never disables the button.
        Button(
            onClick = {
                erro = null
                val req = montar(
                    titulo, palavra, erro = { erro = it }, valor, percentual,
                    pedidoMinimo, limiteUsos, inicioEm, fimEm, mensagem,
                    mostrarJanela, revelarPalavra, ativo,
                ) ?: return@Button
                salvando = true
                scope.launch {
                    // cupomId decides between creating and editing; both calls use the same
                    // session token.
                    val r = if (cupomId == null) app.promocaoRepository.criarCupom(token, req)
                    else app.promocaoRepository.editarCupom(token, cupomId, req)
                    // salvando is reset before the result is checked, so the button is enabled
                    // again after a failure and the error line shows the repository's message.
                    salvando = false
                    if (r.isSuccess) {
                        Toast.makeText(context, if (cupomId == null) "Cupom adicionado." else "Cupom atualizado.", Toast.LENGTH_SHORT).show()
                        navController.popBackStack()
                    } else erro = r.exceptionOrNull()?.message
                }
            },
            enabled = !salvando, modifier = Modifier.fillMaxWidth(),
        ) { Text(if (salvando) "Salvando..." else "Salvar cupom") }
        Spacer(Modifier.height(24.dp))
    }
}

// Valida os campos e monta o request; se algo estiver errado, informa a mensagem e devolve null.
private fun montar(
    titulo: String, palavra: String, erro: (String?) -> Unit,
    valor: String, percentual: Boolean, pedidoMinimo: String, limiteUsos: String,
    inicioEm: String, fimEm: String, mensagem: String,
    mostrarJanela: Boolean, revelarPalavra: Boolean, ativo: Boolean,
): CupomRequest? {
    // Trimming and collapsing runs of whitespace to single spaces happens before every length and
    // pattern check, so "  Promo   Natal " is validated and sent as "Promo Natal".
    val titulo = titulo.trim().replace(Regex("\\s+"), " ")
    val palavra = palavra.trim().replace(Regex("\\s+"), " ")
    // Título é obrigatório.
    if (titulo.isEmpty()) { erro("Dê um título ao cupom (ex.: Promoção de inauguração)."); return null }
    // Bounds are checked on the normalized keyword, so " ab " fails as 2 characters even though 4
    // were typed.
    if (palavra.length < 3 || palavra.length > 30) { erro("A palavra-chave precisa ter de 3 a 30 caracteres."); return null }
    // \p{L} and \p{N} match any Unicode letter or digit, so accented words such as "pão" pass; any
    // other punctuation except space, hyphen and underscore fails.
    if (!palavra.matches(Regex("^[\\p{L}\\p{N} _-]+$"))) { erro("Na palavra-chave use só letras, números, espaço, hífen ou _."); return null }

    val valorNum = numeroDe(valor)
    // numeroDe turns a comma into a dot, so "12,5" gives 12.5, while "1.234,56" becomes "1.234.56"
    // and does not parse. Zero or negative amounts fail here. For percentages, 100 passes and
    // 100.5 fails the next check; fixed amounts have no upper bound.
    if (valorNum == null || valorNum <= 0) { erro("Informe quanto de desconto o cupom dá."); return null }
    if (percentual && valorNum > 100) { erro("A porcentagem vai de 1% a 100%."); return null }

    // Blank means no minimum; otherwise the elvis applies to the parse in the else branch, so
    // non-blank text that does not parse, such as ",", reaches the error.
    val minimoNum = if (pedidoMinimo.isBlank()) null else numeroDe(pedidoMinimo) ?: run { erro("Pedido mínimo inválido."); return null }
    if (minimoNum != null && minimoNum < 0) { erro("Pedido mínimo inválido."); return null }

    // Blank means unlimited; any other text must parse to an Int of at least 1, so "0" gives the
    // error.
    val limiteNum = if (limiteUsos.isBlank()) null else limiteUsos.trim().toIntOrNull()
        ?.takeIf { it >= 1 } ?: run { erro("O limite de usos deve ser um número inteiro maior que zero."); return null }

    // Datas: início = começo do dia; fim = fim do dia (cupom vale o dia inteiro).
    val inicio = if (inicioEm.isBlank()) null else lerData(inicioEm, fimDoDia = false)
        ?: run { erro("Data de início inválida. Use dia/mês/ano, ex.: 25/12/2026."); return null }
    // A blank date means no bound; a non-blank one that lerData rejects (not 8 digits, an
    // impossible day, or a year outside 2000 to 2100) stops validation with its own message.
    val fim = if (fimEm.isBlank()) null else lerData(fimEm, fimDoDia = true)
        ?: run { erro("Data final inválida. Use dia/mês/ano, ex.: 31/12/2026."); return null }
    // Because the start is midnight and the end is 23:59:59, the same day for both passes:
    // 25/12/2026 to 25/12/2026 gives a window of almost a full day. An end day earlier than the
    // start is rejected.
    if (inicio != null && fim != null && fim <= inicio) { erro("A data final precisa ser depois da data de início."); return null }

    // Only validated values reach the request: a blank message is sent as null, and so is a zero
    // minimum.
    return CupomRequest(
        titulo = titulo,
        palavraChave = palavra,
        tipoDesconto = if (percentual) "PERCENTUAL" else "VALOR",
        valorDesconto = valorNum,
        mensagem = mensagem.trim().ifBlank { null },
        mostrarJanela = mostrarJanela,
        // Revelar só faz sentido com a janela ligada.
        revelarPalavra = mostrarJanela && revelarPalavra,
        ativo = ativo,
        pedidoMinimo = if (minimoNum != null && minimoNum > 0) minimoNum else null,
        inicioEm = inicio,
        fimEm = fim,
        limiteUsos = limiteNum,
    )
}
