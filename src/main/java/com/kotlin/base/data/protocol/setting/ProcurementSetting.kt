/*
 * Serializable procurement switches held as strings; each defaults to "F" when omitted.
 */
package com.kotlin.base.data.protocol.setting

import java.io.Serializable

data class ProcurementSetting(
        var orderInStepLibrary: String? = "F",
        var priorityLastQuote: String? = "F"
) : Serializable
