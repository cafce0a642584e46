package com.kotlin.base.data.protocol.setting

import java.io.Serializable

/**
 * <p>支付方式设置</p>
 *
 * */
data class PayMethodInfo(var weChatMiniApp: Boolean? = false,  //小程序
                         var balance: Boolean? = false,        //余额支付
                         var offLine: Boolean? = false) : Serializable     //离线支付
