/*
 * Request body holding a video's URL, an optional title and an active flag.
 */
package com.belrinia.app.data.remote.dto

data class VideoJanelaRequest(
    val url: String,
    val titulo: String?,
    val ativo: Boolean,
)
