/*
 * Describes one shortcut card: its text, icon, colour and target route, plus an optional count and
 * highlight flag.
 */
package com.belrinia.app.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class Atalho(
    val titulo: String,
    val descricao: String,
    val icone: ImageVector,
    val cor: Color,
    val rota: String,
    val selo: Int = 0,
    val destaque: Boolean = false
)
