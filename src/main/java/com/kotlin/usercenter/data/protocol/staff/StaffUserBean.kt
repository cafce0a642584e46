package com.kotlin.usercenter.data.protocol.staff

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.utils.BooleanStringType
import java.io.Serializable

/**
 * 员工对象
 */

data class StaffUserBean(
    var staffId: String? = null,// 员工id
    var staffName: String? = null,// 员工名称
    var status: String? = "F",// 员工状态
    var isDefault: Boolean = false,
    var email: String? = null,
    var emailIsVerified: String? = null,
    var headImgUrl: String? = null,
    var isCreator: String? = BooleanStringType.FALSE.key,
    var mobile: String? = null,
    var mobileIsVerified: String = BooleanStringType.FALSE.key!!,
    var roleId: Long? = null,
    var roleTitle: String? = null,
    var warehouses: List<StockBean>? = null
) : Serializable
