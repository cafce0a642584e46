package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean

/**
 * 默认的空回调
 */
internal val InitGoodsEditBeanAction = { _: GoodsEditBean -> }
