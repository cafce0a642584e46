/*
 * Has the same single mutable inventoryDocumentsId field as SubmitReceiptsResult, but is a
 * separate type.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class UpdateRemarkResult(
    var inventoryDocumentsId: Int
)
