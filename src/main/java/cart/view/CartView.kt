/*
 * Declares the result callbacks for a cart screen, on top of the callbacks it inherits from
 * BaseView. Each callback carries a path string along with a parsed result bean. Methods with
 * empty default bodies are optional for implementers. Every other method must be overridden, so
 * adding an abstract method here breaks every implementation, including CartViewDelegate.
 */
package cart.view

import app.ui2.BaseView
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.RecentCategoryInfo
import com.kotlin.ordercenter.data.protocol.order.DraftListInfo

interface CartView : BaseView {
    fun onRecentCategoryResult(path: String, recentCategoryInfo: RecentCategoryInfo)
    /**
     * Optional: the empty default body means implementations that ignore stock lists need not
     * override it, and unlike the required callbacks it takes no path.
     */
    fun onStockListResult(data: List<StockBean>) {

    }
    /**
     * Required and tagged with a path, whereas onCartInfoListLoaded below receives the same bean
     * type without a path and may be left empty.
     */
    fun onCartInfoListResult(path: String, result: CartInfoListBean)
    /**
     * The result is typed Any, so an implementation must check or cast it before use; by default
     * it is ignored.
     */
    fun onDataResult(data: Any) {

    }
    fun onDraftListResult(path: String, result: DraftListInfo)
    fun onCompanyShareQrResult(path: String, result: CompanyShareQrResp)
    /**
     * Takes the same parameter type as onStockListResult but is a separate optional hook, so
     * overriding one does not affect the other.
     */
    fun onStockListChanged(data: List<StockBean>) {
    }
    fun onCartInfoListLoaded(result: CartInfoListBean) {

    }

    fun onGoodsInCartResult(path: String, result: GoodsInCartBean)
    fun onCartGoodsResult(path: String, result: CartGoodsBean)
    fun onDraftReqResult(path: String, result: DraftReq)
    fun onRecentGoodsResult(path: String, recentGoodsBeanInfo: RecentGoodsBeanInfo)
    /**
     * This receives a MutableList<InventoryInfoBean>, onCommonInventoryInfoBeanListResult a List;
     * only the other one must be implemented.
     */
    fun onCommonGoodsListInventoryResult(path: String, result: MutableList<InventoryInfoBean>){

    }
    fun onCheckoutResult(path: String, result: CheckoutBean)
    fun onCommonCartInfoResult(path: String, result: CartInfo)
    fun onCommonFindGoodsBeanListResult(path: String, goodsBean: GoodsDetailBeanListInfo)

    fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean)

    fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes)

    fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>)

    fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo)

    fun onCommonRemarkHistoryListResult(path: String, remarkHistoryBeanList: RemarkHistoryBeanList)

    fun onFindGoodsInLibResult(path: String, goods: GoodsInLib)
    /**
     * Besides the cart info, it passes the item id, so an implementation can tell which cart item
     * the result belongs to.
     */
    fun onCartItemResult(path: String, result: CartInfo, itemId: String)

}
