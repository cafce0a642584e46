/*
 * Event that carries an order id, total amount, channel type, scan payment code and
 * needCloseActivity value, all optional.
 */
package com.kotlin.ordercenter.data.protocol.event

import com.kotlin.base.data.bus.BaseEvent

class CpcnPayEvent(
    var orderId:Long?=null,
    var totalAmount:Double?=null,
    var channelType:String?=null,
    var scanPaymentCode:String?=null,
    var needCloseActivity:String?=null
):BaseEvent()
