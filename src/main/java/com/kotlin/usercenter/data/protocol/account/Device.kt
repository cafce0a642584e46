/*
 * Read-only device record where every field is required; lastActiveAt is kept as plain text, not a
 * parsed time.
 */
package com.kotlin.usercenter.data.protocol.account

data class Device(
    val accountDeviceId: Long,
    val deviceCode: String,
    val deviceName: String,
    val deviceType: String,
    val lastActiveAt: String
)
