package com.zenvidex.xstore.talrinor.home.data.network.response

/**
 * 结算响应 - 变更的商品
 */
data class ChangeGood(
    val goodsId: Long,
    val goodsName: String
)
