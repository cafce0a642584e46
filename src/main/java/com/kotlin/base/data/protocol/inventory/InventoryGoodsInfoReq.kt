/*
 * Request object carrying a list of goods ids for inventory lookups.
 */
package com.kotlin.base.data.protocol.inventory

import java.util.ArrayList

data class InventoryGoodsInfoReq(var goodsIds:ArrayList<Long>? = null)
