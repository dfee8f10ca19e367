/*
 * Default content type for cashback rows, so every row shares one type.
 */
package com.belrinia.app.ui.cashback

import com.belrinia.app.data.remote.dto.CashbackClienteDto

// contentType padrão: sempre nulo.
internal object CashbackItemsNullContentType : (CashbackClienteDto) -> Any? {
    override fun invoke(item: CashbackClienteDto): Any? = null
}
