/*
 * Wraps one logo URL; the value may be null, so callers must handle its absence.
 */
package com.belrinia.app.data.remote.dto

data class LogoResponse(
    val logoUrl: String?
)
