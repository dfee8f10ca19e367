package com.belrinia.app.ui.promocoes

import com.belrinia.app.util.reais
import java.util.Locale

/** Valor em reais, como nos produtos: "R$ 12,50". */
fun formatarReais(valor: Double): String = reais(valor)

/** Número para um campo de texto: sem casas quando é inteiro ("5"), senão até duas ("2,5"). */
fun formatarNumeroSimples(valor: Double): String =
    if (valor % 1.0 == 0.0) valor.toLong().toString()
    else String.format(Locale.US, "%.2f", valor).trimEnd('0').replace('.', ',')
