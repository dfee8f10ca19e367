/*
 * A Compose settings screen for a store, with a logo picker and remover, a PIX key field with a
 * save button and a logout button, plus prepararLogo, which turns an image Uri into a small PNG or
 * JPEG payload. While the session is null the screen only shows a loading view. Once a session
 * exists, each piece of UI state is created as a MutableState holder. The composable reads it
 * through delegated vars, and the same holder is passed to the suspend helpers launched in
 * coroutineScope so they can update the flags and errors. Buttons set their busy flag before
 * launching, and the helpers are handed the holders they need to clear it.
 */
package com.belrinia.app.ui.configuracoes

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.LogoLoja
import com.belrinia.app.ui.components.rememberSessaoAtual
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
fun ConfiguracoesScreen(
    app: BelriNiaApp,
    navController: NavHostController
) {
    // The State object itself is kept, not just its value, so the helpers can read and update the
    // same session the screen observes through the sessao delegate.
    val sessaoEstado = rememberSessaoAtual(app)
    val sessao by sessaoEstado
    // Remembered before the early return below, so a logout that clears the session does not
    // cancel its own coroutine before cerrarSesion navigates.
    val coroutineScope = rememberCoroutineScope()
    if (sessao == null) {
        CarregandoSessao()
        return
    }

    // Each field exists twice: the holder is handed to suspend helpers, and the delegated var is
    // what the UI reads and writes.
    val chavePixEstado = remember { mutableStateOf("") }
    var chavePixInput by chavePixEstado
    // Becomes true on the first keystroke and never resets here, so a later stored key cannot
    // overwrite what the user typed.
    var editouChave by remember { mutableStateOf(false) }
    val salvandoEstado = remember { mutableStateOf(false) }
    var salvando by salvandoEstado
    val erroChaveEstado = remember { mutableStateOf<String?>(null) }
    var erroChave by erroChaveEstado
    val carregandoLogoEstado = remember { mutableStateOf(false) }
    var carregandoLogo by carregandoLogoEstado
    val erroLogoEstado = remember { mutableStateOf<String?>(null) }
    var erroLogo by erroLogoEstado
    val context = LocalContext.current

    // Keyed on the token, so the sync runs once per token, restarts when it changes and is
    // cancelled when the screen leaves composition.
    LaunchedEffect(sessao!!.token) {
        // Sincroniza o perfil com o back.
        app.authRepository.sincronizarPerfil(sessao!!.token)
    }

    val chaveGuardada = sessao!!.chavePix
    // Re-runs whenever the stored key changes. For example, a key that goes from null to a value
    // after the sync fills the field, unless the user has already edited it. A blank stored key
    // never clears the field.
    LaunchedEffect(chaveGuardada) {
        if (!editouChave && !chaveGuardada.isNullOrBlank()) {
            chavePixInput = chaveGuardada
        }
    }

    // Seletor de imagem da galeria.
    val seletorLogo = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Set synchronously before launching, so both logo buttons disable at once and a second
        // pick or remove cannot start while one is running.
        carregandoLogo = true
        erroLogo = null
        coroutineScope.launch {
            // Decoding and compressing run off the main thread, inside enviarLogo.
            enviarLogo(app, context, uri, erroLogoEstado, carregandoLogoEstado, sessaoEstado)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp)
    ) {
        Text("Configurações da loja", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(24.dp))

        // ── Logo da loja ─────────────────────────────────
        Text("Logo da loja", style = MaterialTheme.typography.titleMedium)
        Text(
            "Aparece aqui no app e no link do cardápio que seus clientes abrem.",
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(12.dp))

        val logoUrl = sessao!!.logoUrl
        // A blank URL counts as no logo. That picks the button label and hides the remove button.
        val temLogo = !logoUrl.isNullOrBlank()
        Row(verticalAlignment = Alignment.CenterVertically) {
            LogoLoja(urlLogo = logoUrl, nomeLoja = sessao!!.nomeLoja, tamanho = 88.dp)
            Spacer(Modifier.width(16.dp))
            Column {
                Button(
                    onClick = { seletorLogo.launch("image/*") },
                    enabled = !carregandoLogo
                ) { Text(if (temLogo) "Trocar logo" else "Escolher logo") }
                if (temLogo) {
                    OutlinedButton(
                        onClick = {
                            carregandoLogo = true
                            erroLogo = null
                            coroutineScope.launch {
                                removerLogo(app, sessaoEstado, carregandoLogoEstado, erroLogoEstado)
                            }
                        },
                        enabled = !carregandoLogo
                    ) { Text("Remover logo") }
                }
            }
        }
        // Shown while a pick or remove is in flight. Clearing carregandoLogo is left to the helper
        // that received its holder.
        if (carregandoLogo) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
        }
        erroLogo?.let { Text(it, modifier = Modifier.padding(top = 8.dp)) }

        Spacer(Modifier.height(32.dp))
        Divider()
        Spacer(Modifier.height(24.dp))

        // ── Chave PIX ────────────────────────────────────
        Text("Chave PIX para recebimento", style = MaterialTheme.typography.titleMedium)
        Text(
            "Essa chave aparece no cardápio público para que o cliente possa pagar direto para você.",
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = chavePixInput,
            onValueChange = {
                chavePixInput = it
                editouChave = true
            },
            label = { Text("Chave PIX (CPF, CNPJ, email, celular ou chave aleatória)") },
            modifier = Modifier.fillMaxWidth()
        )
        erroChave?.let {
            Text(it, modifier = Modifier.padding(top = 8.dp))
        }

        Spacer(Modifier.height(16.dp))
        // Whitespace-only input keeps saving disabled, as does a save already in progress.
        val podeSalvar = !salvando && chavePixInput.isNotBlank()
        Button(
            onClick = {
                salvando = true
                coroutineScope.launch {
                    salvarChavePix(app, chavePixEstado, sessaoEstado, salvandoEstado, erroChaveEstado)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = podeSalvar
        ) {
            Text(if (salvando) "Salvando..." else "Salvar chave PIX")
        }

        Spacer(Modifier.height(32.dp))
        Divider()
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = {
                coroutineScope.launch {
                    // Logs out, then opens Login with the whole back stack cleared.
                    cerrarSesion(app, navController)
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
        ) { Text("Sair da conta") }
    }
}

/**
 * Longest side, in pixels, of the logo that is sent. It is the threshold for sampling during
 * decode and the cap for the final scale.
 */
private const val LADO_MAXIMO_LOGO = 512

/** Redimensiona, corrige a rotação (EXIF) e prepara a logo para enviar ao back. */
internal fun prepararLogo(context: Context, uri: Uri): LogoPreparada? {
    // Catches Throwable, so stream failures, decode errors and out-of-memory errors all end as
    // null, the same result as an unreadable image.
    return try {
        val resolver = context.contentResolver
        // 1) Lê só as dimensões para calcular o fator de redução.
        val opcoesLimites = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. A size
        // that is not positive means the bounds could not be read.
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opcoesLimites) }
        if (opcoesLimites.outWidth <= 0 || opcoesLimites.outHeight <= 0) return null

        var amostragem = 1
        // Doubles the sample size while both halved sides still reach 512. For example, 4000x3000
        // stops at 4, because 4000/8 = 500 is below 512, so the image decodes at about 1000x750.
        while (opcoesLimites.outWidth / (amostragem * 2) >= LADO_MAXIMO_LOGO &&
            opcoesLimites.outHeight / (amostragem * 2) >= LADO_MAXIMO_LOGO
        ) {
            amostragem *= 2
        }

        // 2) Decodifica já reduzido.
        val opcoes = BitmapFactory.Options().apply { inSampleSize = amostragem }
        // A fresh stream is opened because the first one was consumed. A null stream or failed
        // decode returns null.
        var bitmap = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, opcoes)
        } ?: return null

        // 3) Aplica a rotação informada pelo EXIF.
        val orientacao = runCatching {
            resolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        }.getOrNull() ?: ExifInterface.ORIENTATION_NORMAL
        // Only the three pure rotations are mapped. Mirrored or transposed orientations fall
        // through to 0 and stay as decoded.
        val rotacao = when (orientacao) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }

        // 4) Reduz mais se ainda passar do limite e rotaciona.
        val lado = max(bitmap.width, bitmap.height)
        // Sampling only works in powers of two, so the exact cap is applied here. From 1000x750
        // the factor is 0.512, giving 512x384. coerceAtLeast(1) keeps a very thin image from
        // scaling to a zero side.
        if (lado > LADO_MAXIMO_LOGO) {
            val fator = LADO_MAXIMO_LOGO.toFloat() / lado
            val novoAlt = (bitmap.height * fator).roundToInt()
            val novaLarg = (bitmap.width * fator).roundToInt()
            bitmap = Bitmap.createScaledBitmap(bitmap, novaLarg.coerceAtLeast(1), novoAlt.coerceAtLeast(1), true)
        }
        // Rotating after scaling works on the smaller bitmap. A 90 or 270 turn swaps width and
        // height but leaves the longest side at most 512.
        if (rotacao != 0f) {
            val matriz = Matrix().apply { postRotate(rotacao) }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matriz, true)
        }

        // 5) Tipos PNG, WebP e GIF vão em PNG; o resto vai em JPEG.
        val tipoOriginal = resolver.getType(uri)?.lowercase() ?: ""
        val usarPng = tipoOriginal.contains("png") || tipoOriginal.contains("webp") || tipoOriginal.contains("gif")
        val saida = ByteArrayOutputStream()
        if (usarPng) {
            // PNG is lossless, so the quality value of 100 has no effect on its output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida)
            LogoPreparada(saida.toByteArray(), "png", "image/png")
        } else {
            // All other types are sent as JPEG at quality 90, with an extension and MIME type that
            // match the bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, saida)
            LogoPreparada(saida.toByteArray(), "jpg", "image/jpeg")
        }
    } catch (_: Throwable) {
        null
    }
}
