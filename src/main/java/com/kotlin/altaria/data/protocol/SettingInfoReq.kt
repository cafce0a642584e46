/*
 * Carries one setting: its key, value and description, each optional text.
 */
package com.kotlin.altaria.data.protocol

data class SettingInfoReq(
        var description: String ?= null,
        var key:String ?= null,
        var value: String ?= null
)
