/*
 * Mutable push-message holder whose fields all default to 0 or null, so instances can start empty.
 */
package com.zenvidex.xstore.data.protocol

data class PushRespSummary(
    var audio: Int = 0,
    var companyId: Long? = null,
    var content: String? = null,
    var model: String? = null,
    var targetId: String? = null,
    var title: String? = null,
    var url: String? = null,
)
