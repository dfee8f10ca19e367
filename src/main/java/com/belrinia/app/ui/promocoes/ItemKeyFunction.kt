/*
 * Maps a list index to the key of that item.
 */
package com.belrinia.app.ui.promocoes

class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
