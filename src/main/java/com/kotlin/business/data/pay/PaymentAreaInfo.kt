/*
 * Serializable area id and name pair that a wheel view can list by its name.
 */
package com.kotlin.business.data.pay

import com.kotlin.base.widgets.wheelview.WheelItem
import java.io.Serializable

data class PaymentAreaInfo (var areaId:String?=null,
                            var areaName:String?=null):Serializable,WheelItem {

    /**
     * Throws NullPointerException if areaName is null when read.
     */
    override val wheelText: String
        get() = areaName!!
}
