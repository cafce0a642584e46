/*
 * Click callbacks for a goods list row. Only onGoodsItemClick and onAddToCart must be implemented;
 * the rest have empty default bodies, so implementers override just what they use.
 */
package app.goods.listener

import android.view.View
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq

interface GoodsItemListener {
    fun onGoodsItemClick(data: GoodsDetailBean?, position: Int, itemView: View)
    fun onGoodsItemLongClick(data: GoodsDetailBean?, position: Int, itemView: View) {}
    /** The detail button, the check box and a disabled add/sub control of a row. */
    fun onItemDetailClick(data: GoodsDetailBean?, position: Int, itemView: View) {}
    fun onCheckClick(data: GoodsDetailBean?, position: Int, itemView: View) {}
    fun onDisabledClick(data: GoodsDetailBean?, position: Int, itemView: View) {}
    /**
     * itemView is nullable only here, so implementers must handle a call that arrives without a
     * row view.
     */
    fun onAddToCart(data: GoodsDetailBean?, goodsInCartBean:SaveGoodsReq , positon: Int, itemView: View?)
}
