package com.belrinia.app.ui.configuracoes

/** Logo preparada pra envio: bytes da imagem + extensão + tipo MIME. */
internal class LogoPreparada(val bytes: ByteArray, val extensao: String, val tipoMime: String)
