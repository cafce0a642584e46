/*
 * Serializable province id and name pair that a wheel view lists by name.
 */
package com.kotlin.business.data.pay

import com.kotlin.base.widgets.wheelview.WheelItem
import java.io.Serializable

data class PaymentProvenceInfo(
        var id:String?=null,
        var name:String?=null):Serializable,WheelItem {

    /**
     * Throws NullPointerException if name is still null.
     */
    override val wheelText: String
        get() = name!!
}
