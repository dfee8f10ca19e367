/*
 * Response holder with one Int field, total, compared by value equality.
 */
package com.belrinia.app.data.remote.dto

data class SuporteNaoLidasResponse(val total: Int)
