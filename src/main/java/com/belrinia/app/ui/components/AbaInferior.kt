/*
 * Holds one bottom-bar tab: its visible label, icon and navigation route.
 */
package com.belrinia.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

internal data class AbaInferior(val rotulo: String, val icone: ImageVector, val rota: String)
