/*
 * Maps string keys to ShareGoodsBean entries; unlike its neighbours it is not Serializable.
 */
package com.kotlin.base.data.protocol.goods

import java.util.HashMap

data class ShareGoodsInfoResp(var goods: HashMap<String, ShareGoodsBean>? = null)
