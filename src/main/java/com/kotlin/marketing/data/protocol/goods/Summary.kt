/*
 * Count totals used by both info classes; each count may be null.
 */
package com.kotlin.marketing.data.protocol.goods

data class Summary(
    var views: Int? = null,
    var total: Int? = null,
    var shares: Int? = null
)
