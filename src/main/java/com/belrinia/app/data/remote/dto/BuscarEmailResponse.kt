/*
 * Response wrapping a non-null list of email strings.
 */
package com.belrinia.app.data.remote.dto

data class BuscarEmailResponse(val emails: List<String>)
