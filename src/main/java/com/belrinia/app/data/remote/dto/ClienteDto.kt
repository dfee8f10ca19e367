package com.belrinia.app.data.remote.dto

// ── Clientes cadastrados ──────────────────────────────────────
data class ClienteDto(
    val id: String,
    val nome: String,
    val telefone: String,
    val endereco: String?,
    val observacoes: String?
)
