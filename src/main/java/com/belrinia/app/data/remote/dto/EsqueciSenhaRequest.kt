package com.belrinia.app.data.remote.dto

data class EsqueciSenhaRequest(val email: String)
