/*
 * Holds receipt query filters with paging, limit defaulting to 30.
 */
package com.zenvidex.xstore.talrinor.home.data.network.request

data class ReceiptsReq(
    var orderType: Int, //单据类型
    var sourceWarehouseId: Int? = null, //调出仓库id
    var targetWarehouseId: Int? = null, //调入仓库id
    var status: Int? = null, //单据状态
    var staffUserId: Long? = null, //相关人员id
    var offset: Int? = null,
    var limit: Int? = 30,
    var startTime: String? = null, //开始时间
    var endTime: String? = null //结束时间
) {
    /**
     * Transient backing field, so serializers that honor transient skip this tag.
     */
    @Transient
    var quickTimeTagId: String? = null //快捷时间选择
}
