/*
 * Shows the public menu link for the current session and lets the user share it as text or view it
 * as a QR code. CardapioScreen reads the session from rememberSessaoAtual; while it is null it
 * shows CarregandoSessao and returns early. Once a session exists, the link is built from its slug
 * by app.cardapioRepository.gerarLink. That same link feeds the card text, the share intent and
 * the private QrCode composable. A remembered mostrarQr flag, set by the QR button and cleared by
 * the dialog, decides whether the QR dialog is shown.
 */
package com.belrinia.app.ui.cardapio

import android.content.Intent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.rememberSessaoAtual
import com.belrinia.app.util.SessaoAtual
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/** Desenha o QR Code do texto: cada módulo escuro da matriz do zxing vira um quadrado preto. */
@Composable
private fun QrCode(texto: String, modifier: Modifier) {
    // Passing width and height 0 makes zxing return the matrix at its natural size, one cell per
    // module. Keying remember on texto re-encodes only when the text changes.
    val matriz = remember(texto) { QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 0, 0) }
    Canvas(modifier.background(Color.White).padding(8.dp)) {
        // Modules are sized to the shorter side so they stay square. For example, a 29-module
        // matrix on a 290 px side gives 10 px per module; on a non-square canvas the code sits at
        // the top-left.
        val lado = size.minDimension / matriz.width
        for (y in 0 until matriz.height) for (x in 0 until matriz.width) {
            // The matrix is indexed column first, so x picks the column and y the row.
            if (matriz[x, y]) drawRect(Color.Black, Offset(x * lado, y * lado), Size(lado, lado))
        }
    }
}

/**
 * Tela do cardápio público: mostra o link gerado a partir do slug da sessão
 * e permite compartilhá-lo com os clientes.
 */
@Composable
fun CardapioScreen(app: BelriNiaApp, navController: NavHostController) {
    val context = LocalContext.current
    val sessaoEstado = rememberSessaoAtual(app)
    val sessao = sessaoEstado.value

    // The early return comes before the remember calls below. When the session turns null, that
    // state leaves the composition, and mostrarQr starts again as false once a session is back.
    if (sessao == null) {
        CarregandoSessao()
        return
    }

    // Keyed on the slug, so the link is regenerated only when the session's slug changes, not on
    // every recomposition.
    val link = remember(sessao.slug) { app.cardapioRepository.gerarLink(sessao.slug) }
    var mostrarQr by remember { mutableStateOf(false) }
    if (mostrarQr) {
        // Both an outside dismiss and the Fechar button clear the same flag, so either one hides
        // the dialog.
        AlertDialog(
            onDismissRequest = { mostrarQr = false },
            confirmButton = { TextButton(onClick = { mostrarQr = false }) { Text("Fechar") } },
            title = { Text("QR Code do cardápio") },
            text = { QrCode(link, Modifier.size(240.dp).semantics { contentDescription = "QR Code de $link" }) }
        )
    }

    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        Text(text = "Link do seu cardápio", style = MaterialTheme.typography.headlineSmall)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Compartilhe este link com seus clientes. Eles poderão ver o cardápio, " +
                "fazer o pedido e conversar com você pelo chat, sem precisar instalar nada.",
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(modifier = Modifier.height(24.dp))
        Card(modifier = Modifier.fillMaxWidth()) {
            Text(text = link, modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
        }

        Spacer(modifier = Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Wrapping the intent in createChooser shows the app picker on every tap instead of
            // reusing a default app.
            Button(onClick = {
                val envio = Intent(Intent.ACTION_SEND).apply {
                    // Plain text lets any text-receiving app accept the message, which carries the
                    // link inside EXTRA_TEXT.
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, "Confira nosso cardápio e faça seu pedido: $link")
                }
                context.startActivity(Intent.createChooser(envio, "Compartilhar cardápio"))
            }) { Text("Compartilhar") }
            // This only sets the flag; the dialog at the top of the screen appears on the next
            // recomposition.
            OutlinedButton(onClick = { mostrarQr = true }) {
                Text("Gerar QR Code")
            }
        }

        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = "Dica: o mesmo link também é usado no seu perfil de redes sociais, assim os clientes " +
                "já caem direto no seu cardápio.",
            style = MaterialTheme.typography.bodySmall
        )
    }
}
