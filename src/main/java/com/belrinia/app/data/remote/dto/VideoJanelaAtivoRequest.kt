/*
 * Wraps a single non-null Boolean, ativo, so it is always true or false.
 */
package com.belrinia.app.data.remote.dto

data class VideoJanelaAtivoRequest(val ativo: Boolean)
