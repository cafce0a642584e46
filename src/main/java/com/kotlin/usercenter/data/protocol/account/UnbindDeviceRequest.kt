/*
 * Identifies one device by the same numeric accountDeviceId that Device carries.
 */
package com.kotlin.usercenter.data.protocol.account

data class UnbindDeviceRequest(
    var accountDeviceId: Long
)
