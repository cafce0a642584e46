/*
 * Holds a device code and brand, both nullable and null by default.
 */
package com.kotlin.usercenter.data.protocol.login

data class DeviceBindReq(
    var deviceCode: String? = null,
    var brand: String? = null,
)
