package com.belrinia.app.data.remote.dto

/** Ligar/desligar (ativo) e exibir/ocultar na janela (mostrarJanela). */
data class CupomLigaDesligaRequest(
    val ativo: Boolean? = null,
    val mostrarJanela: Boolean? = null,
)
