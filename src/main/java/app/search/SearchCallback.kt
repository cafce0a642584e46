/*
 * Contract for starting a search by keyword, where filter, sorter and warehouse id default to null
 * and may be omitted.
 */
package app.search

import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.data.protocol.SorterBean

interface SearchCallback {
    fun startSearch(
        keyword: String,
        filter: FilterBean? = null,
        sorter: SorterBean? = null,
        warehouseId: String? = null,
    )
}
