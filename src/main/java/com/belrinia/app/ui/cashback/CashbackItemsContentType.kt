/*
 * Turns a per-item content type lambda into the per-index form a lazy list needs, reading the item
 * from the captured list.
 */
package com.belrinia.app.ui.cashback

import com.belrinia.app.data.remote.dto.CashbackClienteDto

internal class CashbackItemsContentType(
    private val contentType: (item: CashbackClienteDto) -> Any?,
    private val items: List<CashbackClienteDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
