/*
 * Mutable device fields; type and product default to 4 and 14, the rest to null.
 */
package com.kotlin.business.data.device

class DeviceReq (

        //设备类型
        var deviceType: Int = 4,
        var productId: Int = 14,
        //设备ID
        var deviceNo: String? = null,
        //姓名
        var deviceUser: String? = null,
        //密码
        var devicePass: String? = null


)
