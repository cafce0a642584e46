/*
 * Request form of a staff user that lists warehouses by integer id, starting with an empty list,
 * and defaults status to the FALSE key of BooleanStringType.
 */
package com.kotlin.usercenter.data.protocol.staff

import com.kotlin.base.data.utils.BooleanStringType

data class StaffUserBeanReq(
    var mobile: String? = null,
    var roleId: Long? = null,
    var staffName: String? = null,
    var status: String? = BooleanStringType.FALSE.key,
    var email: String? = null,
    var warehouseIds: MutableList<Int> = arrayListOf()
)
