/*
 * Turns a per-item key lambda into an index-to-key function over the captured list; the index must
 * be within that list.
 */
package com.belrinia.app.ui.cashback

import com.belrinia.app.data.remote.dto.CashbackClienteDto

internal class CashbackItemsKey(
    private val key: (item: CashbackClienteDto) -> Any,
    private val items: List<CashbackClienteDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
