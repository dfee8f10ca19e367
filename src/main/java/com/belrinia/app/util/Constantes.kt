package com.belrinia.app.util

/**
 * DIAS_TRIAL is const, so its value is inlined wherever it is used.
 */
object Constantes {
    // Período de teste gratuito (dias).
    const val DIAS_TRIAL = 5
}

/** Link público do cardápio da loja com esse slug. */
fun linkDoCardapio(slug: String): String =
    "https://cardapio-app.example/".trimEnd('/') + "/c/" + slug
