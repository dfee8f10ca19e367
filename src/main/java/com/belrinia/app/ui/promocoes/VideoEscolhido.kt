package com.belrinia.app.ui.promocoes

import android.net.Uri

/** Vídeo escolhido, com nome, tipo, extensão e tamanho. */
internal data class VideoEscolhido(
    val uri: Uri,
    val nome: String,
    val tipo: String,
    val extensao: String,
    val tamanho: Long,
)
