/*
 * Feeds a list of cashback client DTOs to a lazy list by index. Count, optional key and content
 * type are looked up per index through small wrapper classes, and each slot shows one client
 * balance row.
 */
package com.belrinia.app.ui.cashback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

import com.belrinia.app.data.remote.dto.CashbackClienteDto

private fun LazyListScope.CashbackItems(
    items: List<CashbackClienteDto>,
    key: ((item: CashbackClienteDto) -> Any)? = null,
    contentType: (item: CashbackClienteDto) -> Any? = CashbackItemsNullContentType,
    itemContent: @Composable LazyItemScope.(item: CashbackClienteDto) -> Unit,
) {
    items(
        count = items.size,
        key = if (key == null) null else CashbackItemsKey(key, items),
        contentType = CashbackItemsContentType(contentType, items),
    ) {
        itemContent(
            items[it],
        )
    }
}

@Composable
private fun LazyItemScope.CashbackItemContent(item: CashbackClienteDto) {
    // Each item renders as a single ClienteSaldoLinha.
    ClienteSaldoLinha(item)
}
