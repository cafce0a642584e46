/*
 * Request whose remark-history type key defaults to the key of NONE.
 */
package com.kotlin.base.data.protocol.remark

data class RemarkHistoryReq(
    var remarkHistoryType: String = RemarkHistoryType.NONE.key
)
