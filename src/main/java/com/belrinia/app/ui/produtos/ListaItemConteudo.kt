package com.belrinia.app.ui.produtos

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Conteúdo do card de uma lista: nome, quantidade de produtos e os botões que abrem os
 * diálogos de renomear (limpando o erro anterior) e de excluir.
 */
@Composable
internal fun ListaItemConteudo(
    nome: String,
    qtd: Int,
    erroDialogo: MutableState<String?>,
    renomeando: MutableState<String?>,
    excluindo: MutableState<String?>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(nome, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Singular for exactly one product; zero and larger numbers use the plural.
            Text(
                if (qtd == 1) "1 produto" else "$qtd produtos",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Clears any error left over from an earlier dialog before opening the rename flow.
        IconButton(onClick = { erroDialogo.value = null; renomeando.value = nome }) {
            Icon(Icons.Default.Edit, contentDescription = "Renomear")
        }
        // Only records the name. Nothing is deleted until the confirmation dialog is accepted.
        IconButton(onClick = { excluindo.value = nome }) {
            Icon(
                Icons.Default.Delete,
                contentDescription = "Excluir",
                tint = MaterialTheme.colorScheme.error,
            )
        }
    }
}
