/*
 * Holds a cart summary as one immutable value: client, price type, warehouse, staff and
 * related-order details, plus goods totals.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

/**
 * Goods amount and goods number each come as both a Double and a String field; only
 * sourceWarehouseId and targetWarehouseId are declared nullable, as Int, while the other IDs are
 * non-null Long.
 */
data class CartSummaryResult(
        val clientId: Long,
        val clientName: String,
        val clientPriceTypeId: Long,
        val companyName: String,
        val debit: String,
        val goodsAmount: Double,
        val goodsAmountStr: String,
        val goodsCount: Long,
        val goodsKind: Int,
        val goodsNumber: Double,
        val goodsNumberStr: String,
        val lastOrderTime: String,
        val priceTypeId: Long,
        val priceTypeName: String,
        val relOrderId: Long,
        val relOrderNumber: String,
        val remark: String,
        val warehouseId: Long,
        val warehouseName: String,
        val staffUserId: Long,
        val staffUserName: String,
        val sourceWarehouseId: Int?,
        val sourceWarehouseName: String,
        val targetWarehouseId: Int?,
        val targetWarehouseName: String
)
