/*
 * Renders one list row as an elevated, surface-coloured card, looking up the item's count and
 * handing the name, count and the shared dialog states to ListaItemConteudo.
 */
package com.belrinia.app.ui.produtos

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ListaItem(
    index: Int,
    items: List<String>,
    contagem: Map<String, Int>,
    erroDialogo: MutableState<String?>,
    renomeando: MutableState<String?>,
    excluindo: MutableState<String?>,
) {
    // index must lie within items, or this lookup throws.
    val nome = items[index]
    // Counts are keyed by chaveLista(nome), not the raw name, and a name with no entry shows 0.
    val contagemLista = contagem[chaveLista(nome)] ?: 0
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        ListaItemConteudo(
            nome,
            contagemLista,
            erroDialogo,
            renomeando,
            excluindo,
        )
    }
}
