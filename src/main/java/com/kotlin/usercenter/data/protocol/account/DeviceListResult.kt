/*
 * The list itself may be null, which is a different case from an empty list.
 */
package com.kotlin.usercenter.data.protocol.account

data class DeviceListResult(
    val devices: List<Device>?
)
