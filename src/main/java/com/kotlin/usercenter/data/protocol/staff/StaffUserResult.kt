/*
 * Serializable staff overview result: max and used counts default to 0 and staffs defaults to
 * null, so it can be built with no arguments.
 */
package com.kotlin.usercenter.data.protocol.staff

import java.io.Serializable

data class StaffUserResult(
    var max: Int? = 0,
    var used: Int? = 0,
    var staffs: List<StaffUserBean>? = null
) : Serializable
