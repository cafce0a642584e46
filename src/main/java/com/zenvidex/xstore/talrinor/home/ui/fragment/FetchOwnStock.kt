/*
 * Returns the repository's own-stock list, blocking until the stream's first emission; an empty
 * stream throws.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.kotlin.base.data.protocol.goods.StockBean
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository

suspend fun fetchOwnStock(): List<StockBean> {
    return StockRepository.getOwnStock().blockingFirst()
}
