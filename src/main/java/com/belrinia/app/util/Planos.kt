package com.belrinia.app.util

/** Os planos vendidos ao vendedor. */
object Planos {
    /**
     * mensal relies on one plan with meses == 1; first throws if none remains.
     */
    val lista = listOf(
        Plano(id = "mensal", nome = "Mensal", meses = 1, preco = 19.90),
        Plano(id = "trimestral", nome = "Trimestral", meses = 3, preco = 49.90, destaque = "Mais escolhido"),
        Plano(id = "anual", nome = "Anual", meses = 12, preco = 179.90, destaque = "Melhor preço")
    )

    /** O plano de um mês. */
    val mensal: Plano get() = lista.first { it.meses == 1 }
}
