/*
 * Single-field data class whose only value is the non-null string texto.
 */
package com.belrinia.app.data.remote.dto

data class SuporteEnviarRequest(val texto: String)
