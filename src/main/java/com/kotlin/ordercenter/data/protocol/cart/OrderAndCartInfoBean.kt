/*
 * Pairs one OrderBean with one CartInfoBean; neither may be null.
 */
package com.kotlin.ordercenter.data.protocol.cart

import com.kotlin.base.data.protocol.order.OrderBean

data class OrderAndCartInfoBean(val orderBean: OrderBean, val cartInfoBean: CartInfoBean)
