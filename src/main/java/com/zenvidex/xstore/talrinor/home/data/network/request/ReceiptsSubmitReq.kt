package com.zenvidex.xstore.talrinor.home.data.network.request

/**
 * sourceWarehouseId defaults to -1 and can't be null, unlike the nullable targetWarehouseId.
 */
class ReceiptsSubmitReq(
    var orderType: Int, //单据类型
    var alreadyAudit: Boolean, //是否已审核
    var staffUserId: String?, //相关人员id
    var sourceWarehouseId: Int = -1, //源仓库ID
    var targetWarehouseId: Int? = null, //目标仓库ID
    var remark: String? = null //备注
)
