package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq

/**
 *
 * @description 批量更新数据结构
 */
data class GoodsBatchUpdateReq(
    var action: String? = null,
    var cond: GoodsDetailBeanListReq? = null,
    var goodsIds: List<Long>? = null,
    var modifyCategoryParams: ModifyCategoryParams? = null,//批量修改类别参数
    var modifyPriceParams: ModifyPriceParams? = null,//批量修改价格参数
    var modifySaleStatusParam: ModifySaleStatusParam? = null,//批量修改在售/在库参数
    var modifyTagParams: ModifyTagParams? = null//批量修改标签参数
)
