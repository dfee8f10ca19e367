/*
 * Request body holding a single PIX key string, which may be null.
 */
package com.belrinia.app.data.remote.dto

data class AtualizarPixRequest(val chavePix: String?)
