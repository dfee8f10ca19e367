/*
 * Carries email and senha for login; the three device fields default to null and idEstavel to
 * false.
 */
package com.belrinia.app.data.remote.dto

data class LoginRequest(
    val email: String,
    val senha: String,
    val deviceId: String? = null,
    val dispositivo: String? = null,
    val deviceIdAntigo: String? = null,
    val idEstavel: Boolean = false
)
