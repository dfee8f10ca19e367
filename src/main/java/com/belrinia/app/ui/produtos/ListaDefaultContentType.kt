package com.belrinia.app.ui.produtos

// Default per-item content type: every item has none
internal fun ListaDefaultContentType(): (Any?) -> Any? = { null }
