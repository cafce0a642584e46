/*
 * Declares what a router-built add-to-cart screen must offer: input reset, barcode handling, goods
 * loading and mode flags, plus callbacks that receive cart, goods detail, inventory and price-type
 * results alongside a path string.
 */
package addcart.nav

import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean

interface AddCartView {
    fun clearInput()
    fun handleBarCode(barCode: String?): Boolean
    fun loadGoods(refresh: Boolean)
    /**
     * Callers that omit isNew pass false.
     */
    fun setIsNew(isNew: Boolean = false)
    fun setComeFromList(isComeFromList: Boolean)

    // common funcs
    fun onGoodsInCartResult(path: String, result: GoodsInCartBean)
    fun onGoodsDetailResult(path: String, result: GoodsDetailBean)
    fun refreshCart()
    fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>)
    fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo)
}
