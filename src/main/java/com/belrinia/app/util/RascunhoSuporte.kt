package com.belrinia.app.util

/** Guarda em memória um rascunho de texto para o suporte. */
object RascunhoSuporte {
    /**
     * Memory only: the draft is lost when the process ends.
     */
    var texto: String? = null

    /** Devolve o rascunho e limpa, para ele abrir uma vez só. */
    fun consumir(): String? = texto.also { texto = null }
}
