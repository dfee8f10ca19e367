/*
 * Immutable request holding email, codigo and novaSenha, all three non-null strings.
 */
package com.belrinia.app.data.remote.dto

data class RedefinirSenhaRequest(val email: String, val codigo: String, val novaSenha: String)
