/*
 * Holds goods, space and staff limits beside their used amounts, all as optional strings.
 */
package com.kotlin.business.data.business

data class SystemResourceUsage(
    var goods: String? = null,
    var space: String? = null,
    var staff: String? = null,
    var usedGoods: String? = null,
    var usedSpace: String? = null,
    var usedStaff: String? = null
)
