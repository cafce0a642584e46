package com.kotlin.base.data.protocol.setting

import java.io.Serializable

/**
 * 计价方式设置，method 取 CostingMethodType 的 key
 */
data class CostingMethodSetting(var method: String? = null) : Serializable
