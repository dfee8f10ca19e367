/*
 * Carries deviceId, contato and texto together, and none of them may be null.
 */
package com.belrinia.app.data.remote.dto

data class SuporteVisitanteEnviarRequest(val deviceId: String, val contato: String, val texto: String)
