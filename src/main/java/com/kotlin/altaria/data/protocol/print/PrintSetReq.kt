package com.kotlin.altaria.data.protocol.print

/**
 * 打印设置请求参数
 */
class PrintSetReq(var deviceId: String? = null,
                  var deviceKey: String? = null,
                  var type: Int? = null) {
}
