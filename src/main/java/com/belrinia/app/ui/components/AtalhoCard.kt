package com.belrinia.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/**
 * Cartão de um atalho da Home: ícone na cor do atalho, título e descrição; o toque abre a rota.
 * O selo (ex.: mensagens não lidas do suporte) aparece sobre o ícone quando passa de zero, e o
 * atalho em destaque ganha fundo e borda na sua cor.
 */
@Composable
internal fun AtalhoCard(atalho: Atalho, navController: NavHostController) {
    Card(
        onClick = { navController.navigate(atalho.rota) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (atalho.destaque) atalho.cor.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface
        ),
        border = if (atalho.destaque) BorderStroke(1.5.dp, atalho.cor) else null
    ) {
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            BadgedBox(badge = { if (atalho.selo > 0) Badge { Text(atalho.selo.toString()) } }) {
                Box(
                    modifier = Modifier.size(40.dp).background(atalho.cor.copy(alpha = 0.14f), CircleShape),
                    contentAlignment = Alignment.Center
                ) { Icon(atalho.icone, null, tint = atalho.cor) }
            }
            Spacer(Modifier.height(10.dp))
            Text(atalho.titulo, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
            Text(
                atalho.descricao,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
