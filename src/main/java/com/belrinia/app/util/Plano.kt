package com.belrinia.app.util

/** Um plano de assinatura. */
data class Plano(
    val id: String,
    val nome: String,
    val meses: Int,
    val preco: Double,
    val destaque: String? = null
) {
    /** Quanto custa por mês no plano, para mostrar o valor "real". */
    val precoPorMes: Double get() = preco / meses

    /** Quanto se economiza em relação a pagar [precoMensal] todos os meses. */
    fun economia(precoMensal: Double): Double = precoMensal * meses - preco

    /**
     * Only meses == 1 is singular: 3 gives "3 meses", and 0 gives "0 meses".
     */
    fun descricaoDuracao(): String = when (meses) {
        1 -> "1 mês"
        else -> "$meses meses"
    }

    /** Mensagem inicial pedindo a assinatura deste plano. */
    fun mensagemInicial(): String =
        "Olá! Quero assinar o plano $nome (${descricaoDuracao()}) por ${reais(preco)}. " +
            "Como faço o pagamento por Pix?"
}
