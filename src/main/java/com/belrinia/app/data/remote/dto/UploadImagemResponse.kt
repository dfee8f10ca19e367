/*
 * Response holder exposing one non-null string, imagemUrl, with generated equals and copy.
 */
package com.belrinia.app.data.remote.dto

data class UploadImagemResponse(val imagemUrl: String)
