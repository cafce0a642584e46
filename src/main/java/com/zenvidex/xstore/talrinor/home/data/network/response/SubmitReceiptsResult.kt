/*
 * Wraps a single Int inventoryDocumentsId, declared var so it can be reassigned after
 * construction.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class SubmitReceiptsResult(
    var inventoryDocumentsId: Int
)
