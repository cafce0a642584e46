/*
 * Serializable base for bus events; every instance starts with module_type copied from
 * BaseConstant.orderType, and subclasses inherit it.
 */
package com.kotlin.base.data.bus

import com.kotlin.base.common.BaseConstant
import java.io.Serializable

/**
 * @file: BaseEvent.kt
 * @description: 基础Event
 */

open class BaseEvent : Serializable {

    var module_type: String? = BaseConstant.orderType

}
