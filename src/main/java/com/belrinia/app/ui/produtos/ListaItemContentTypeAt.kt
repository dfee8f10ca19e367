/*
 * Turns a per-item content-type function into a lookup by index over items.
 */
package com.belrinia.app.ui.produtos

internal fun ListaItemContentTypeAt(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
): (index: Int) -> Any? = { index -> contentType(items[index]) }
