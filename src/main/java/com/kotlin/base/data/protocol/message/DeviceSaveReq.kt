/*
 * Mutable request holding a token plus device id and name; deviceType defaults to 1.
 */
package com.kotlin.base.data.protocol.message

data class DeviceSaveReq(
    var tencentToken: String? = null,

    var deviceId: String? = null,
    var deviceName: String? = null,
    var deviceType: Int = 1
)
