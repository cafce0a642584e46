/*
 * Request carrying only the ID of the chosen price type.
 */
package com.kotlin.base.data.protocol.setting

data class SaveOrderLimitRequest(var priceTypeId: Long)
