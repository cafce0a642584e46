/*
 * Paged query model for order reconciliation, with mutable fields.
 */
package com.kotlin.elritor.data.protocol.request

class GetOrderReconciliationRequest {
    var clientId: Long? = null
    var time: SearchTime? = null
    var page: Int? = null
    var sorter: SorterBean? = null
    /**
     * Page size defaults to 30 unless overwritten.
     */
    var limit = 30
    /**
     * Defaults to 1 and is non-nullable, so it is always present.
     */
    var haveOrderId: Int = 1
}
