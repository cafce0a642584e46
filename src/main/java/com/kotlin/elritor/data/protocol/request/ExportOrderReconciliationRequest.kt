/*
 * Request model for exporting order reconciliation for one client.
 */
package com.kotlin.elritor.data.protocol.request

class ExportOrderReconciliationRequest {
    var clientId: String? = null
    /**
     * Null until a time range is assigned.
     */
    var time: SearchTime? = null
    var sorter: Int? = null
}
