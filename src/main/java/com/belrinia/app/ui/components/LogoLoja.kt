/*
 * Draws a square store logo: a rounded box in the theme's primary-container colour showing the
 * name's first letter, with the image from the URL layered over it when one is given, so the
 * letter stays visible if loading fails.
 */
package com.belrinia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

/**
 * Logo do estabelecimento. Mostra a URL de logo (quando preenchida)
 * por cima de uma inicial colorida — assim, se a imagem não carregar ou estiver
 * vazia, ainda aparece a inicial de fundo.
 */
@Composable
fun LogoLoja(
    urlLogo: String?,
    nomeLoja: String,
    tamanho: Dp,
    modifier: Modifier = Modifier
) {
    // The corner radius scales with the size, so 50.dp gives 14.dp corners; clip comes before
    // background so both the colour and the cropped image get rounded.
    Box(
        modifier = modifier
            .size(tamanho)
            .clip(RoundedCornerShape(tamanho * 0.28f))
            .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center
    ) {
        // A blank name such as "  " trims to empty and shows "?".
        val inicial = nomeLoja.trim().take(1).uppercase().ifEmpty { "?" }
        Text(
            text = inicial,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontSize = (tamanho.value * 0.42f).sp,
            fontWeight = FontWeight.Bold
        )
        // Declared after the Text, so the image draws on top and covers the letter once it has
        // loaded.
        if (!urlLogo.isNullOrBlank()) {
            AsyncImage(
                model = urlLogo,
                contentDescription = "Logo de $nomeLoja",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}
