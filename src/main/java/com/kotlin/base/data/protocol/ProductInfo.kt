/*
 * Mutable product record with every field nullable; only productType defaults to a non-null value,
 * 0.
 */
package com.kotlin.base.data.protocol

class ProductInfo(
    var productId: Int? = null,
    var productName: String? = null,
    var productType: Int? = 0,
    var price: Int? = null,
    var unit: String? = null,
    var createAt: String? = null,
    var updateAt: String? = null
)
