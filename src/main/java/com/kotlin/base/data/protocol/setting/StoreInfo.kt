/*
 * Holds nullable contact and mobile strings, each null by default.
 */
package com.kotlin.base.data.protocol.setting

data class StoreInfo(
    var contact: String? = null,
    var mobile: String? = null
)
