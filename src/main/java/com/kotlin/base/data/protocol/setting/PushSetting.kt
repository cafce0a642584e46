package com.kotlin.base.data.protocol.setting

/**
 * des:对应服务端传过来的推送设置对象,该设置用于控制在手机客户端上的推送提醒
 */

data class PushSetting(
        /**
         * 客户注册推送
         */
        var clientRegisterPush: String? = "T",
        /**
         * 客户注册语音
         */
        var clientRegisterVoicePush: String? = "T",
        /**
         * 新订单推送
         */
        var newOrderPush: String? = "T",
        /**
         * 新订单语音
         */
        var newOrderVoicePush: String? = "T",
        /**
         * 新收货单推送
         */
        var orderReceivePush: String? = "T",
        /**
         * 新收货单语音
         */
        var orderReceiveVoicePush: String? = "T")
