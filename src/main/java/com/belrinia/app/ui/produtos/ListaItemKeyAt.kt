/*
 * Turns a per-item key function into a lookup by index over items.
 */
package com.belrinia.app.ui.produtos

internal fun ListaItemKeyAt(
    key: (Any?) -> Any,
    items: List<Any?>,
): (index: Int) -> Any = { index -> key(items[index]) }
