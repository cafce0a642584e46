package com.kotlin.ordercenter.ui.cart.addcart

import addcart.nav.AddCartView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.InventoryInfo
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.detail.SkuProperty
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.base.widgets.itemview.spinnerselect.PriceSwitchPopup
import com.kotlin.base.widgets.itemview.spinnerselect.UnitSwitchPopup
import com.kotlin.goodscenter.ui.detail.fragment.AdjustChooseStockPop
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.SkuPropertyFlowAdapter
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import remark.RemarkHistoryView

/**
 * 购物车新页面Fragment
 *
 * 进入 `/orderCenter/fragment/add_cart_new`。
 */
@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, RemarkHistoryView {

    override fun getLayoutId() = R.layout.fragment_goods_add_cart_new

    companion object {
        /**
         * The tag comes from the class name, so every instance shares the same tag.
         */
        private val FRAGMENT_TAG: String = AddCartNewFragment::class.java.simpleName
        fun getFragmentTag() = FRAGMENT_TAG
    }

    /**
     * Volatile makes each write visible to other threads at once, but a read followed by a write
     * is still not atomic.
     */
    @Volatile
    var defaultPriceTypeId: Long? = null

    var goodsId: Long? = null

    var barcode: String? = null

    var stepNumber: Double? = null

    var lastTimeMillis: Long = -1

    // 多规格商品详情数据
    @Volatile
    var goodsDetail: GoodsDetailBean? = null
    var skuProperties: ArrayList<SkuProperty> = arrayListOf()
    var propertyMap: HashMap<String, ArrayList<SkuProperty>> = hashMapOf()
    var skuMap: HashMap<String, ArrayList<SkuBean>> = hashMapOf() // SKU详情Map
    val unitMap: HashMap<String, GoodsUnitBean> = hashMapOf() // SKU单位Map
    var inventoryInfo: InventoryInfo? = null // 当前SKU库存
    /**
     * LinkedHashMap keeps price entries in insertion order, so iterating lists them in the order
     * they were added.
     */
    val priceBeanMap: LinkedHashMap<String, PriceBean> = LinkedHashMap() // 价格列表
    @Volatile
    var goodsInCart: GoodsInCartBean = GoodsInCartBean() // 购物车商品信息
    var priceTypeId: Long? = null
    var selectedUnitId: Long? = null
    var orderSkuNumbers: List<OrderSkuNumber> = ArrayList()

    var changed: Boolean = false

    var numberLimit: Int = 100

    var authorizationElements: AuthorizationElements? = null

    var fromList: Boolean = false

    var isChecked: Boolean = false

    var isAdding: Boolean = false

    var isNew: Boolean = false

    var isEdit: Boolean = false

    @Volatile
    var isLoading: Boolean = false

    var selectedPriceName: String? = null

    @Volatile
    var priceTypeListInfo: PriceTypeListInfo? = null

    var showPrice: Boolean = true

    var showStock: Boolean = true

    var isSkuGoods: Boolean = false

    var isStockChecked: Boolean = false

    var priceSwitchPopup: PriceSwitchPopup? = null

    var unitSwitchPopup: UnitSwitchPopup? = null

    var adjustChooseStockPop: AdjustChooseStockPop? = null

    var selectedPosition: Int = 0

    var skuPropertyAdapter: SkuPropertyFlowAdapter? = null

    var skuId: Long? = null

    val onClickListener: View.OnClickListener = View.OnClickListener { }

    /**
     * Reading any of these views before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var scroll_view: NestedScrollView
    private lateinit var title_text: TextView
    private lateinit var header_view: View
    private lateinit var stock_text: TextView
    private lateinit var content_layout: LinearLayout
    private lateinit var sku_recycler: RecyclerView
    private lateinit var price_text: TextView
    private lateinit var unit_text: TextView
    private lateinit var total_text: TextView
    private lateinit var price_layout: View
    private lateinit var minus_image: ImageView
    private lateinit var number_edit: LimitEditText
    private lateinit var plus_image: ImageView
    private lateinit var confirm_text: TextView
    private lateinit var price_edit: LimitEditText
    private lateinit var remark_edit: LimitEditText
    private lateinit var stock_tip_text: TextView
    private lateinit var divider_view: View
    private lateinit var bottom_view: View
    private lateinit var empty_view: View

    // 可用库存，无法解析时为0
    private fun getAvailableStockNumber(): Double {
        // Missing inventory, a missing value and non-numeric text all give 0.0, so callers cannot
        // tell them apart from a real zero.
        return inventoryInfo?.availableStock?.toDoubleOrNull() ?: 0.0
    }

    // 总库存，为空时为0
    private fun getSumStockNumber(): Double {
        // Unlike the available stock, sumStock is already numeric and needs no parsing; only null
        // falls back to 0.0.
        return inventoryInfo?.sumStock ?: 0.0
    }

    override fun loadGoods(refresh: Boolean) {
        // The refresh flag is only stored in isChecked; nothing is loaded here.
        isChecked = refresh
    }

    override fun setIsNew(isNew: Boolean) {
        this.isNew = isNew
    }

    override fun setComeFromList(isComeFromList: Boolean) {
        fromList = isComeFromList
    }

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
        showRemarkHistory(result)
    }

    override fun onCartInfoResult(path: String, result: CartInfo, itemId: String) {
    }

    /**
     * Async layout loading is always off for this fragment.
     */
    override fun isOpenAsyncLoadLayout(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun checkStockPermission(barCode: String?): Boolean {
        // The result depends only on the default sale unit mode setting: true when that mode is
        // on, false otherwise.
        if (SettingManager.isDefaultSaleUnitMode()) {
            return true
        }
        return false
    }

    /**
     * With a null component the call is skipped and no injection happens, without throwing.
     */
    override fun injectComponent4(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    private fun isSalesOrder(): Boolean {
        // True only when the value returned by BaseConstant.orderType equals the sales
        // order type key.
        return BaseConstant.orderType == OrderType.sales.key
    }

}
