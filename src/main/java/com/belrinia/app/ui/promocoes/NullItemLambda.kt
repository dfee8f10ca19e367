package com.belrinia.app.ui.promocoes

/** Lambda padrão da lista: devolve null para qualquer item. */
object NullItemLambda : Function1<Any?, Void?> {
    /**
     * Ignores item, so every item maps to the same null.
     */
    override fun invoke(item: Any?): Void? = null
}
