package com.kotlin.base.data.protocol.cart

import android.text.TextUtils
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.order.OrderType
import java.io.Serializable

data class CartCasherInfo(
    var clientId: String? = null,//客户id
    var clientName: String? = null,//客户名称
    var phoneNumber: String? = null,//客户电话
    var companyName: String? = null,//公司名称
    var remark: String? = null,//备注
    var relOrder: String? = null,//关联单据
    var relOrderNumber: String? = null,//关联单据编号
    var orderAmount: String? = null,//关联单据金额
    var paidAmount: String? = null,//已付金额
    var oweAmount: String? = null,//欠款
    var balance: Double? = 0.0,//余额
) : Serializable {
    /**
     * True only when the name matches exactly and clientId is "0", null or empty.
     */
    fun isTravelerClient(): Boolean {
        // orderType equal to OrderType.sales.key checks for 散客; any other value checks for
        // 其他供应商.
        return if (BaseConstant.orderType == OrderType.sales.key) {
            clientName == "散客" && (clientId == "0" || TextUtils.isEmpty(clientId))
        } else {
            clientName == "其他供应商" && (clientId == "0" || TextUtils.isEmpty(clientId))
        }
    }
}
