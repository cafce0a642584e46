/*
 * Carries an optional quantity, unit name and unit id, and is serializable.
 */
package com.kotlin.base.data.protocol.inventory

import java.io.Serializable

data class UnitListBean(var num: Double? = null, var unitName: String? = null, var unitId:Long? = null) : Serializable {
}
