/*
 * Callback contract for cart list rows. Each call passes the row's item, its position and its
 * view, and the view may be null only for onAddSubCartGoods.
 */
package com.kotlin.base.adapter

import android.view.View
import com.kotlin.base.data.protocol.cart.GoodsInCartBean

interface CartItemActionListener<T> {
    /**
     *
     * @param item 商品数据
     * @param num 商品购买数量
     * @param positon item位置
     */
    fun onAddSubCartGoods(
        item: T?,
        num: GoodsInCartBean,
        positon: Int,
        itemView: View?
    )

    fun onOrderDetail(item: T?, positon: Int, itemView: View)

    fun onGoodsDetail(item: T?, positon: Int, itemView: View)

}
