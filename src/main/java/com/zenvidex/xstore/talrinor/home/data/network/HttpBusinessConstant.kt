package com.zenvidex.xstore.talrinor.home.data.network

/**
 * These are plain vals, not const, so they cannot be used in annotations or when-branch constants
 * that need compile-time values.
 */
object HttpBusinessConstant {
    /**
     * Billing types 1 to 3 map one-to-one onto the ORDER_TYPE strings in
     * HttpBusinessUtil.getOrderType.
     */
    val BILLING_TYPE_TRANSFERRING = 1  //调拨
    val BILLING_TYPE_OUT = 2  //出库
    val BILLING_TYPE_IN = 3  //入库


    //status 状态 1 待确认 2 已确认 3 已取消，单据状态
    val RECEIPTS_STATUS_TO_BE_CONFIRMED = 1 //待确认
    val RECEIPTS_STATUS_CONFIRMED = 2 //已确认
    val RECEIPTS_STATUS_CANCELED = 3 //已取消

    //orderType 调拨：transfer 入库：stockIn 出库：stockOut
    val ORDER_TYPE_TRANSFER = "transfer"
    val ORDER_TYPE_STOCK_IN = "stockIn"
    val ORDER_TYPE_STOCK_OUT = "stockOut"


    //0否 1是 是否默认仓库
    val STOCK_DEFAULT_FLAG = 1


    /**
     * 商品状态
     */
    val GOODS_STATUS_NORMAL = 1//正常
    val GOODS_STATUS_DELETED = 2//已删除
    val GOODS_STATUS_NOT_ON_SHELF = 3//已下架
    val GOODS_STATUS_DATA_CHANGED = 4//数据已更新


    /**
     * 备注类型（业务类型），1-商品备注，2-单据备注-调拨，3-单据备注-出库，4-单据备注-入库
     */
    val REMARK_TYPE_GOODS = 1//商品备注
    val REMARK_TYPE_RECEIPTS_TRANSFER = 2//单据备注-调拨
    val REMARK_TYPE_RECEIPTS_OUT = 3//单据备注-出库
    val REMARK_TYPE_RECEIPTS_IN = 4//单据备注-入库

}
