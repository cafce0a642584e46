/*
 * Builds a device label by joining brand and model with an underscore.
 */
package com.kotlin.base.data.utils

import com.kotlin.base.utils.DeviceUtils

object NetUtils {
    fun getDeviceName(): String {
        return "${DeviceUtils.getBrand()}_${DeviceUtils.getModel()}"
    }
}
