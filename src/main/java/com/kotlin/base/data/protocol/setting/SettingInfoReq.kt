/*
 * Carries one setting as nullable key, value and description strings, each defaulting to null.
 */
package com.kotlin.base.data.protocol.setting

data class SettingInfoReq(
        var description: String? = null,
        var key: String? = null,
        var value: String? = null
)
