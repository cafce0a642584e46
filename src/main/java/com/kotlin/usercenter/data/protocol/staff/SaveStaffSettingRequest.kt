/*
 * Request payload pairing a staff id with one setting entry and an optional description.
 */
package com.kotlin.usercenter.data.protocol.staff

data class SaveStaffSettingRequest (
    val staffId : Long,
    val key     : String,   // 设置项键名
    val value   : String,   // 设置值
    val description: String?
)
