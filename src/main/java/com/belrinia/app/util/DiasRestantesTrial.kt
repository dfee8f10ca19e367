package com.belrinia.app.util

private const val DIA_EM_MS = 24L * 60 * 60 * 1000

/**
 * Dias inteiros que faltam do teste grátis até [trialExpiraEm] (epoch ms, relógio do aparelho).
 * Um dia começado conta inteiro: logo após o cadastro são os DIAS_TRIAL dias, e nas últimas 24 h
 * é 1 (o "último dia"). Depois do fim, 0.
 */
fun diasRestantesTrial(trialExpiraEm: Long): Int {
    val restante = (trialExpiraEm - System.currentTimeMillis()).coerceAtLeast(0L)
    return ((restante + DIA_EM_MS - 1) / DIA_EM_MS).toInt()
}
