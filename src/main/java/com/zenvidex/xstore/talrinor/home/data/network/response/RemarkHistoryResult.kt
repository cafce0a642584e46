/*
 * Holds past remark strings; the list is nullable, so callers must handle null.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class RemarkHistoryResult(
    val remarks: List<String>?
)
