/*
 * Response wrapper holding one video, which may be null.
 */
package com.belrinia.app.data.remote.dto

data class VideoJanelaResponse(val video: VideoJanelaDto?)
