/*
 * Request pairing a push type, initially -1, with a nullable push-people result.
 */
package com.kotlin.base.data.protocol.setting

/**
 * des:保存推送人信息接口请求对象
 */

class SavePushPeopleRequest {

    //推送类型
    //注册
    companion object {
        const val PUSH_TYPE_REGISTER = "0"
        const val PUSH_TYPE_ORDER = "2"
        /**
         * Receipt uses "1" while order uses "2".
         */
        const val PUSH_TYPE_RECEIPT = "1"

    }

    //推送类型
    var pushType = -1

    var pushPeople: SystemPushPeopleResult? = null


}
