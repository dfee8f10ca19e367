/*
 * Renders order-status chips. StatusPedidoChip turns a status code into a label, color and icon
 * through visualStatusPedido, then hands them to the generic StatusChip. StatusChip draws them as
 * a pill-shaped row with a faint tinted background and small bold text. Codes outside the known
 * set still render, showing the raw text in a muted color.
 */
package com.belrinia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SoupKitchen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrinia.app.ui.theme.AzulInfo
import com.belrinia.app.ui.theme.LaranjaPrimario
import com.belrinia.app.ui.theme.RoxoRota
import com.belrinia.app.ui.theme.TextoSuave
import com.belrinia.app.ui.theme.VermelhoAcento
import com.belrinia.app.ui.theme.VerdePix

// ============================================================
//  Componentes de status
// ============================================================

@Composable
fun StatusChip(
    texto: String,
    corFundo: Color,
    corTexto: Color,
    icone: ImageVector? = null,
    modifier: Modifier = Modifier
) {
    // The fill is the given color at 14% alpha, and RoundedCornerShape(50) sets a 50% corner
    // radius so both ends are fully rounded; padding comes after background so the tint also
    // covers the padded area.
    Row(
        modifier = modifier
            .background(corFundo.copy(alpha = 0.14f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is optional; with null only the text is drawn, and spacedBy then adds no gap.
        if (icone != null) {
            // contentDescription is null because the text beside the icon already carries the
            // meaning for accessibility.
            Icon(
                imageVector = icone,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = corTexto
            )
        }
        Text(
            texto,
            color = corTexto,
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

/**
 * Chip de status de pedido — traduz o código de status
 * (RECEBIDO, EM_PREPARO, SAIU_PARA_ENTREGA, ENTREGUE, CANCELADO) para
 * o rótulo + cor amigável que aparece no app.
 */
@Composable
fun StatusPedidoChip(status: String, modifier: Modifier = Modifier) {
    val visual = visualStatusPedido(status)
    // The same color is passed for background and text; StatusChip lightens only the background,
    // so "ENTREGUE" gets VerdePix text on a 14% VerdePix fill.
    StatusChip(
        texto = visual.rotulo,
        corFundo = visual.cor,
        corTexto = visual.cor,
        icone = visual.icone,
        modifier = modifier
    )
}

private data class VisualStatus(val rotulo: String, val cor: Color, val icone: ImageVector)

private fun visualStatusPedido(status: String): VisualStatus {
    /**
     * Matching is case-insensitive through uppercase(), so "entregue" maps like "ENTREGUE"; any
     * other string, empty included, is shown unchanged with TextoSuave and the Schedule icon.
     */
    return when (status.uppercase()) {
        "RECEBIDO" -> VisualStatus("Recebido", AzulInfo, Icons.Default.Schedule)
        "EM_PREPARO" -> VisualStatus("Em preparo", LaranjaPrimario, Icons.Default.SoupKitchen)
        "SAIU_PARA_ENTREGA" -> VisualStatus("A caminho", RoxoRota, Icons.Default.LocalShipping)
        "ENTREGUE" -> VisualStatus("Entregue", VerdePix, Icons.Default.CheckCircle)
        "CANCELADO" -> VisualStatus("Cancelado", VermelhoAcento, Icons.Default.Cancel)
        else -> VisualStatus(status, TextoSuave, Icons.Default.Schedule)
    }
}
