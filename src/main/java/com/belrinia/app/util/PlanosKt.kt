@file:JvmName("PlanosKt")

package com.belrinia.app.util

import java.util.Locale

/** "R$ 19,90", sempre com vírgula decimal. */
fun reais(valor: Double): String = "R$ " + "%.2f".format(Locale.US, valor).replace('.', ',')
