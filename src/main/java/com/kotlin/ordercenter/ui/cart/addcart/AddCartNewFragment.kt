package com.kotlin.ordercenter.ui.cart.addcart

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.InventoryInfo
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.detail.SkuProperty
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.ext.disableSoftInput
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.AutoTextView
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.base.widgets.itemview.spinnerselect.PriceSwitchPopup
import com.kotlin.base.widgets.itemview.spinnerselect.UnitSwitchPopup
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.ui.detail.fragment.AdjustChooseStockPop
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.OptionUnitAdapter
import com.kotlin.ordercenter.adapter.SkuPropertyFlowAdapter
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import com.kotlin.ordercenter.util.SkuStockChecker
import com.kotlin.ordercenter.weiget.BatchAddCartDialog
import com.zhy.view.flowlayout.TagFlowLayout
import addcart.nav.AddCartView
import app.pda.PdaScanListener
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import android.graphics.Color
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.colorize
import com.kotlin.base.ext.setPlainDoubleText
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.utils.SettingManager
import com.kotlin.goodscenter.data.protocol.event.AddCartEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import com.kotlin.base.data.protocol.goods.detail.SkuInventory
import com.kotlin.base.ext.roundDouble
import com.kotlin.base.ext.setStringText
import com.kotlin.base.utils.CartUnitConverter
import com.kotlin.business.utils.formatAmount
import android.view.ViewGroup
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.stringToCleanString
import com.kotlin.base.utils.DimenConstants
import com.kotlin.business.utils.formatDouble
import app.image.DefaultImages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import com.kotlin.base.data.protocol.goods.detail.copyDeep
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.ext.setPriceText
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailShowActivity
import com.kotlin.ordercenter.ui.cart.base.BaseCartRemarkActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import android.text.TextUtils
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.ordercenter.ui.cart.presenter.CartPresenter
import com.zhy.view.flowlayout.FlowLayout
import java.text.NumberFormat
import java.util.Locale
import android.content.res.Resources
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.ext.addDoubles
import com.kotlin.base.ext.setDoubleText
import com.kotlin.base.manager.PriceTypeManager
import com.kotlin.business.utils.setNumberText
import com.kotlin.business.utils.setDecimalPrice
import com.kotlin.business.utils.setPlainPriceText
import android.os.Bundle
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.clearDrawables
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.widgets.RedTipDialog
import razerdp.basepopup.BasePopupWindow
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryType
import com.kotlin.base.ext.setPlainStringText
import com.kotlin.base.ext.setDecimalText
import org.jetbrains.anko.sdk25.coroutines.onEditorAction
import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.jetbrains.anko.sdk25.coroutines.onTouch
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.ui.fragment.LazyFragment
import cartnav.IAddCartNavigation
import cartsku.IAddCartSkuPicker
import android.app.Activity
import android.content.Intent
import app.pda.PdaScanManager
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.LastOrderInfo
import com.kotlin.base.ext.removeAllMatching
import com.kotlin.base.ext.doubleToCleanString
import com.kotlin.ordercenter.injection.component.OrderComponent
import remark.RemarkHistoryView

// 添加购物车
/**
 * 加入购物车(新)
 */
/**
 * 购物车新页面Fragment
 *
 * 进入 `/orderCenter/fragment/add_cart_new`。
 */
@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, PdaScanListener, IAddCartNavigation, IAddCartSkuPicker,
    RemarkHistoryView {
    /**
     * Both tags hold the class's simple name; getFragmentTag exposes the private one.
     */
    companion object {
        private val FRAGMENT_TAG: String = AddCartNewFragment::class.java.simpleName
        val TAG: String = AddCartNewFragment::class.java.simpleName
        /**
         * The remark screen is launched and matched with remarkRequestCode, which starts at this
         * same value of 100.
         */
        private const val REMARK_REQUEST = 100

        fun getFragmentTag(): String = FRAGMENT_TAG
    }

    /**
     * Raised by resetState for each newly loaded goods and consumed once in startRefreshUIData, so
     * the price views are refilled from the new data only on the first refresh after a load.
     */
    private var needsPriceRefresh = false

    private lateinit var addImageView: ImageView

    private lateinit var countLayout: LinearLayout

    private lateinit var nameView: TextView

    private lateinit var priceText: AutoTextView

    private lateinit var multiSaveButton: Button

    private lateinit var lineDivider: TextView

    private lateinit var layout2: LinearLayout

    private lateinit var remarkLayout: RelativeLayout

    private lateinit var remarkHistoryImage: ImageView

    private lateinit var clearButton: Button

    private lateinit var singleSaveBtn: Button

    /** 多规格商品总金额 */
    private lateinit var goodsAmount: TextView

    private lateinit var lastInfo: TextView

    /** 商品种类数 */
    private lateinit var goodsKind : TextView

    private lateinit var singleGoodsAmount: TextView

    private lateinit var customNumber: TextView

    private lateinit var batchInput: Button

    private lateinit var sLine3Divider: View

    private lateinit var assistantNumber: TextView

    private lateinit var assistantNumberLayout: LinearLayout

    private lateinit var sLine2Divider: View

    private lateinit var customField1: TextView

    private lateinit var customField2: TextView

    private lateinit var sLine1Divider: View

    private lateinit var availableInventory: TextView

    private lateinit var numberEdit: LimitEditText

    private lateinit var stockText: TextView

    private lateinit var priceLine2: TextView

    private lateinit var inventoryText: TextView

    private lateinit var selectUnit: TextView

    private lateinit var mScrollView: NestedScrollView

    private lateinit var availableInventoryLayout: View

    private lateinit var rootLayout: RelativeLayout

    private lateinit var divider: View

    private lateinit var hLine4Divider: View

    private lateinit var hLine3Divider: View

    private lateinit var charGLabel: TextView

    private lateinit var hLine2Divider: View

    private lateinit var closeButton: ImageButton

    //上次采购价格
    private lateinit var priceUnit: TextView

    private lateinit var closeButton2: ImageButton

    private lateinit var hLine1Divider: View

    private lateinit var priceUnit2: TextView

    private lateinit var minusBtn: ImageButton

    private lateinit var newPriceEdit: LimitEditText

    private lateinit var newPriceText: TextView

    private lateinit var saleEdit: LimitEditText

    private lateinit var priceLayout: View

    private lateinit var headArrow: ImageView

    private lateinit var salePriceLayout: LinearLayout

    private lateinit var line2Divider: View

    private lateinit var conversionText: TextView

    private lateinit var multiLayout: LinearLayout

    private lateinit var remarkHints: TextView

    private lateinit var unitText: TextView

    private lateinit var oneKey: TextView

    private lateinit var addButton: ImageButton

    private lateinit var charDLabel: TextView

    private lateinit var zeroKey: TextView

    private lateinit var defaultUnit: TextView

    private lateinit var twoKey: TextView

    private lateinit var threeKey: TextView

    private lateinit var fourKey: TextView

    private lateinit var fiveKey: TextView

    private lateinit var conversionHint: TextView

    /** 订货数 */
    private lateinit var optionCount: TextView

    private lateinit var sixKey: TextView

    private lateinit var interceptView: FrameLayout

    private lateinit var sevenKey: TextView

    private lateinit var eightKey: TextView

    private lateinit var nineKey: TextView

    private lateinit var minusImageView: ImageView

    private lateinit var okKey: TextView

    var spinnerSelect: PriceSwitchPopup? = null

    // 单位spinner选择栏
    private var priceSpinner: UnitSwitchPopup? = null

    private var adjustStockPop: AdjustChooseStockPop? = null

    private lateinit var priceArrowD2: ImageView

    /**
     * Copied into goodsInCart.isNew when the cart request is built; set from outside through
     * setIsNew.
     */
    private var isNew: Boolean = false

    /**
     * Becomes true once startRefreshUIData has bound the goods, or when loadData's stock check
     * passes. The price fields run the lower-limit check on focus loss only after that. Once true
     * it stays true, so loadData stops re-checking stock.
     */
    private var priceChanged: Boolean = false

    /**
     * Cleared on a failed save, on an asynchronous save result, by resetState and in
     * onDestroyView.
     */
    @Volatile
    private var addInProgress: Boolean = false

    /**
     * The cart request body. Remark edits write into it as they happen, goodsId and itemId are set
     * when the detail arrives, and addToCart fills the rest just before posting it. resetState
     * replaces it with an empty bean for each new goods.
     */
    @Volatile
    private var goodsInCart: GoodsInCartBean = GoodsInCartBean()

    /** 最近选中的历史备注 */
    private var selectedRemark: String? = null

    /**
     * The goods detail currently shown; reassigned by onGoodsDetailResult and set to null by
     * resetState, which is why nearly every read goes through a safe call.
     */
    @field:Volatile
    private var goodsDetail: GoodsDetailBean? = null

    /**
     * Search barcode of the loaded goods. A non-empty one makes the default quantity empty in
     * scan-order sales and makes addToCart reuse the cart's itemId.
     */
    private var barcode: String? = null

    // 商品价格信息
    @Volatile
    private var priceTypeListInfo: PriceTypeListInfo? = null

    private var currentPriceType: String? = null

    private var firstLoad: Boolean = true

    var stepNumber: Double? = null

    /**
     * Cached default price type. It is filled lazily by getDefaultPriceTypeId, or preset by
     * onGoodsDetailResult for sales without the modify-price permission and for purchase orders,
     * and cleared by resetState.
     */
    @Volatile
    private var defaultPriceTypeId: Long? = null

    /**
     * Price type the page currently shows. It forms the second half of every priceBeanMap key
     * lookup, is updated by showPrice and resolvePriceTypeId, and goes out as
     * goodsInCart.priceTypeId.
     */
    private var priceTypeId : Long? = null

    /**
     * Unit the shown price belongs to. It can differ from unitId, the unit the quantity is entered
     * in, after a unit switch that has no price of its own; convertPrice scales between the two.
     */
    private var selectedUnitId: Long? = null

    // 当前选择的换单位的id
    private var unitId: Long? = null

    /**
     * Null until the authorization call returns, and also null after that call fails;
     * loadPriceType hides the price and quantity rows while it is null.
     */
    private var authorizationElements: AuthorizationElements? = null

    private var comeFromList = false

    /**
     * Result of handleGoodsChange. When true, the cart's stored quantity is ignored in favour of
     * the default one, and resolveCurrentPrice takes the goods' default price instead of the cart
     * price.
     */
    private var changed = false

    /**
     * Request code for the remark screen, checked again in onActivityResult.
     */
    private var remarkRequestCode = 100

    /**
     * Set by loadGoods(refresh) and cleared by resetState. When the page becomes visible while it
     * is true, setUserVisibleHint runs one stock check and clears it.
     */
    private var isChecked = true

    /**
     * First-level option currently chosen for multi-option goods; set by bindSecondOption and
     * refreshSkuOptions.
     */
    private var firstId: Long? = null

    /**
     * Despite its name, holds the chosen second-level option id: bindSecondOption and
     * refreshSkuOptions write an optionId here.
     */
    private var goodsId: Long? = null

    /**
     * Warehouse stock entry picked in startRefreshUIData: the warehouse in lastTimeMillis, or the
     * default one when that is -1. Every single-spec stock check and the shortage toast read it.
     */
    private var inventoryInfo: InventoryInfo? = null

    //商品的规格数量
    private var itemCount: Int = 0

    /**
     * Per-option quantities already in the cart, appended by bindGoodsInCart and handed to every
     * new OptionUnitAdapter as its starting numbers.
     */
    private var orderSkuNumbers: MutableList<OrderSkuNumber> = mutableListOf()

    /** 价格列表以unitId_priceTypeId为标识 */
    private val priceBeanMap = LinkedHashMap<String, PriceBean>()


    /**
     * Units keyed by rank word and unit id, such as small_7 or middle_9, filled by
     * buildUnitDescription. priceBeanMap uses the same rank words with the price type id, for
     * example middle_3, so findUnitKey turns a unit id into the rank that joins the two maps.
     */
    private val unitMap = HashMap<String, GoodsUnitBean>()

    /**
     * First-level options of multi-option goods, without duplicates and in sku order; the first
     * one starts selected.
     */
    private var skuProperties: ArrayList<SkuProperty> = ArrayList()

    /**
     * Second-level options grouped by the id, as a string, of the first-level option they belong
     * to.
     */
    private var propertyMap: HashMap<String, ArrayList<SkuProperty>> = HashMap()

    /**
     * Skus grouped by the option ids above their last level: key 0 for one-level goods, the first
     * option id for two levels, and first_second for three, e.g. 5_12.
     */
    private var skuMap: HashMap<String, ArrayList<SkuBean>> = HashMap()

    // 键盘 所有子View
    private lateinit var keyboard: View

    private lateinit var headerLayout: ConstraintLayout

    private lateinit var priceUnit3: TextView

    private lateinit var salePoint: TextView

    private lateinit var singleAddLayout: View

    private lateinit var singleSpcBottomLayout: View

    private lateinit var multiSpcBottomLayout: View

    private lateinit var skuLayout3: RecyclerView

    // sku适配器
    private var skuAdapter: SkuPropertyFlowAdapter? = null

    private lateinit var attrName3: TextView

    private lateinit var optionLayout2: LinearLayout

    private lateinit var skuLayout2: TagFlowLayout

    private lateinit var attrName2: TextView

    private lateinit var optionLayout1: LinearLayout

    private lateinit var skuLayout1: TagFlowLayout

    private lateinit var attrName1: TextView

    private lateinit var linePop: View

    private lateinit var storeSelect: TextView

    /**
     * Holds a warehouse id, copied from warehouseId in initWarehouseId; -1 makes the stock lookups
     * take the entry flagged as default.
     */
    private var lastTimeMillis: Long = -1L

    /**
     * Raised when the last-time price scheme is the chosen one; it makes resolveCurrentPrice build
     * the price from the last order instead of priceBeanMap.
     */
    private var hasPriceChanged: Boolean = false

    /**
     * Read only by addToCart's silent return for an empty asynchronous add.
     */
    private var isFromEdit: Boolean = false

    // Which price field has focus: each price watcher writes into the other field only while its
    // own field is the one being typed in, so the two never rewrite each other.
    private var newPriceActive = false
    private var saleActive = false
    private fun setNewPriceActive(active: Boolean) { newPriceActive = active }
    private fun setSaleActive(active: Boolean) { saleActive = active }
    /**
     * Both flags start false, so values set by code before either price field has had focus update
     * neither field from the other.
     */
    private fun shouldSkipSaleUpdate() = !newPriceActive
    private fun shouldSkipNewPriceUpdate() = !saleActive

    // Set from the isFromPDA argument when the UI is refreshed.
    private var unitChanged = false
    private fun setUnitChanged(changed: Boolean) { unitChanged = changed }
    private fun isUnitChanged() = unitChanged

    // A price is "needed" from the last order when the chosen price scheme is the last-time price.
    private fun isNeedPrice() = BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()

    // The quantity field starts empty; the defaults below fill it.
    private fun resetNumberText() = numberEdit.setText("")

    private var isLoaded = false

    /**
     * One listener shared by every child of the keyboard view; onKeyboardClick tells the keys
     * apart by their view tag.
     */
    private val keyboardClickListener = View.OnClickListener { view -> onKeyboardClick(view) }

    /**
     * Handed to each OptionUnitAdapter so that per-option quantity edits use the same custom
     * keyboard and bottom total as the single-spec field.
     */
    private val thirdCallBack = object : OptionUnitAdapter.NumberEditCallback {
        override fun onEditTouched(edit: EditText?) {
            bottomBarView.visibility = View.VISIBLE
            val location = IntArray(2)
            edit?.getLocationInWindow(location)
            // Window y coordinate of the touched field's top edge.
            val top = location[1]
            val keyboardHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_192)
            val screenHeight = com.kotlin.base.widgets.keyboard.DisplayUtils.getScreenHeight(requireContext())
            // Scroll up so the edited field stays above the custom keyboard
            if (top + keyboardHeight > screenHeight) {
                // Example: screen 1920 px, keyboard 576 px, field top 1500. Since 1500 + 576 >
                // 1920, it scrolls by 1500 - 1344 + 144 = 300 px, which leaves the field a quarter
                // keyboard height above the keyboard's top.
                scrollView.scrollBy(0, top - (screenHeight - keyboardHeight) + keyboardHeight / 4)
            }
            // Focus is taken 300 ms later, after the scroll; a null edit makes every step a no-op.
            postDelayed(300L) { edit?.requestFocus() }
        }

        override fun onNumberChanged() {
            // Keeps the bottom total and kind count in step with each option's quantity.
            calculateBottomPrice()
        }
    }

    // 总库存的缓存值
    private var cachedTotalStock: Double? = null

    private lateinit var remark: TextView

    private lateinit var single_add_layout : View

    private lateinit var num_arrow_d: ImageView

    private lateinit var new_price_edit: LimitEditText

    // 商品数量
    private lateinit var number_edit: LimitEditText

    /**
     * Set true at the end of a successful startRefreshUIData and false by resetState; refreshCart
     * only triggers an asynchronous add while it is true.
     */
    private var asyncAddCart: Boolean = false

    /**
     * sku的规格内容
     */
    private lateinit var sku_layout3: RecyclerView

    private lateinit var sku_layout1: TagFlowLayout

    private lateinit var attr_name1: TextView

    private lateinit var layoutAssistantNumber: LinearLayout

    private lateinit var tvAssistantNumber: TextView

    private lateinit var price_unit: TextView

    private lateinit var headerText: TextView

    private lateinit var price_unit2: TextView

    private lateinit var sale_edit: LimitEditText

    private lateinit var labelText: TextView

    private lateinit var default_unit: TextView

    private lateinit var price_text: AutoTextView

    private lateinit var hintText: TextView

    private lateinit var tipText: TextView

    private lateinit var footerText: TextView

    private lateinit var goods_image: ImageView

    private lateinit var tite: TextView

    private lateinit var custom_field1: TextView//自填字段1

    private lateinit var custom_field2: TextView//自填字段2

    //单位换算描述
    private lateinit var conversion_text: TextView

    //上次采购信息
    private lateinit var last_info: TextView

    private lateinit var inputText: TextView

    @Volatile
    private var mGoodsBean: GoodsDetailBean? = null

    private lateinit var option_layout1: LinearLayout

    private lateinit var option_layout2: LinearLayout

    private lateinit var multi_layout: LinearLayout

    private lateinit var skuRecyclerView: RecyclerView

    private var selectedIndex = 0

    private lateinit var infoText: TextView

    private lateinit var noteText: TextView

    private lateinit var extraText: TextView

    /**
     * 加入购物车进行中标记，避免连续触发
     */
    @Volatile
    private var addCartTime = false

    /**
     * -1 until initWarehouseId fills it from the arguments or, failing that, from BaseConstant by
     * order type.
     */
    private var warehouseId: Long = -1 //仓库id

    /**  单商品 */
    private lateinit var layout_item_goods_add_cart_singe_spc_bottom: View

    /**  多规格 */
    private lateinit var layout_item_goods_add_cart_mulitspc_bottom: View

    private lateinit var Re_Header : ConstraintLayout

    private lateinit var price_layout: View

    private lateinit var attr_name3: TextView

    private lateinit var intercept_view: View

    private lateinit var sale_price_layout: LinearLayout

    private lateinit var line_pop: View

    private lateinit var store_select: TextView

    private var isEditing = false

    private lateinit var add_btn: ImageButton

    private lateinit var minus_btn: ImageButton

    private lateinit var price_arrow_d2: ImageView

    private lateinit var select_unit: TextView

    private lateinit var mSingleSaveBtn: Button

    private lateinit var head_arrow: ImageView

    private lateinit var mSaveBtnMultSpc: Button

    private lateinit var iamge_remark_history: ImageView

    private var mMaxNumber = 100

    private var isChangePrice = true

    private val mSkuPriceMap = LinkedHashMap<String, PriceBean>()

    private lateinit var new_price_text: TextView

    private lateinit var mRootAddCart: RelativeLayout

    private lateinit var bottomBarView: View

    private lateinit var goodsImage: ImageView

    private lateinit var goodsTitle: TextView

    private lateinit var saleLayout: FrameLayout

    private lateinit var numText: TextView

    private lateinit var inventory: TextView

    private lateinit var priceHintView: TextView

    private lateinit var scrollView: NestedScrollView

    var numberLimit: Int = 100

    var fromList: Boolean = false

    var isAdding: Boolean = false

    var isEdit: Boolean = false

    @Volatile
    var isLoading: Boolean = false

    var selectedPriceName: String? = null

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

    private lateinit var scroll_view: NestedScrollView

    private lateinit var title_text: TextView

    private lateinit var header_view: View

    private lateinit var stock_text: TextView

    private lateinit var content_layout: LinearLayout

    private lateinit var sku_recycler: RecyclerView

    private lateinit var unit_text: TextView

    private lateinit var total_text: TextView

    private lateinit var minus_image: ImageView

    private lateinit var plus_image: ImageView

    private lateinit var confirm_text: TextView

    private lateinit var price_edit: LimitEditText

    private lateinit var remark_edit: LimitEditText

    private lateinit var stock_tip_text: TextView

    private lateinit var divider_view: View

    private lateinit var bottom_view: View

    private lateinit var empty_view: View

    // Picks the price type from the stored setting, falling back to the default one
    private fun resolvePriceTypeId(): Long? {
        var resolved: Long?
        val clientInfo = CartOrderClientInfo()
        clientInfo.cart_client_id = BaseConstant.selectedAlias

        // Order of choice: a traveler client uses the stored tagName as a type id. Any other
        // client with a tagName uses it too, except that the last-time price scheme first raises
        // hasPriceChanged and keeps the current priceTypeId when the goods has no last price. With
        // no tagName, or when parsing gives null, the default type is used. The result is also
        // written to priceTypeId.
        when {
            clientInfo.isTravelerClient() -> {
                resolved = if (BaseConstant.tagName != null) {
                    priceTypeId = BaseConstant.tagName?.toLongOrNull()
                    priceTypeId
                } else {
                    priceTypeId
                }
                if (resolved == null) {
                    priceTypeId = getDefaultPriceTypeId()
                    resolved = priceTypeId
                }
            }
            !BaseConstant.tagName.isNullOrEmpty() -> {
                resolved = if (BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                    hasPriceChanged = true
                    val lastPirce = goodsDetail?.goodsInCart?.lastOrderInfo?.lastPrice
                    if (lastPirce == null) {
                        priceTypeId
                    } else {
                        // With a last price on record, the parsed tagName is returned at once,
                        // skipping the default fallback below even when it parses to null.
                        priceTypeId = BaseConstant.tagName?.trim()?.toLongOrNull()
                        return priceTypeId
                    }
                } else {
                    priceTypeId = BaseConstant.tagName?.toLongOrNull()
                    priceTypeId
                }
                if (resolved == null) {
                    priceTypeId = getDefaultPriceTypeId()
                    resolved = priceTypeId
                }
            }
            else -> {
                // getDefaultPriceTypeId caches its answer, so the second call returns the same
                // value.
                priceTypeId = getDefaultPriceTypeId()
                resolved = getDefaultPriceTypeId()
            }
        }
        return resolved
    }

    private fun updatePriceAndUnitText() {
        val goodsUnitBean = findUnitKey(selectedUnitId)
        // The key is the unit's rank plus the price type, e.g. small_2. An unknown unit appends
        // the text null, which matches no entry, so the price shows 0.
        val priceKey = StringBuilder().append(goodsUnitBean).append('_').append(priceTypeId).toString()
        val priceBean = priceBeanMap[priceKey]
        priceText.text = priceBean?.price ?: "0"
        // The unit label prefers the price entry's unit name, then the name of the goods unit with
        // the selected id, then an empty name.
        defaultUnit.text = "/${priceBean?.unitName ?: (goodsDetail?.goodsUnit?.firstOrNull {

            val skuId = it.unitId

            skuId == selectedUnitId

        }?.unitName.orEmpty())}"
    }

    private fun showNumberInputDialog() {
        // The dialog starts from 0. On confirm, its text becomes the quantity for every listed
        // option: empty or non-numeric text counts as 0, and a null text is passed on as null.
        BatchAddCartDialog.create(
            getContext(),
            "0",
            object : BatchAddCartDialog.BatchCallback {
                override fun onConfirm(dailog: BatchAddCartDialog, text: String?) {
                    dailog.dismiss()
                    applyNumberToSkus(text?.parseDoubleOrZero())
                }

                override fun onCancel(dailog: BatchAddCartDialog) {
                    dailog.dismiss()
                }
            }).show()
    }

    private fun applyNumberToSkus(number: Double?) {
        // Only the multi-option list adapter is handled; any other adapter, or none, leaves
        // everything unchanged.
        val adapter = skuRecyclerView.adapter as? OptionUnitAdapter ?: return
        // The stock check runs before any change, so a number too large for any option is applied
        // to none of them.
        if (SkuStockChecker.hasAnySkuExceeded(number, adapter.list)) {
            showStockShortage(); return
        }
        // Options without an entry get a new one, registered in both the map and the adapter's
        // numbers list; existing entries are updated in place.
        adapter.list.forEach { sku ->
            val existing = adapter.skuNumberMap[sku.skuId]
            if (existing == null) {
                val newOrder = OrderSkuNumber(number, sku.skuId)
                adapter.skuNumberMap[sku.skuId!!] = newOrder
                adapter.numbers.add(newOrder)
            } else {
                existing.number = number
            }
        }
        // A full refresh redraws every row, then the bottom total is recomputed.
        adapter.notifyDataSetChanged(); calculateBottomPrice()
    }

    private fun showPriceSwitchPopup(showPrice: Boolean) {
        // The arrow next to the pressed control flips to the collapsed icon while the popup is
        // open; onPriceListToggled flips it back.
        if (showPrice) {
            selectUnit.setDrawableResources(null, null, R.drawable.smallarrows_gray_packup, null)
        } else {
            minusImageView.setImageResource(R.drawable.smallarrows_gray_packup)
        }
        // The popup is built once per loaded goods, with the priceBeanMap, units and ids of that
        // moment; resetState drops it so the next goods builds a fresh one.
        if (spinnerSelect == null) {
            spinnerSelect = PriceSwitchPopup(
                context!!,
                priceBeanMap,
                goodsDetail?.goodsUnit!!,
                priceTypeId,
                selectedUnitId,
                showPrice,
                object : PriceSwitchPopup.CartSwitchCallback {
                    override fun onPriceListToggled(showPrice: Boolean) {
                        if (showPrice) selectUnit.setDrawableResources(
                            null, null, R.drawable.smallarrows_gray_unfold_, null
                        ) else minusImageView.setImageResource(R.drawable.smallarrows_gray_unfold_)
                    }

                    // Picking a unit's price moves both the price unit and the quantity unit to
                    // it, then shows that price if there is one.
                    override fun onUnitPriceSelected(unit: GoodsUnitBean, price: PriceBean?) {
                        updatePriceUnit(unit, true)
                        price?.let { showPrice(it) }
                        calculateBottomPrice()
                    }

                    override fun onPriceSelected(price: PriceBean) {
                        showPrice(price)
                        calculateBottomPrice()
                        spinnerSelect?.dismiss()
                    }
                }
            ).apply { setAutoLocatePopup(true) }
        }
        // true anchors the popup under the sale price row (opened from the price-type label);
        // false anchors it under the price row (opened from the unit label or its arrow).
        if (showPrice) {
            spinnerSelect?.showPriceSwitch(salePriceLayout, true)
        } else {
            spinnerSelect?.showPriceSwitch(priceLayout, false)
        }
    }

    private fun loadGoodsDetail() {
        // For single-spec goods the quantity field gets focus with its text selected, so the first
        // key press through applyKeyInput replaces the whole value; the keyboard view is shown
        // with it.
        if (goodsDetail?.isMulti == false) {
            numberEdit.requestFocus()
            val text = numberEdit.text.toString()
            if (text.isNotEmpty() && !numberEdit.hasSelection()) {
                numberEdit.setSelection(0, text.length)
            }
            bottomBarView.visibility = View.VISIBLE
        }
        // The system keyboard is kept away from all three fields; input arrives only through
        // onKeyboardClick and applyKeyInput.
        numberEdit.disableSoftInput()
        newPriceEdit.disableSoftInput()
        saleEdit.disableSoftInput()
        // Limits enforced by applyKeyInput: price up to the configured goods money maximum,
        // quantity up to 1,000,000 and discount percentage up to 1000 with two decimals, each with
        // its own decimal count and toast prefix.
        newPriceEdit.setLimit(AmountLimitManager.goodsMoneyMax.toDouble(), AppSettings.priceDecimal, "商品的价格不能超过")
        numberEdit.setLimit(1_000_000.0, AppSettings.quantityDecimal, "商品的订购数量不能超过")
        saleEdit.setLimit(1000.0, 2, "商品的折扣不能超过")
    }

    /**
     * The quantity is converted to base units before comparing, e.g. 2 boxes of 12 is 24 against
     * an available stock of 20, so true. An unparsable stock counts as 0, so any positive quantity
     * exceeds it.
     */
    private fun exceedsInventory(v: String): Boolean = convertNumberByUnit(v) > (inventoryInfo?.availableStock?.toDoubleOrNull() ?: 0.0)

    private fun showRemarkHistory(result: RemarkHistoryBeanList?) {
        // An empty or missing list only shows a toast.
        if(result?.remarks.isNullOrEmpty()){
            ToastUtils.showMessage("暂无历史备注")
            return
        }
        val billHistory = result?.remarks ?: return
        // Each item's id is its index as text, which onItemSelected turns back into a list
        // position.
        val items = ArrayList<SimpleListItem>()
        var defaultS = -1
        billHistory.let {
            it.forEachIndexed { index, s ->
                items.add(
                    SimpleListItem(
                        id = index.toString(),
                        type = 2000,
                        value = s
                    )
                )
                // Preselects the entry whose text hashes the same as the last picked remark;
                // defaultS stays -1 when none matches.
                if (s.toString().hashCode() == (selectedRemark?.hashCode() ?: 0)) {
                    defaultS = index
                }
            }
        }

        val dialog = BaseBottomSelectDialogFragment.newInstance(
            title = "最近使用备注信息",
            dataList = items,
            ledgerId = defaultS.toLong(),
            listSelectCallBack = object : BaseBottomSelectDialogFragment.ItemSelectListener {
                override fun onItemSelected(id: String?, data: String?) {
                    id?.let {
                        // The picked remark is remembered for next time, stored on the request and
                        // shown in the remark field.
                        selectedRemark = billHistory[it.toInt()]
                        goodsInCart.remark = billHistory[it.toInt()]
                        remark.text = goodsInCart.remark ?: ""
                    }
                }
            }
        )
        dialog.show(childFragmentManager, "BaseBottomSelectDialogFragment")
    }

    /**
     * 检查是否超出总库存
     */
    private fun isOverStock(value: String): Boolean {
        val totalStock = getSumStockNumber() // 总库存
        val convertedValue = convertNumberByUnit(value) // 转换后的输入值

        // Compared against the total stock (sumStock), not the available stock, after converting
        // to base units; e.g. 3 packs of 6 is 18, which is over a total of 15.
        return convertedValue > totalStock
    }



    /**
     * 遍历所有 SkuBean 的库存，累加到 stepNumber
     */
    private fun getTotalStock(): Double {
        // 如果已经算过就直接返回
        cachedTotalStock?.let { return it }
        cachedTotalStock = 0.0

        goodsDetail?.skus?.forEach { skuBean ->
            skuBean.inventoryInfoList?.forEach { info ->
                if (info.stock != null) {
                    stepNumber = stepNumber!! + info.stock!!
                }
            }
        }

        return cachedTotalStock!!
    }


    private fun showRemarkDialog() {
        // Despite its name, this opens the unit switch popup below the single-spec quantity row,
        // first flipping the unit arrow to the collapsed icon.
        addImageView.setImageResource(R.drawable.smallarrows_gray_packup)

        // Built once per loaded goods; later openings only pass the current quantity unit and
        // price unit to the existing popup.
        if (priceSpinner == null) {
            priceSpinner = UnitSwitchPopup(
                context = context!!,
                unitList = goodsDetail?.goodsUnit!!,
                unitId = getCurrentUnitId(),
                defaultUnitId = selectedUnitId,
                mCartSwitchClientCallBack = object : UnitSwitchPopup.UnitSwitchCallback {
                    override fun onUnitSelected(unit: GoodsUnitBean) {
                        // 切换单位时：更新 UI & 清空输入
                        // The goods' own price for the unit (of the page's price type), where it has one, goes with it.
                        val ownPrice = priceBeanMap["${findUnitKey(unit.unitId)}_$priceTypeId"]
                        // Passing false when the unit has no price of the current type changes
                        // only the quantity unit. selectedUnitId and the shown price stay on the
                        // old unit, and convertPrice then scales that price to the new unit.
                        updatePriceUnit(unit, ownPrice != null)
                        ownPrice?.let { showPrice(it) }

                        calculateBottomPrice()

                    }

                    override fun onDismiss() {
                        addImageView.setImageResource(R.drawable.smallarrows_gray_unfold_)
                    }
                }
            )
            priceSpinner?.setOutSideDismiss(true)
        } else {
            priceSpinner?.updateUnits(getCurrentUnitId(), selectedUnitId)  // 支持传两个ID
        }
        priceSpinner?.showPopupWindow(singleAddLayout)
    }


    private fun getDiscountRate(): Double {
        // Percentage of the typed price against the list price of the current unit rank and price
        // type; e.g. typed 40 against a list price of 50 gives 80.0. A missing entry or a zero
        // list price gives 0.
        val unitKey = findUnitKey(selectedUnitId)
        val priceKey = "${unitKey}_${priceTypeId}"
        val priceBean = priceBeanMap[priceKey] ?: return 0.0
        // 当前输入的价格
        val inputPrice = parseDoubleOrZero(newPriceEdit.text.toString())
        val costPrice = parseDoubleOrZero(priceBean.price)
        if (costPrice == 0.0) return 0.0
        return (inputPrice / costPrice) * 100
    }

    /**
     * 根据当前选中的单位，转换价格
     */
    private fun convertPrice(rawPrice: Double): Double {
        // For the same unit, the typed price is used as is. Otherwise a price typed for a middle
        // unit is first divided by that unit's conversion to a per-base-unit price, then
        // multiplied by the quantity unit's conversion (1 when unknown). Example: 12 per pack of
        // 6, with quantity counted in boxes of 24, gives 12 / 6 * 24 = 48. A price typed for a
        // small unit is multiplied without the division.
        return if (selectedUnitId == getCurrentUnitId()) {
            rawPrice
        } else {
            // 选中单位的 key 含 "middle" 时，先除以该单位的换算率
            val key = buildUnitKey(selectedUnitId)
            val mediumConversion = key?.let {
                if ("middle" in it) {
                    unitMap[it]?.conversionNumber?.let { ratio -> rawPrice / ratio.toDouble() }
                } else null
            } ?: rawPrice

            // 再按 getCurrentUnitId() 对应单位的换算率换算
            val mainConversion = unitMap[buildUnitKey(getCurrentUnitId())]?.conversionNumber?.toDouble() ?: 1.0
            mediumConversion * mainConversion
        }
    }

    private fun startRefreshUIData():Boolean {
        // The block runs at once, and only when the lazy fragment is ready and a goods bean is
        // loaded. The return value below reflects what the block set, or the previous asyncAddCart
        // when it did not run.
        runWhenLoaded{
            if (isAdded && goodsDetail != null) {
                // Order matters: bindGoodsDetail fills unitMap and selectedUnitId through
                // buildUnitDescription, and both the price refresh and the stock checks further
                // down depend on them.
                loadPriceType()
                // The isFromPDA argument feeds isUnitChanged, which leaves the default quantity
                // empty in scan-order sales.
                setUnitChanged(arguments?.getBoolean("isFromPDA", false) ?: false)
                priceChanged = true
                bindGoodsDetail()
                // updateStockViewOf() stands nowhere; the lines below set the stock view themselves
                //库存
                val inventoryInfo = if (lastTimeMillis == -1L)
                    // With lastTimeMillis at -1 the default warehouse entry is used, otherwise the
                    // entry of that warehouse. No match leaves inventoryInfo null, which the stock
                    // checks read as 0.
                    goodsDetail?.goodsInventoryInfoList?.firstOrNull { it.isDefault == 1L }
                else
                    goodsDetail?.goodsInventoryInfoList?.firstOrNull { it.warehouseId == lastTimeMillis }
                this.inventoryInfo = inventoryInfo
                inventory.text = inventoryInfo?.unitNums
                val unitsStr = inventoryInfo?.unitNums

                // The normal colour is used only when stock is non-zero and its unit text does not
                // start with a minus sign; zero or negative stock turns both the stock text and
                // the quantity red.
                if (!SkuStockChecker.isZeroStock(inventoryInfo?.availableStock)) {
                    if (unitsStr?.startsWith("-") != true) {
                        val colorUnit: Int = BaseApplication.appComponent.getResources().getColor(R.color.theme_color_text_level_1_19)
                        inventory.setTextColor(colorUnit)
                        numberEdit.setTextColor(colorUnit)
                    } else {
                        val colorUnit = BaseApplication.appComponent
                            .getResources().getColor(R.color.theme_color_text_FFF40000)
                        inventory.setTextColor(colorUnit)
                        numberEdit.setTextColor(colorUnit)
                    }

                } else {
                    val colorUnit = BaseApplication.appComponent.getResources().getColor(R.color.theme_color_text_FFF40000)
                    inventory.setTextColor(colorUnit)
                    numberEdit.setTextColor(colorUnit)
                }
                // A quantity above the total stock then turns the quantity red, whatever the
                // branch above chose.
                if (isOverStock(numberEdit.text.toString())) {
                    context?.resources?.getColor(R.color.theme_color_text_FFF40000)?.let {
                        numberEdit.setTextColor(it)
                    }
                }
                // The available-stock row is shown only when the inventory display setting is on.
                // Its colour rules match the ones above but test the available stock text, and the
                // quantity is then checked against available rather than total stock.
                val isInventoryVisible = InventorySettingManager.isInventoryDisplayEnabled()
                availableInventoryLayout.setVisibleOrGone(InventorySettingManager.isInventoryDisplayEnabled())
                if (isInventoryVisible) {
                    //可用库存
                    availableInventory.text = inventoryInfo?.availableStockStr
                    if (!SkuStockChecker.isZeroStock(inventoryInfo?.availableStock)) {
                        if (inventoryInfo?.availableStock?.startsWith("-") != true) {
                            val colorInvertory: Int = BaseApplication.appComponent.getResources().getColor(R.color.theme_color_text_level_1_19)
                            availableInventory.setTextColor(colorInvertory)
                            numberEdit.setTextColor(colorInvertory)

                        } else {
                            val colorInvertory = BaseApplication.appComponent
                                .getResources().getColor(R.color.theme_color_text_FFF40000)
                            availableInventory.setTextColor(colorInvertory)
                            numberEdit.setTextColor(colorInvertory)

                        }
                    } else {
                        val colorUnit = BaseApplication.appComponent.getResources().getColor(R.color.theme_color_text_FFF40000)
                        availableInventory.setTextColor(colorUnit)
                        numberEdit.setTextColor(colorUnit)

                    }

                    if (exceedsInventory(numberEdit.text.toString())) {
                        context?.resources?.getColor(R.color.theme_color_text_FFF40000)?.let {
                            numberEdit.setTextColor(it)
                        }
                    }
                }
                //门店选择
                storeSelect.text = inventoryInfo?.name
                // 输入框默认值
                if (!BaseConstant.initialized) {
                    resetNumberText()
                }
                // A goods with no stored cart quantity, or one whose goods changed, gets a
                // default. In sales with scan ordering, a plain entry (no PDA, no barcode) uses
                // the minimum order amount, 0 or 1 by setting, while a scanned one starts empty.
                // Other orders always take the setting-based default. Otherwise the cart quantity
                // is shown.
                if (goodsDetail?.goodsInCart?.number == null || changed) {

                    if (OrderType.sales.key == BaseConstant.orderType && SettingManager.isScanOrderEnabled()) {
                        if (!isUnitChanged() && barcode.isNullOrEmpty()) {
                            if (AppSettings.isInitOrderNum) {
                                numberEdit.setText(goodsDetail?.minOrderAmount)
                            } else {
                                if (AppSettings.isZeroOrderNum) {
                                    numberEdit.setText("0")
                                } else {
                                    numberEdit.setText("1")
                                }
                            }
                        } else {
                            numberEdit.setText("")
                        }
                    } else {
                        if (AppSettings.isInitOrderNum) {
                            numberEdit.setText(goodsDetail?.minOrderAmount)
                        } else {
                            if (AppSettings.isZeroOrderNum) {
                                numberEdit.setText("0")
                            } else {
                                numberEdit.setText("1")
                            }
                        }
                    }
                } else {
                    numberEdit.setPlainDoubleText(goodsDetail?.goodsInCart?.number)
                }
                // Runs once per loaded goods, after bindGoodsDetail has filled unitMap, which the
                // price lookups need.
                if (needsPriceRefresh) {
                    needsPriceRefresh = false
                    refreshPriceViews()
                }
                //卖点
                if (!goodsDetail?.remark.isNullOrEmpty()) {
                    // The first three characters, the label before the sale point text, are drawn
                    // in gray.
                    salePoint.text = "卖点：${goodsDetail?.remark}".colorize(Color.parseColor("#999999"), 0, 3)
                    salePoint.setVisibleOrGone(true)
                    divider.setVisibleOrGone(true)
                }
                //商品备注
                val remark = goodsDetail?.goodsInCart?.remark
                // The cart's remark is shown and copied into the request, so saving without
                // editing keeps it.
                if (remark != null) {
                    this.remark.setText(remark)
                    goodsInCart.remark = remark
                }
                // A non-zero option level count switches to the multi-option layout.
                if (itemCount != 0) {
                    //多商品
                    initRecyclerView()
                } else {
                    singleAddLayout.setVisibleOrGone(true)
                    multiLayout.setVisibleOrGone(false)

                }
                // Focus, input limits and keyboard handling come last, once the field values are
                // set.
                loadGoodsDetail()
                asyncAddCart = true
            } else {
                asyncAddCart = false
            }
        }
       // refreshCart relies on asyncAddCart, so a skipped block leaves the value from the last run
       // or from resetState.
       return asyncAddCart
    }

    private fun calculateBottomPrice() {
        // One event carries the totals to updateAddCartInfoView, which picks the single or multi
        // bottom bar from isMulti.
        val isMulti = goodsDetail?.isMulti == true
        val addCartEvent = AddCartEvent(isMulti)
        val number = Ref.DoubleRef()
        // Empty or non-numeric input counts as 0. The multi path sets it inside the block to the
        // specs' counted total.
        number.element = numberEdit.text.toString().parseDoubleOrZero()
        if (isMulti) {
            // Multi-option goods wait, up to about a second, for the option list adapter, then use
            // the sum of all option quantities and the count of non-zero options. For example,
            // quantities 2, 0 and 3 at a price of 10 in the same unit give a total of 5, an amount
            // of 50.0 and 2 kinds.
            launch {
                waitListViewInfateFinshed {
                    number.element = getStockText().parseDoubleOrZero()
                    addCartEvent.goodsAmount = calcTotalPrice(number.element)
                    addCartEvent.goodsKind = buildOrderSkuNumbers().size.toString()
                    updateAddCartInfoView(addCartEvent)
                }
            }
        } else {
            // Single-spec example: quantity 3 at a typed price of 12.5 in the same unit gives
            // 37.5.
            addCartEvent.goodsAmount = calcTotalPrice(number.element)
            updateAddCartInfoView(addCartEvent)
        }
    }

    private fun initSkuTags() {
        // Nothing is bound when there are no first-level options.
        if (skuProperties.isNotEmpty()) {
            val skuProperty: SkuProperty = skuProperties[0]
            skuProperty.attrName?.let { attrName1.setText(it) }
            skuAdapter = SkuPropertyFlowAdapter(skuProperties)
            skuLayout1.setAdapter(skuAdapter)
            // A tap selects only the tapped tag, rebuilds the second level for it and reloads the
            // option list for that first option and the second option bindSecondOption just
            // picked; returning true consumes the click.
            skuLayout1.setOnTagClickListener { view, i, layout ->
                for (index in skuProperties.indices) {
                    skuProperties[index].select = i == index
                }
                val skuProperty1: SkuProperty = skuProperties[i]
                skuProperty1.optionId?.toLong()?.let { optionId ->
                    bindSecondOption(optionId)
                    refreshSkuOptions(optionId, goodsId)
                }
                skuAdapter?.notifyDataChanged()
                true
            }
        }
    }

    private fun addSkuToMap(key0: String, bean: SkuBean) {
        // Offline options never reach skuMap.
        if (bean.isOptionOffLine()) return
        val select: SkuInventory?
        val inventories = bean.inventoryInfoList
        if (!inventories.isNullOrEmpty()) {
            // Same warehouse rule as the page: the entry for lastTimeMillis, else the default one.
            // Its unit, stock and available stock are copied onto the sku for the option list.
            select = if (lastTimeMillis != -1L) {
                inventories.firstOrNull { it.warehouseId == lastTimeMillis }
            } else {
                inventories.firstOrNull { it.isDefault == 1L }
            }
            select?.let {
                bean.unitNum = it.unitName
                bean.stock = it.stock
                bean.availableStock = it.availableStock
                bean.availableStockStr = it.availableStockStr
            }
        }
        // A sku already in its group is not added twice.
        if (skuMap[key0] == null) {
            skuMap[key0] = arrayListOf(bean)
        } else {
            val list = skuMap[key0]
            if (list != null && !list.contains(bean)) {
                skuMap[key0]?.add(bean)
            }
        }
    }


    private fun calculateSalePrice(): Double {
        val findUnitKey = findUnitKey(selectedUnitId)
        val priceInfo: PriceBean = priceBeanMap[findUnitKey + "_" + priceTypeId]
            ?: return 0.0
        // Inverse of getDiscountRate: a list price of 50 with discount 80 gives 50 * 0.8 = 40.0; a
        // missing price entry gives 0.
        val saleRate: Double = parseDoubleOrZero(saleEdit.text.toString()) / 100
        return parseDoubleOrZero(priceInfo.price) * saleRate
    }

    private fun showStockShortage() {
        // The warehouse name, when known, is appended in brackets.
        val name = if (inventoryInfo?.name != null) "[${inventoryInfo?.name}]" else ""
        showFragmentToast("该商品库存不足$name")
    }

    private fun checkStock(): Boolean {
        // Multi-option goods are checked per option against the OptionUnitAdapter map. Any other
        // adapter passes the check.
        if (goodsDetail?.isMulti == true) {
            val list = skuRecyclerView.adapter
            if (list is OptionUnitAdapter && SkuStockChecker.hasMapSkuExceeded(list.skuNumberMap, list.list)) {
                showStockShortage()
                return false
            }
            return true
        }
        // Single-spec goods: the quantity converted to base units is compared with the available
        // stock, and a failure shows the shortage toast.
        if (SkuStockChecker.exceedsStock(convertNumberByUnit(numberEdit.text.toString()), getAvailableStockNumber())) {
            showStockShortage()
            return false
        }
        return true
    }

    private fun updateAssistantNumber() {
        // Hidden for multi-option goods. Otherwise the quantity is formatted across all units by
        // CartUnitConverter, and an empty text hides the row.
        if (goodsDetail?.getIsMultiArr() == true) {
            assistantNumberLayout.visibility = View.GONE
        } else {
            val text = CartUnitConverter.formatCartUnits(
                getCurrentUnitId() ?: 0L,
                numberEdit.text.toString().formatAmount(),
                goodsDetail?.goodsUnit ?: arrayListOf()
            )
            if (text.isNullOrEmpty()) {
                assistantNumberLayout.visibility = View.GONE
            } else {
                assistantNumberLayout.visibility = View.VISIBLE
                assistantNumber.setText(text)
            }
        }
    }

    /** 已填写的批号数量未超出各自库存时返回 true */
    private fun isOptionValid(): Boolean {
        val adapter = skuRecyclerView.adapter
        if (adapter is OptionUnitAdapter && SkuStockChecker.hasMapSkuExceeded(adapter.skuNumberMap, adapter.list)) {
            return false
        }
        return true
    }

    private fun resetState() {
        // Clears everything tied to the previous goods before a new detail is applied. The lazily
        // built popups and adapters are dropped so they are rebuilt from the new data, and
        // firstLoad and needsPriceRefresh are raised again. Views keep their text until
        // startRefreshUIData rewrites them.
        changed = false
        isChecked = false
        addInProgress = false
        goodsInCart = GoodsInCartBean()
        goodsDetail = null
        priceTypeListInfo = null
        hasPriceChanged = false
        priceBeanMap.clear()
        unitMap.clear()
        selectedUnitId = null
        unitId = null
        defaultPriceTypeId = null
        priceTypeId = null
        itemCount = 0
        propertyMap.clear()
        skuProperties.clear()
        skuMap.clear()
        orderSkuNumbers.clear()
        spinnerSelect = null
        priceSpinner = null
        skuAdapter = null
        firstId = null
        goodsId = null
        firstLoad = true
        needsPriceRefresh = true
        currentPriceType = null
        asyncAddCart = false
    }

    private fun showPrice(priceInfo: PriceBean) {
        // Fails early when the price view is not bound yet
        newPriceEdit
        // The chosen entry's type becomes the page's price type. The discount is then recomputed
        // against the list price for the new type, and the label shows at most three characters of
        // the type name.
        priceTypeId = priceInfo.priceTypeId
        newPriceEdit.setStringText(priceInfo.price, AppSettings.priceDecimal)
        priceText.setText(priceInfo.price)
        saleEdit.setDecimalPrice(getDiscountRate().toString(), AppSettings.priceDecimal)
        setSelectUnitText(priceInfo.priceType)
    }

    private fun findInventory(warehouseId: Long?): InventoryInfo? {
        // A null warehouse id selects the default entry; no inventory list gives null.
        val inventories = goodsDetail?.goodsInventoryInfoList ?: return null
        return if (warehouseId == null) {
            inventories.firstOrNull { it.isDefault == 1L }
        } else {
            inventories.firstOrNull { it.warehouseId == warehouseId }
        }
    }

    private fun buildOrderSkuNumbers(): List<OrderSkuNumber> {
        // Multi-option goods send only options with a non-zero quantity, so an all-zero list comes
        // back empty. Single-spec goods always send one entry with the first sku's id and the
        // typed quantity, even when that is 0.
        val skuNumbers = arrayListOf<OrderSkuNumber>()
        if (itemCount != 0 && skuRecyclerView.adapter is OptionUnitAdapter) {
            val list = skuRecyclerView.adapter as OptionUnitAdapter
            skuNumbers.addAll(list.skuNumberMap.values.filter { parseDoubleOrZero(it.number.toString()) != 0.0 })
        } else {
            val orderSkuNumber = OrderSkuNumber()
            val goodsDetail = goodsDetail
            if (goodsDetail != null && goodsDetail.skus?.isNotEmpty() == true) {
                orderSkuNumber.skuId = goodsDetail.skus?.get(0)?.skuId
            }
            orderSkuNumber.number = parseDoubleOrZero(numberEdit.text.toString())
            skuNumbers.add(orderSkuNumber)
        }
        return skuNumbers
    }

    private fun updatePriceUnit(unit: GoodsUnitBean, needChangePriceUnit: Boolean) {
        // Fails early when the unit view is not bound yet
        priceUnit
        // true moves both the price unit and the quantity unit; false moves only the quantity
        // unit, leaving selectedUnitId and its price labels alone.
        if (needChangePriceUnit) {
            selectedUnitId = unit.unitId
            unitId = unit.unitId
        } else {
            unitId = unit.unitId
        }
        priceUnit.text = unit.unitName
        if (needChangePriceUnit) {
            defaultUnit.text = "/${unit.unitName}"
            priceUnit2.text = unit.unitName
        }
        // The option list rows are told the new unit's conversion ratio and unit id, then redrawn.
        if (itemCount != 0 && skuRecyclerView.adapter is OptionUnitAdapter) {
            unit.conversionNumber?.let {
                (skuRecyclerView.adapter as OptionUnitAdapter).ratio = it.toDouble()
                (skuRecyclerView.adapter as OptionUnitAdapter).assistantId = getCurrentUnitId() ?: -1L
                (skuRecyclerView.adapter as OptionUnitAdapter).notifyDataSetChanged()
            }
        }
        updateAssistantNumber()
    }

    /**
     * 转换上次采购的价格 单位--整数单位，如：件、箱等
     * @param lastPrice 上次采购的价格
     * @param lastUnit 上次采购的单位
     * @param units 商品单位
     */
    private fun convertPrice(
        lastPrice: Double?,
        lastUnit: Long?,
        units: ArrayList<GoodsUnitBean>?
    ): Double? {
        // Returns null when there are no units, the last unit is not among them, the price is null
        // or the unit has no conversion.
        return if (units.isNullOrEmpty()) {
            null
        } else {
            // 商品规格单位或小单位
            for (i in units.indices) {
                //若规格中含有上次采购的单位，则进行计算
                val goodsUnitBean = units[i]
                // The last price is brought to the base unit, rounded to the configured price
                // decimals; e.g. 48 for a box of 24 gives 2.0.
                if (goodsUnitBean.unitId == lastUnit && lastPrice != null) {
                    if (goodsUnitBean.conversionNumber != null) {
                        return (lastPrice.div(goodsUnitBean.conversionNumber!!)).roundDouble(AppSettings.priceDecimal)
                    }
                }
            }
            null
        }
    }

    /**
     * 按规格id获取sku集合
     */
    private fun getSkuList(firstId: Long, secondId: Long?): ArrayList<SkuBean>? {
        // For example, first 5 and second 12 read key 5_12; without a second id the key is just 5.
        var skuKey = "$firstId"
        if (null != secondId) {
            skuKey += "_${secondId}"
        }
        return skuMap[skuKey]
    }

    /**
     * 绑定商品信息
     */
    private fun bindGoodsDetail() {
        //商品默认图片
        goodsImage.loadImageWithOptions(
            findDefaultResourcePath(),
            DefaultImages.goodsPictureRes,
            true,
            out = DimenConstants.largeSize
        )
        //商品名称
        goodsTitle.text = goodsDetail?.goodsName.toString()
        //商品编号 自编号
        if (AppSettings.configChanged) {
            // The item number is shown only when the setting is on and the goods has one; with the
            // setting off the line is hidden.
            goodsDetail?.let {
                val customNumberLast = it.customNumber
                if (!customNumberLast.isNullOrEmpty()) {
                    customNumber.setVisibleOrGone(true)
                    customNumber.text = "货号：" + customNumberLast
                }
            }
        } else {
            customNumber.setVisibleOrGone(false)
        }
        //设置自填字段
        val customFields =
            goodsDetail?.customFields?.filter { it.display == HttpBusinessConstant.DISPLAY_ENABLE }
        // Only enabled custom fields count, and only the first two that have a value are shown, as
        // name and value.
        if (!customFields.isNullOrEmpty()) {
            if (!customFields[0].value.isNullOrEmpty()) {
                customField1.setVisibleOrGone(true)
                customField1.text = customFields[0].fieldName + "：" + customFields[0].value
            }
            if (customFields.size > 1) {
                if (!customFields[1].value.isNullOrEmpty()) {
                    customField2.setVisibleOrGone(true)
                    customField2.text = customFields[1].fieldName + "：" + customFields[1].value
                }
            }

        }

        //商品单位换算 多个单位
        buildUnitDescription()?.let {
            // buildUnitDescription also fills unitMap and the default selectedUnitId as a side
            // effect, so this call must come before any price lookup. It returns null for
            // single-unit goods, which keeps the conversion line hidden.
            conversionText.setVisibleOrGone(true)
            conversionText.text = it
        }

        //商品上次采购是否显示
        goodsDetail?.goodsInCart?.lastOrderInfo?.let {
            // With last order info, the date is reformatted and shown with quantity and unit, plus
            // the last price per last unit (0 when empty); without it, both lines are hidden.
            lastInfo.visibility = View.VISIBLE
            //更改 日期格式
            val convertFormat =
                DateUtils.convertDatePattern(it.lastOrderDate.orEmpty(), "yyyy-MM-dd", "yyyy年MM月dd日")
            val lastGoods =
                "上次：${convertFormat}，${it.number.formatDouble()}${it.lastUnitName}"
            lastInfo.text = lastGoods
            var lastPrice = it.lastPrice.doubleToPlainString()
            if (lastPrice.isNullOrEmpty()) {
                lastPrice = "0"
            }
            //上次采购的商品转换单价 元/箱
            priceUnit3.text = "${lastPrice}元/${it.lastUnitName}"
            lastInfo.visibility = View.VISIBLE
            priceUnit3.visibility = View.VISIBLE
        } ?: kotlin.run {
            lastInfo.visibility = View.GONE
            priceUnit3.visibility = View.GONE
        }
    }

    /**
     * 根据单位id拼接sku key
     */
    private fun findSkuKey(unitId: Long?): String = "${findUnitKey(unitId)}_$unitId"

    /**
     * 键盘所有按钮增加监听
     */
    private fun bindKeyboardListeners() {
        //所有子view 监听事件
        for (index in 0 until (bottomBarView as ViewGroup).childCount) {
            (bottomBarView as ViewGroup).getChildAt(index).setOnClickListener(keyboardClickListener)
        }
    }

    /**
     * 等到ListView初始化完毕
     */
    private suspend fun waitListViewInfateFinshed(block: () -> Unit) {
        // With the adapter already set, the block runs at once. Otherwise it polls every 50 ms for
        // at most 20 tries on the IO dispatcher, then runs the block on the fragment's own context
        // whether or not an adapter appeared.
        if (skuRecyclerView.adapter != null) {
            block()
        } else {
            //SupervisorJob() 当前任务一个异常，不影响其他任务
            withContext(SupervisorJob() + Dispatchers.IO) {
                for (i in 1..20) {
                    if (skuRecyclerView.adapter != null) {
                        break
                    }
                    delay(50)
                }
                //需求主线程刷新
                withContext(this@AddCartNewFragment.coroutineContext) {
                    block()
                }
            }
        }
    }



    /**
     * 获取商品的单位组合描述
     */
    private fun buildUnitDescription(): String? {
        //只有一个单位的时候,直接获取该单位
        val sb = StringBuffer()

        // A single-unit goods registers its only unit as small, makes it the selected unit and
        // returns null.
        if (mGoodsBean?.let { it.goodsUnit?.size } == 1) {
            selectedUnitId = mGoodsBean?.goodsUnit!![0].unitId
            unitMap["small_${selectedUnitId}"] = mGoodsBean?.goodsUnit!![0]

            return null
        }

        mGoodsBean?.let { it.goodsUnit }
            ?.let { units ->
                //从最后一个单位开始向前拼接
                for (index in units.size - 1 downTo 0) {
                    // Units are walked from the last (largest) to the first. Example with units
                    // piece (1), pack (6) and box (24): index 2 gives 1box=, index 1 gives 24 / 6
                    // = 4 formatted to the quantity decimals plus pack=, and index 0 appends the
                    // last unit's conversion 24 with piece, so the text reads 1box=4pack=24piece.
                    val goodsUnitBean = units[index]
                    if (index + 1 == this.goodsDetail?.goodsUnit?.size) {
                        sb.append("1").append(goodsUnitBean.unitName).append("=")
                    } else {
                        when (index) {
                            0 -> {
                                sb.append(
                                    this.goodsDetail?.goodsUnit!![this.goodsDetail?.goodsUnit!!.size - 1]
                                        .conversionNumber.doubleToPlainString()
                                ).append(goodsUnitBean.unitName)
                            }
                            else -> sb.append(
                                (this.goodsDetail?.goodsUnit!![index + 1].conversionNumber!! / goodsUnitBean.conversionNumber!!).toString()
                                    .formatDecimal(AppSettings.quantityDecimal)
                                    .stringToPlainString()
                            ).append(goodsUnitBean.unitName).append("=")

                        }
                    }

                    // The unit flagged as default becomes the selected unit.
                    if (goodsUnitBean.isDefault == BooleanStringType.TRUE.number) {
                        selectedUnitId = goodsUnitBean.unitId
                    }

                    // The rank word comes from the position: 0 small, 1 middle, 2 big, matching
                    // the keys indexPricesByUnit writes.
                    var ll = when (index) {
                        1 -> "middle"
                        2 -> "big"
                        else -> "small"
                    }
                    unitMap["${ll}_${goodsUnitBean.unitId}"] = goodsUnitBean
                }
            }

        return sb.toString()
    }

    // The unit's whole key in unitMap, e.g. "middle_<unitId>"; null when no unit has that id.
    private fun buildUnitKey(unitId: Long?): String? = unitMap.keys.firstOrNull { unitMap[it]?.unitId == unitId }

    private fun findUnitKey(unitId: Long?): String? {
        // Returns the rank part of the matching unitMap key, e.g. middle for middle_9, or null
        // when no unit has that id.
        unitMap.forEach {
            if (it.value.unitId == unitId) {
                return it.key.split("_")[0]
            }
        }
        return null
    }

    private fun runWhenLoaded(block: () -> Unit) {
        // Skips the block until the lazy fragment is ready and a goods bean exists.
        if (isLazyReady() && mGoodsBean != null) {
            block()
        }
    }

    private fun bindGoodsInCart(goodsDetail: GoodsDetailBean, result: GoodsInCartBean) {
        // Only skus on sale count. A cart entry for any other sku shows one toast and is dropped,
        // and the cart quantity becomes the sum of the remaining entries; e.g. entries of 2 and 3
        // on sale plus 4 off sale give 5.
        val skuIdList =
            goodsDetail.skus?.filter { it.isSkuOnSale() == true }?.map { it.skuId }?.toMutableList()
                ?: mutableListOf()

        result.numbers?.let { numbers ->
            //购物车中有已不在售的规格时提示用户
            numbers.map { it.skuId }.firstOrNull { it !in skuIdList }?.let {
                showFragmentToast("商品规格发生了变化,请重新提交")
            }
        }
        result.numbers = result.numbers?.filter { it.skuId in skuIdList }
        result.number = result.numbers?.sumByDouble {
            parseDoubleOrZero(it.number.toString())
        }
        // The kept entries are appended to orderSkuNumbers, which refreshSkuOptions hands to the
        // option list as its starting quantities.
        orderSkuNumbers.addAll(result.numbers?.filter { it.skuId in skuIdList } ?: ArrayList())

    }

    private fun findDefaultResourcePath(): String? {
        var path: String? = null
        // If several resources are flagged as default, the last one wins; none gives null.
        this.mGoodsBean?.resources?.forEach { goodsPathData ->
            if (goodsPathData.isDefault == BooleanStringType.TRUE.number) {
                path = goodsPathData.path
            }
        }
        return path
    }

    private fun handleGoodsChange(result: GoodsInCartBean): Boolean {
        this.mGoodsBean?.let {
            // Works on a deep copy of the goods bean, so itemId and buy info are written to the
            // copy, while the cart bean passed in is changed by bindGoodsInCart itself.
            val detailBean = it.copyDeep()
            detailBean?.run {
                itemId = result.itemId
                buyInfo?.unit = result.unit
                buyInfo?.price = result.price
                // When the cart's goods changed, the unit-change dialog is shown and binding waits
                // for its confirm; true is returned, which the caller stores in changed.
                if (!isCartInGoodsNoChange!!) {
                    showUnitChangeDialog { bindGoodsInCart(this, result) }
                    return !isCartInGoodsNoChange!!
                }
                bindGoodsInCart(this, result)
            }
        }
        // Also false when there is no goods bean.
        return false
    }

    /**
     * 显示多规格布局并初始化规格选项
     */
    private fun initRecyclerView() {
        this.singleAddLayout.setVisibleOrGone(isVisible = false)
        this.multiLayout.setVisibleOrGone(isVisible = true)
        // One level hides both option rows and lists the skus directly; two levels show only the
        // first row; three show both and bind the second level for the first option.
        when (this.itemCount) {
            1 -> {
                this.optionLayout1.setVisibleOrGone(isVisible = false)
                this.optionLayout2.setVisibleOrGone(isVisible = false)
            }

            2 -> {
                this.optionLayout2.setVisibleOrGone(isVisible = false)
                initSkuTags()
            }

            else -> {
                initSkuTags()
                val optionId = skuProperties[0].optionId
                bindSecondOption(optionId!!)
            }
        }

        // The initial list uses the first first-level option (0 when there is none) and the first
        // selectable second option under it.
        var optionId: Long? = null
        var optionId1 = 0L
        if (skuProperties.isNotEmpty()) {
            optionId1 = skuProperties[0].optionId!!
        }
        val iterable = propertyMap[optionId1.toString()]
        if (iterable != null) {
            val property = iterable.firstOrNull { it.canSelect }
            optionId = property?.optionId
        }

        refreshSkuOptions(optionId1, optionId)
    }

    private fun buildOptionData() {
        // Counts, per option id, how many offline skus carry it.
        val oddOptionMap: MutableMap<Long?, Int> = HashMap()
        mGoodsBean?.skus?.forEach {
            // Skus are grouped by every option except the last, which the list rows show.
            if (it.skuProperties?.size == 1) {
                addSkuToMap("0", it)
            } else if (it.skuProperties?.size == 2) {
                addSkuToMap(it.skuProperties!![0].optionId.toString(), it)
            } else if (it.skuProperties?.size == 3) {
                addSkuToMap("${it.skuProperties!![0].optionId}_${it.skuProperties!![1].optionId}", it)
            }

            it.skuProperties?.forEachIndexed { index, skuProperty ->
                if (it.isOptionOffLine()) {
                    val count = oddOptionMap[skuProperty.optionId]?.plus(1) ?: 1
                    oddOptionMap[skuProperty.optionId!!] = count
                }

                // Overwritten for every property, so it ends as the property count of the last sku
                // scanned.
                itemCount = index + 1
                //如果属性的索引为0 则添加到skuProperties数组里
                if (index == 0 && it.skuProperties!!.size > 1) {
                    if (!skuProperties.contains(skuProperty)) {
                        skuProperties.add(skuProperty)
                    }
                }
                //如果属性的索引为1  则添加到skuPropertyMap集合里
                else if (index == 1) {
                    val key = it.skuProperties!![index - 1].optionId.toString()
                    if (propertyMap[key] == null) {
                        propertyMap[key] = arrayListOf(skuProperty)
                    } else {
                        val propertyList = propertyMap[key]
                        if (propertyList?.contains(skuProperty) == false) {
                            propertyMap[key]?.add(skuProperty)
                        }
                    }
                }
            }
        }


        // Drops first-level options whose offline count equals the number of skus per first
        // option; e.g. 12 skus over 3 first options gives 4, so an option with 4 offline skus is
        // removed.
        if (skuProperties.size != 0) {
            val needRemoveOptionMap: MutableMap<Long?, Int> = LinkedHashMap()
            for ((key, value) in oddOptionMap) {
                if (value == (goodsDetail?.skus?.size
                        ?: 0) / skuProperties.size
                ) {
                    needRemoveOptionMap[key] = value
                }
            }
            for ((key) in needRemoveOptionMap) {
                val propertyList = skuProperties.filter {
                    it.optionId != null && it.optionId == key
                }
                skuProperties.removeAll(propertyList)
            }
        }
        // The first remaining option starts selected.
        if (skuProperties.size > 0) skuProperties[0].select = true
    }


    private fun findUnitIdByBarcode(): Long? {
        // No unit comes back without a barcode, without units, or when the scan setting keeps the
        // default sale unit; otherwise it is the unit of the barcode entry that matches after
        // trimming.
        if (barcode.isNullOrEmpty()) return null//没有条码
        if (goodsDetail == null || goodsDetail?.goodsUnit.isNullOrEmpty()) return null //没有对应规格
        val keepLast =
            SettingManager.settingResultInfo.operationSetting?.barcodeForUnit ==
                    HttpBusinessConstant.SCAN_UNIT_MODE_DEFAULT_SALE
        if (keepLast) return null
        val matchingUnit = goodsDetail?.barcodeLists?.find {
            it.barcode?.trim() == barcode?.trim()
        }
        return matchingUnit?.unitId
    }

    private fun refreshPriceViews() {
        // Sets the price-type label first, then fills the price and unit labels from
        // resolveCurrentPrice and recomputes the total; the discount is recomputed even when no
        // price was found.
        var str = resolvePriceTypeParam()
        str?.let {
            setSelectUnitText(it)
        }
        resolveCurrentPrice()?.let {
            newPriceEdit.setPriceText(it.price.orEmpty(), AppSettings.priceDecimal)
            priceUnit2.text = it.unitName
            priceUnit.text = it.unitName
            calculateBottomPrice()
        }

        saleEdit.setDecimalPrice(getDiscountRate().toString(), AppSettings.priceDecimal)

    }

    /**
     * 计算小计
     */
    private fun calcTotalPrice(totalNumber: Double): String {
        // The typed price is converted to the quantity unit before multiplying; the result is the
        // raw Double text, which the bottom bar formats.
        val newPrice = parseDoubleOrZero(newPriceEdit.text.toString())
        val price = convertPrice(newPrice)
        return (price * totalNumber).toString()
    }

    /**
     * 按单位索引价格
     */
    private fun indexPricesByUnit() {
        // Sales path: every price list entry is stored under the rank of the unit it belongs to,
        // and a later entry with the same rank and type replaces an earlier one.
        goodsDetail ?: return
        val prices = goodsDetail?.priceLists ?: return

        for (price in prices) {
            if (goodsDetail?.goodsUnit?.get(0)?.let { it.unitId == price.unitId } == true
            ) {
                priceBeanMap["small_${price.priceTypeId}"] = price
            }
            if (
                goodsDetail?.goodsUnit!!.size >= 2 &&
                goodsDetail?.goodsUnit?.get(1)?.let { it.unitId == price.unitId } == true
            ) {
                priceBeanMap["middle_${price.priceTypeId}"] = price
            }
            if (
                goodsDetail?.goodsUnit!!.size >= 3&&
                goodsDetail?.goodsUnit?.get(2)?.let { it.unitId == price.unitId } == true
            ) {
                priceBeanMap["big_${price.priceTypeId}"] = price
            }
        }
    }

   private  fun onRemarkClick(    view:View) {
        // Prefers the remark edited on this page, then the cart's remark. The remark screen gets
        // that text and a fixed extra value, and its answer arrives in onActivityResult.
        val remark = when {
            !goodsInCart.remark.isNullOrEmpty() -> goodsInCart.remark
            else -> goodsDetail?.goodsInCart?.remark ?: ""
        }

        val content = if (remark.isNullOrEmpty()) "" else remark
        val requestCode = remarkRequestCode
        val pairs = arrayOf(
            "CONTENT" to content,
            "REMARKLEMTHED" to 50
        )
        startActivityForResult<BaseCartRemarkActivity>(requestCode, *pairs)
    }

    private fun getStockText(): String? {
        // Returns null when the adapter is not OptionUnitAdapter. Numbers that do not parse add 0 to
        // the total.
        val count =
            if (skuRecyclerView.adapter is OptionUnitAdapter) {
                (skuRecyclerView.adapter as OptionUnitAdapter).skuNumberMap.values.map {
                    it.number
                }
                    .sumOf { parseDoubleOrZero(it.toString()) }
            } else {
                null
            }
        // Formatted with formatDouble; calculateBottomPrice and addToCart parse it back.
        return count?.formatDouble()
    }

    private fun onRemarkHistoryClick(   remarkType: String,view:View) {
        // The list comes back through onCommonRemarkHistoryListResult; remarkType separates sales
        // history from purchase history.
        mPresenter.loadRemarkHistory(
            "web/order-srv/v2/Common/remarkHistory", RemarkHistoryReq(remarkType)
        )
    }

    private fun setSelectUnitText(priceTypeName: String?): String? {
        // Names longer than three characters are cut to three; a six-character name shows its
        // first three.
        var abbreviation = priceTypeName
        if (priceTypeName != null && priceTypeName.length > 3) {
            abbreviation = priceTypeName.substring(0, 3)
        }
        selectUnit.text = abbreviation
        return abbreviation
    }

    private  fun onClearSkuClick(
      view:View
    ) {
        // All quantities are set to zero in place instead of being removed, so
        // buildOrderSkuNumbers filters them out.
        val adapter = skuRecyclerView.adapter as OptionUnitAdapter
        val map = adapter.skuNumberMap
        map.values.forEach {
            it.number = 0.toDouble()
        }
        adapter.notifyDataSetChanged()
        calculateBottomPrice()
    }

    /**
     * 解析价格的业务参数字符串
     *
     * @return String
     */
    private fun resolvePriceTypeParam(): String? {
        // Returns the display name of the price type the page should start with.
        val clientInfo =
            CartOrderClientInfo()
        clientInfo.cart_client_id = BaseConstant.selectedAlias
        // 未选择特殊用户且最近售价时，去匹配本地最近售价
        if (!clientInfo.isTravelerClient()) {
            if (BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                hasPriceChanged = true

            }
        }
        // A goods already in the cart uses the cart's price type. Without one, it falls back to
        // lastRefreshTime (last-time scheme with no last price) or the parsed tagName. The id is
        // kept in skuId.
        if (goodsDetail?.goodsInCart?.number?.toDouble() != null) {
            val priceTypeId = goodsDetail?.goodsInCart!!.priceTypeId
            if (priceTypeId == null) {
                if (isNeedPrice()) {
                    if (goodsDetail?.goodsInCart?.lastOrderInfo?.lastPrice == null) {
                        skuId = BaseConstant.lastRefreshTime
                    } else {
                        skuId = BaseConstant.tagName?.toLongOrNull()
                    }
                } else {
                    skuId = BaseConstant.tagName?.toLongOrNull()
                }
            } else {
                skuId = priceTypeId
            }
            return skuId?.let { getPriceName(it) }
        }
            // Otherwise, sales take resolvePriceTypeId, and purchases take the default type, which
            // is also stored in priceTypeId.
            if (BaseConstant.orderType == OrderType.sales.key) {
                resolvePriceTypeId()?.let {
                    return getPriceName(it)
                }
            } else {
                val defaultType = getDefaultPriceTypeId().also { priceTypeId = it }
                defaultType?.let {
                    return getPriceName(it)
                }
            }
        return null
    }


    private fun indexPrice(price: PriceBean) {
        // Single-entry form of the loop in indexPricesByUnit, used for the purchase path.
        if (goodsDetail?.goodsUnit?.get(0)?.let { it.unitId == price.unitId } == true) {
            priceBeanMap["small_${price.priceTypeId}"] = price
        }

        if (goodsDetail?.goodsUnit!!.size >= 2 &&
            goodsDetail?.goodsUnit?.get(1)?.let { it.unitId == price.unitId } == true
        ) {
            priceBeanMap["middle_${price.priceTypeId}"] = price
        }

        if (goodsDetail?.goodsUnit!!.size >= 3 &&
            goodsDetail?.goodsUnit?.get(2)?.let { it.unitId == price.unitId } == true
        ) {
            priceBeanMap["big_${price.priceTypeId}"] = price
        }
    }

    private  fun onGoodsDetailClick(
                            view:View
    ) {
        // Opens the goods detail screen for the current goods id.
        val param = arrayOf("GOODSID" to goodsDetail?.goodsId)
        startActivity<GoodsDetailShowActivity>(*param)
    }

    private fun indexAllPrices() {
        // Purchase path: only the -1 entries, such as the last-price ones onGoodsDetailResult
        // inserts, come from priceLists; the rest come from the configured purchase price list.
        goodsDetail?.priceLists?.let { priceLists ->
            // 索引特殊售价
            priceLists.filter { it.priceTypeId == -1L }
                .forEach { priceBean ->
                    indexPrice(priceBean)
                }
        }
        // 索引下拉列表售价
        goodsDetail?.priceTypes?.configPriceTypeList?.purchasePriceList?.forEach { price ->
            indexPrice(price.convert2PriceBean())
        }
    }


    private fun initWarehouseId() {
        // An explicit argument wins. Without one, sales take BaseConstant.cartTime and other
        // orders scanTime as the warehouse id.
        warehouseId = arguments?.getLong("warehouseId", -1) ?: -1
        if (warehouseId == -1L) {
            warehouseId = if (BaseConstant.orderType == OrderType.sales.key) BaseConstant.cartTime else BaseConstant.scanTime
        }
        // The stock lookups read the id from lastTimeMillis.
        lastTimeMillis = warehouseId
    }

    //绑定第二个属性的数据
    private fun bindSecondOption(itemId: Long) {
        // Second options with no sku under this first option become unselectable; the first
        // selectable one is selected and stored in goodsId, and the rest are cleared.
        firstId = itemId
        val list = propertyMap[itemId.toString()]
        if (list.isNullOrEmpty()) {
            return
        }
        // 找到并设置第一个可选选项为默认选中
        var first = false
        list.forEach { skuProperty ->
            val sumGoods = getSkuList(itemId, skuProperty.optionId)
            if (sumGoods.isNullOrEmpty()) {
                skuProperty.canSelect = false
            }
            if (skuProperty.canSelect && !first) {
                skuProperty.select = true
                goodsId = skuProperty.optionId
                first = true
            } else {
                skuProperty.select = false
            }
        }
        list[0].select = true
        // The attribute name is set only if it is still empty.
        if (attrName2.text.isNullOrEmpty()) {
            list[0].attrName?.let { attrName2.text = it }
        }
        val secondOptionAdapter = SkuPropertyFlowAdapter(list)
        skuLayout2.adapter = secondOptionAdapter
        skuLayout2.setOnTagClickListener { view, position, parent ->
            onSecondOptionClick(list, secondOptionAdapter, view, position, parent)
        }
    }

    private fun onSecondOptionClick(
        options: ArrayList<SkuProperty>,
        secondOptionAdapter: SkuPropertyFlowAdapter,
        view: View,
        position: Int,
        parent: FlowLayout
    ): Boolean {
        val skuProperty = skuLayout2.adapter.getItem(position)
        // Taps on unselectable options change nothing, but the click is still consumed.
        if (skuProperty is SkuProperty && skuProperty.canSelect) {
            for (i in 0 until options.size) {
                options[i].select = position == i
            }
            firstId?.let {
                refreshSkuOptions(it, options[position].optionId)
            }
            secondOptionAdapter.notifyDataChanged()
        }
        return true
    }

    //获取单位id
    private fun getCurrentUnitId(): Long? {
        // Adopts selectedUnitId on first read; afterwards unitId changes only through explicit
        // assignments.
        if (unitId == null) {
            unitId = selectedUnitId
        }
        return unitId
    }


    /**
     * 根据选择的单位，转换输入的数量
     */
    private fun convertNumberByUnit(number: String): Double {
        // Quantity in base units; e.g. 3 boxes with conversion 24 gives 72.0. An unknown unit, or
        // one without conversion, returns the parsed number as is, and unparsable text gives 0.
        val parseDouble = number.parseDoubleOrZero()
        var goodsUnitBean = goodsDetail?.goodsUnit?.find { getCurrentUnitId() == it.unitId }
        return goodsUnitBean?.conversionNumber?.let { parseDouble * it } ?: parseDouble
    }

    //键盘按键点击
    private fun onKeyboardClick(v: View?) {
        // Digit, delete, sign and point keys edit whichever LimitEditText has focus and are
        // ignored otherwise. Close hides the keyboard and runs the stock check, which only shows a
        // toast. Confirm starts an add.
        var currentFocus = this.activity?.currentFocus
        when (v?.tag) {
            "0", "9", "8", "7", "6", "5", "4", "3", "2", "1", "del", "reduce", "point" -> {
                if (currentFocus is LimitEditText) {
                    applyKeyInput(v?.tag.toString(), currentFocus)
                }
            } //数字、删除、正负号和小数点
            "close" -> {
                bottomBarView.visibility = View.GONE
                checkStock()
            }

            "confirm" -> {
                addToCart()
            }
        }
    }

    //统计数量不为0的sku个数
    private fun countSelectedSkus(): String {
        // Counts options whose quantity is not exactly zero.
        var number = 0
        (skuRecyclerView.adapter as OptionUnitAdapter).skuNumberMap.values.forEach {
            if (it.number != 0.0) number += 1
        }
        return number.toString()
    }


    /**
     * 数值输入
     */
    private fun applyKeyInput(value: String, skuText: LimitEditText) {
        // The tag values price and discount mark fields that may not go negative.
        val textStr = skuText.getText().toString()
        val tag = skuText.getTag()
        if ("reduce" == value && (tag == "price" || tag == "discount")) { //单价和折扣不能输入负数
            return
        }
        // With a selection, the key replaces the whole text: delete clears it, while sign and
        // point leave just that character.
        if (skuText.hasSelection()) {
            var finalStr: String? = null
            when (value) {
                "del" -> finalStr = "" //全部删除
                "reduce" -> finalStr = "-"
                "point" -> finalStr = "."
                else -> finalStr = value
            }
            skuText.setText(finalStr)
        } else {
            var finalStr: String? = null
            val currentCursor = skuText.selectionStart
            when (value) {
                "del" -> //删除
                    if (textStr.length > 1) {
                        finalStr = if (currentCursor == 0) {
                            textStr
                        } else {
                            textStr.substring(
                                0,
                                currentCursor - 1
                            ) + textStr.substring(currentCursor)
                        }
                    }

                "reduce" ->  //正负号
                    if (!textStr.contains("-")) {
                        finalStr = "-$textStr"
                    }

                "point" ->  //小数点
                    if (!textStr.contains(".")) {
                        // A point is inserted at the cursor only if the text has none; e.g. 12
                        // with the cursor after the 1 becomes 1.2.
                        finalStr = if (currentCursor == 0) { //光标在开头时小数点放在开头
                            "." + textStr
                        } else {
                            textStr.substring(
                                0,
                                currentCursor
                            ) + "." + textStr.substring(currentCursor)
                        }
                    } else {
                        finalStr = textStr
                    }

                else -> { //数字
                    // The candidate is the text with the digit inserted at the cursor; e.g. 12
                    // with cursor 1 and key 5 gives 152. At cursor 0 the digit goes in front.
                    var willBeStr = (value + textStr).parseDoubleOrZero()
                    var willBeStrBeforeSelection = value + textStr

                    if (currentCursor != 0) {
                        willBeStr =
                            (textStr.substring(0, currentCursor) + value + textStr.substring(
                                currentCursor
                            ))
                                .parseDoubleOrZero()
                        willBeStrBeforeSelection = textStr.substring(
                            0,
                            currentCursor
                        ) + value + textStr.substring(currentCursor)
                    }
                    //输入的大于最大值,toast提示
                    if (value != "" && willBeStr >= skuText.maxValue) {
                        // Reaching the limit (>=) is refused with a toast showing the limit in US
                        // number format, and the text is kept.
                        showFragmentToast(skuText.messagePrefix + (NumberFormat.getNumberInstance(Locale.US).format(skuText.maxValue)), 1500L)
                        finalStr = textStr
                    }
                    //小数点位数限制
                    if (textStr.contains(".") && textStr.split(".")[1].length >= skuText.decimalCount) {
                        // A text that already holds its full decimal count refuses any digit,
                        // wherever the cursor is; e.g. 3.45 with two decimals.
                        finalStr = textStr
                    }
                    if (finalStr == null) {
                        finalStr = willBeStrBeforeSelection
                    }
                }
            }
            skuText.setText(finalStr)
        }
        // The cursor always ends at the end of the text.
        skuText.getText()?.let { skuText.setSelection(it.length) }
    }


    private fun addToCart(isAsycAddCart: Boolean = false) {
        // addCartTime stops repeat adds. Every early return below clears it. After posting, it
        // stays set until onCommonCartInfoResult clears it for an asynchronous add or the error
        // hook clears it.
        if (addCartTime) {
            return
        }
        addCartTime = true

        var costPrice = newPriceEdit.text?.toString()
        if (TextUtils.isEmpty(costPrice)) {
            showFragmentToast("价格不能为空")
            addCartTime = false
            return
        }

        var orderSkuNumbers: List<OrderSkuNumber>? = buildOrderSkuNumbers()
        // Sum of all quantities, with null numbers counting as 0.
        var zeroCount = orderSkuNumbers?.fold(0.toDouble()) { a, b -> a + ((b.number ?: 0.0)) } ?: 0.toDouble()
        // An asynchronous add of a new, empty sales item is dropped without a message.
        if (zeroCount == 0.toDouble() && goodsDetail?.goodsInCart?.itemId == null && isFromEdit && isAsycAddCart && BaseConstant.orderType == OrderType.sales.key
        ) {
            addCartTime = false
            return
        }
        // Only the multi-option path can return an empty list, when all quantities are zero.
        if (orderSkuNumbers.isNullOrEmpty()) {
            showFragmentToast("数量不能为空")
            addCartTime = false
            return
        }

        // The multi-option total limit mirrors the 1,000,000 limit of the single quantity field.
        if (goodsDetail?.isMulti == true && this.getStockText().parseDoubleOrZero() > 1000000) {
            showFragmentToast("商品的订购数量不能超过1000000.0")
            addCartTime = false
            return
        }

        if (goodsDetail?.isMulti == true && !isOptionValid()) {
            Bus.post(GlobalTipEvent(GlobalEventType.DIALOG, "部分商品库存不足"))
            addCartTime = false
            return
        }


        // A barcode entry or an asynchronous add reuses the cart's item id when the request has
        // none, so the existing cart line is updated.
        if ((!barcode.isNullOrEmpty() || isAsycAddCart) && goodsInCart.itemId == null) {
            goodsInCart.itemId = goodsDetail?.goodsInCart?.itemId
        }

        val map: Map<String, GoodsUnitBean> = unitMap

        // The unit is found as the first unitMap entry whose key contains the current unit id as
        // text, e.g. middle_9 for unit 9.
        val find = map.filter { it.key.contains(getCurrentUnitId().toString()) }


        val goodsUnitBean = when(find.isNullOrEmpty()) {
            true -> null
            false -> {
                find.values.elementAt(0)
            }
        }
        if (goodsUnitBean == null) {
            showFragmentToast("单位数据错误")
            addCartTime = false
            return
        }
        // A unit without a conversion, or an empty price, stops the add.
        if (goodsUnitBean.conversionNumber == null || newPriceEdit.text?.toString().isNullOrEmpty()) {
            showFragmentToast("价格错误")
            addCartTime = false
            return
        }

        val inputPrice = newPriceEdit.text?.toString()?.parseDoubleOrZero()


        goodsInCart.apply {
            this.isNew = this@AddCartNewFragment.isNew
            this.version = goodsDetail?.version
            this.numbers = orderSkuNumbers
            // The price is converted to the quantity unit and formatted to the price decimals
            // before sending.
            this.price =
                convertPrice(inputPrice!!).toString().formatDecimal(AppSettings.priceDecimal)
            this.goodsId = goodsDetail?.goodsId
            this.priceTypeId = this@AddCartNewFragment.priceTypeId
            this.unitId = getCurrentUnitId()

        }
        // The async flag is carried through to the result, which decides whether the page closes.
        mPresenter.commonPostAddGoodsCart(
            ApiService.saveGoodsPath,
            goodsInCart,
            true,
            isAsycAddCart = isAsycAddCart
        )
    }


    /** 更新加购底部栏的商品信息 */
    private fun updateAddCartInfoView(event: AddCartEvent) {
        // Shows the bottom bar for single or multi goods and fills only the values the event
        // carries.
        singleSpcBottomLayout.setVisibleOrGone(!event.isMultSpc)
        multiSpcBottomLayout.setVisibleOrGone(event.isMultSpc)
        if (event.isMultSpc) {
            event.goodsAmount?.let { goodsAmount.setPlainPriceText(it) }
            event.goodsKind?.let { goodsKind.setNumberText(it) }
            event.optionCount?.let { optionCount.setNumberText(it) }
        } else {
            event.goodsAmount?.let {
                singleGoodsAmount.setPlainPriceText(it ) }
        }
    }

    /**
     * 从多个价格来源中，解析并确定当前商品的“最终应显示的价格”
     */
    private fun resolveCurrentPrice(): PriceBean? {

        // For a goods already in the cart, the default price type comes from the cart, else from
        // lastRefreshTime or tagName as in resolvePriceTypeParam. The unit comes from the cart
        // and, unless changed, also becomes the price unit. The price is the goods' default price
        // when changed, otherwise the cart price or 0.
        if (goodsDetail?.goodsInCart?.number?.toDouble() != null) {
            defaultPriceTypeId = goodsDetail?.goodsInCart!!.priceTypeId
            if (getDefaultPriceTypeId() == null) {
                if (isNeedPrice()) {
                    if (goodsDetail?.goodsInCart?.lastOrderInfo?.lastPrice == null) {
                        defaultPriceTypeId = BaseConstant.lastRefreshTime
                    } else {
                        defaultPriceTypeId = BaseConstant.tagName?.toLongOrNull()
                    }
                } else {
                    defaultPriceTypeId = BaseConstant.tagName?.toLongOrNull()
                }
            }
            unitId = goodsDetail?.goodsInCart!!.unitId
            if (!changed) selectedUnitId = unitId

            return PriceBean().apply {
                if (changed) {
                    price = goodsDetail?.defaultPriceBean?.price

                    unitName = goodsDetail?.defaultPriceBean?.unitName
                    unitId = goodsDetail?.defaultPriceBean?.unitId
                } else {
                    if (goodsDetail?.goodsInCart!!.price == null) {
                        price = "0"
                        unitName = goodsDetail?.goodsInCart!!.unit?.unitName
                    } else {
                        price = goodsDetail?.goodsInCart!!.price.stringToPlainString()
                        unitName = goodsDetail?.goodsInCart!!.unit?.unitName
                    }
                }
            }
        } else {
            // Last-time scheme: the last order's unit and price are used. If that unit no longer
            // exists, the unit with conversion 1 and the last small-unit price are written into
            // the last price bean itself, which is then returned.
            if (hasPriceChanged) {
                val lastOrderInfo = goodsDetail?.goodsInCart?.lastOrderInfo
                if (lastOrderInfo != null) {
                    val lastUnit =
                        goodsDetail?.goodsUnit?.firstOrNull { it.unitId == lastOrderInfo.lastUnitId }
                    if (lastUnit == null) {
                        //获取最小计量单位
                        val mixUnit =
                            goodsDetail?.goodsUnit?.firstOrNull { it.conversionNumber == 1.0 }
                        val latestOrderInfo = goodsDetail?.goodsInCart?.lastOrderInfo
                        val lastTimePrice = latestOrderInfo?.lastPriceBean
                        lastTimePrice?.unitId = mixUnit?.unitId
                        selectedUnitId = mixUnit?.unitId
                        unitId = selectedUnitId
                        lastTimePrice?.price = latestOrderInfo?.lastSmallPrice
                        lastTimePrice?.unitName = mixUnit?.unitName
                        return lastTimePrice
                    }
                    selectedUnitId = lastOrderInfo.lastUnitId
                    unitId = selectedUnitId
                    return PriceBean().apply {
                        val scanBasePricePlain =
                            lastOrderInfo.lastPrice?.doubleToPlainString()
                                ?: "0"
                        price = scanBasePricePlain
                        unitName = lastOrderInfo.lastUnitName
                    }
                }
            }
            // Otherwise, the quantity unit follows the selected unit, and the price comes from
            // priceBeanMap for the selected unit's rank and the page's price type, e.g. small_2,
            // or is null.
            selectedUnitId?.let { unitId = it }
            var widthPriceCode:String = "${findUnitKey(selectedUnitId)}_$priceTypeId"

            return priceBeanMap[widthPriceCode]
        }
    }

    /**
     * 验证当前输入的商品价格是否低于允许销售的最低限价
     */
    private fun checkLowerPrice() {
        // 获取当前设置的最低销售限价策略类型
        val bean: PriceTypeBean? = PriceTypeManager.saleOrderLimitType
        // Which price list holds the limit depends on the limit type: none for the unlimited type,
        // the purchase prices for the cost type and the sales price list otherwise, each matched
        // on the quantity unit and the limit type.
        val curLimitPriceTypeId: Long? = bean?.priceTypeId

        // 如果限价策略为“无限制”，则跳过检查；否则查找与当前单位和限价策略匹配的价格
        val priceBean = when {
            curLimitPriceTypeId == PriceTypeManager.unlimitedPriceId -> null
            curLimitPriceTypeId == PriceTypeManager.costPriceId -> {
                goodsDetail?.mPurchasePriceList?.find { it.unitId == getCurrentUnitId() && it.priceTypeId == curLimitPriceTypeId }
            }

            else -> {//匹配当前单位+限价方案
                goodsDetail?.priceLists?.find { it.unitId == getCurrentUnitId() && it.priceTypeId == curLimitPriceTypeId }
            }
        }

        priceBean?.let {
            // 将用户输入的价格与限价比较
            if (newPriceEdit.text.toString().parseDoubleOrZero() < it.price.parseDoubleOrZero()) {
                // A typed price below the limit, e.g. 8 against 10, only shows an error dialog;
                // the add itself is not stopped here.
                showErrorDialog(
                    "售价低于商品的【销售限价】 ，不允许下单",
                    2, "我知道了"
                )
            }
        }
    }

    /**
     * 适配小屏机型，调整头部布局间距
     */
    private fun adjustHeaderLayout() {
        // Only screens 1300 px tall or less are compressed: header top padding drops to a third,
        // and bottom padding and two top margins drop to half.
        val height = Resources.getSystem().displayMetrics.heightPixels
        if (height > 1300) return
        //1. 动态调整 ConstraintLayout 的 paddingTop 和 paddingBottom
        headerLayout.apply {
            setPadding(
                paddingLeft,//原始左
                paddingTop/3,
                paddingRight,//原始右
                paddingBottom/2
            )
        }
        //2. 动态调整其他 View 的 topMargin
        priceLayout.apply {
            (layoutParams as ViewGroup.MarginLayoutParams).let {
                it.topMargin = it.topMargin/2
                layoutParams = it  // 重新赋值后更新布局
            }
        }
        singleAddLayout.apply {
            (layoutParams as ViewGroup.MarginLayoutParams).let {
                it.topMargin =  it.topMargin/2
                layoutParams = it  // 重新赋值后更新布局
            }
        }
    }

    private fun applyChangedNum(
        editText: EditText,
        changedNum: Double
    ) {
        // Example: 999,999.5 plus 1 is refused with the quantity-limit toast.
        val targetNum = editText.text.toString().parseDoubleOrZero().addDoubles(changedNum)
        if (targetNum != null) {
            if (targetNum >= 1_000_000) {
                showFragmentToast("商品的订购数量不能超过1000000.0")
                return
            }
        }

        val orderType = BaseConstant.orderType
        // In sales, an increase past the available stock (in base units) is refused with the
        // shortage toast; decreases always go through.
        if (orderType == OrderType.sales.key) {
            if (changedNum > 0 && SkuStockChecker.exceedsStock(convertNumberByUnit(targetNum.toString()), getAvailableStockNumber())){
                showStockShortage()//超卖提示
                return
            }
        }

        // Written with the configured quantity decimals, which fires the quantity watchers.
        editText.setDoubleText(targetNum, AppSettings.quantityDecimal)
    }


    /**
     * 扫到当前商品的条码时修改数量
     */
    override fun onBarCodeScanned(barCode: String?): Boolean {
        // A scan of the goods' own barcode adds 1 only in the accumulating scan mode and only for
        // single-spec goods. That happens when the barcode's unit is the current unit, when the
        // default sale unit mode is on, or when the goods is already in the cart. Returning true
        // marks the scan as handled.
        if (!BaseConstant.isPdaScanCumSum()) {
            return false
        }
        goodsDetail?.let {
            //只处理非多规格商品
            if (!it.getIsMultiArr()) {
                val hasBarcode = goodsDetail?.barcodeLists?.firstOrNull { it.barcode == barCode }
                //判断条码的单位是否为当前单位
                val unselectItem = hasBarcode?.unitId == getCurrentUnitId()
                //查看是否选中的商品已经在购物车中了
                val inCart = !(goodsDetail?.goodsInCart?.itemId.isNullOrEmpty() &&
                        goodsDetail?.itemId.isNullOrEmpty())
                if (hasBarcode != null && (unselectItem || checkStockPermission(barCode) || inCart)) {
                    applyChangedNum(numberEdit, 1.0)
                    return true
                }
            }
        }
        return false
    }

    private fun refreshSkuOptions(id: Long, id1: Long?) {
        var id = id
        var id1 = id1
        // Records the selection, then trims the key to the option depth taken from the first sku:
        // one level uses key 0, and two levels use the first id only.
        this@AddCartNewFragment.firstId = id
        this@AddCartNewFragment.goodsId = id1
        goodsDetail?.skus?.let { skus ->
            skus[0].skuProperties?.let {
                attrName3.text = it[it.size - 1].attrName
                if (it.size == 1) {
                    id = 0
                    id1 = null
                } else if (it.size == 2) {
                    id1 = null
                }
            }

            // Focus moves to the intercept view, away from any input field.
            interceptView.run {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }

            getSkuList(id, id1)?.run {
                // A new adapter is built for each selection, seeded with the cart quantities and
                // the current unit, with negativeCheckEnabled off.
                val adapter = OptionUnitAdapter(
                    this,
                    orderSkuNumbers,
                    thirdCallBack, true
                ).apply {
                    negativeCheckEnabled = false
                    goodsUnits = goodsDetail?.goodsUnit ?: arrayListOf()
                    assistantId = getCurrentUnitId() ?: -1
                }

                skuRecyclerView.adapter = adapter

                var curGoodsUnit =
                    goodsDetail?.goodsUnit?.firstOrNull { it.unitId == getCurrentUnitId() }
                // The rows then get the current unit's conversion ratio.
                if (curGoodsUnit != null && itemCount != 0) {
                    if (skuRecyclerView.adapter is OptionUnitAdapter)
                        curGoodsUnit.conversionNumber?.let {
                            (skuRecyclerView.adapter as OptionUnitAdapter).ratio = it.toDouble()
                            (skuRecyclerView.adapter as OptionUnitAdapter).notifyDataSetChanged()
                        }
                }
            }
        }
    }

    /**
     * rId 为空时禁用门店选择并去掉图标
     */
    private fun loadSkuProperties(rId: Int?) {
        // Null disables the store selector and removes its icon; any id enables it with that icon
        // on the right.
        rId.let {
            if (it == null)
                storeSelect.run {
                    isEnabled = false
                    clearDrawables()
                }
            else
                storeSelect.run {
                    isEnabled = true
                    setDrawableResources(rightResourcesId = it)
                }
        }
    }

    private fun getPriceName(priceTypeId: Long): String? {
        // -1 and -2 get fixed labels. Any other id is looked up in the configured price types,
        // giving null when it is missing or when the list is empty.
        priceTypeId.run {
            if (this == -1L)
                return "上次价"
            else if (this == -2L)
                return "成本价"
            else {
                goodsDetail?.priceTypes?.configPriceTypeList?.prices.run {
                    if (isNullOrEmpty())
                        return null
                    else
                        this?.forEach {
                            if (it.priceTypeId == priceTypeId)
                                return it.priceName
                        }
                }
            }
        }

        return null
    }

    private fun loadPriceType() {
        // With no authorization result, the sale price and single-spec quantity rows are hidden.
        // Sales without the modify-price element also lock the price and discount fields.
        when {
            authorizationElements == null -> {
                salePriceLayout.setVisibleOrGone(false)
                singleAddLayout.setVisibleOrGone(false)
            }
        }
        if (
            !hasAuthorization(
                authorizationElements,
                AuthorizationPages.addCartDetailPage.Elements.ModifyPrice
            ) && BaseConstant.orderType == OrderType.sales.key
        ) {
            newPriceEdit.run {
                isEnabled = false
            }
            saleEdit.run {
                isEnabled = false
            }
        }
    }

    fun showStockPopup() {
        // A new popup is built on each call from the goods' inventory list; its dismissal restores
        // the selector's arrow icon.
        adjustStockPop =
            AdjustChooseStockPop(context!!, goodsDetail?.goodsInventoryInfoList!!, false).apply {
                setAlignBackground(true)
            }

        adjustStockPop?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                loadSkuProperties(R.drawable.smallarrows_gray_unfold_)
            }
        })
        adjustStockPop?.showPopupWindow(linePop)
    }

    /**
     * 显示商品单位发生变化的提示弹框
     */
    fun showUnitChangeDialog(method: () -> Unit) {
        (RedTipDialog
            .create(
                activity,
                " 该商品的单位发生了变化\n继续将自动用新的单位下单",
                callBack = AddCartNewFragmentConfirmDialogListener(method, this),
                canceledOnTouchOutside = true,
                btnStyle = 3,
                confirmString = "继续",
                cancelString = "取消"
            )
            .show())
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The warehouse is set first. The authorization answer arrives in
        // onAuthorizationElementsResult, or in the error hook when the call fails.
        super.initData(savedInstanceState)
        initWarehouseId()
        //请求权限
        mPresenter.loadAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.addCartDetailPage.pageName,
            false
        )
    }

    override fun setListeners() {
        super.setListeners()
        // Every keyboard key gets the shared listener before the field listeners below are set.
        bindKeyboardListeners()

        // Gaining focus makes that price field the active writer and the other one passive; losing
        // focus after the page has loaded runs the lower-limit check.
        newPriceEdit.onFocusChange(coroutineContext) { _, hasFocus ->
            setSaleActive(!hasFocus)
            setNewPriceActive(hasFocus)
            if (!hasFocus && priceChanged && activity != null && !activity!!.isDestroyed) {
                checkLowerPrice()
            }
        }

        saleEdit.onFocusChange(coroutineContext) { _, hasFocus ->
            setNewPriceActive(!hasFocus)
            setSaleActive(hasFocus)
            if (!hasFocus && priceChanged && !isDetached && activity != null && !activity!!.isDestroyed) {
                checkLowerPrice()
            }
        }

        // Show the custom keyboard when an input is touched
        newPriceEdit.onTouch { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                bottomBarView.setVisibleOrGone(true)
            }
        }

        saleEdit.onTouch { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                bottomBarView.setVisibleOrGone(true)
            }
        }

        numberEdit.onTouch { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                bottomBarView.setVisibleOrGone(true)
            }
        }

        // Enter or Done on the keyboard reloads the goods
        newPriceEdit.onEditorAction { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                // loadGoods only stores the refresh flag, which setUserVisibleHint uses.
                loadGoods(true)
            }
        }

        numberEdit.onEditorAction { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                loadGoods(true)
            }
        }

        saleEdit.onEditorAction { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                loadGoods(true)
            }
        }

        newPriceEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing a price updates the discount only while the price field is active; the
                // total is recomputed either way.
                if (!shouldSkipSaleUpdate()) {
                    saleEdit.setDecimalText(getDiscountRate().toString(), AppSettings.priceDecimal)
                }
                calculateBottomPrice()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        saleEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing a discount rewrites the price only while the discount field is active;
                // the price watcher then recomputes the total.
                if (!shouldSkipNewPriceUpdate()) {
                    newPriceEdit.setDecimalText(calculateSalePrice().toString(), AppSettings.priceDecimal)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The unit label and its arrow open the price list under the price row; the price-type
        // label opens it under the sale price row.
        priceUnit2.setOnClickListener { showPriceSwitchPopup(false) }

        minusImageView.setOnClickListener { showPriceSwitchPopup(false) }

        selectUnit.setOnClickListener { showPriceSwitchPopup(true) }

        // The quantity unit label and its arrow open the unit switch popup.
        priceUnit.setOnClickListener { showRemarkDialog() }

        addImageView.setOnClickListener { showRemarkDialog() }

        singleSaveBtn.setOnClickListener { addToCart() }

        multiSaveButton.setOnClickListener { addToCart() }

        minusBtn.setOnClickListener { applyChangedNum(numberEdit, -1.0) }

        addButton.setOnClickListener { applyChangedNum(numberEdit, 1.0) }

        remark.setOnClickListener { onRemarkClick(it) }

        // Remark history is requested per order type, for sales or purchase goods.
        val key = (if (BaseConstant.orderType == OrderType.sales.key) {
            RemarkHistoryType.GOODS_SALE
        } else {
            RemarkHistoryType.GOODS_PURCHASE
        }).key
        remarkHistoryImage.setOnClickListener { onRemarkHistoryClick(key, it) }

        numberEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // In sales, the plus button is dimmed and disabled while
                // SkuStockChecker.isNumberWithinStock holds for the converted quantity; the text
                // turns red when the quantity is over total stock.
                calculateBottomPrice()
                if (BaseConstant.orderType == OrderType.sales.key &&
                        SkuStockChecker.isNumberWithinStock(convertNumberByUnit(s.toString()), getAvailableStockNumber())) {
                    addButton.alpha = 0.3f
                    addButton.isEnabled = false
                } else {
                    addButton.alpha = 1.0f
                    addButton.isEnabled = true
                }
                if (isOverStock(s.toString())) {
                    context?.resources?.let {
                        numberEdit.setTextColor(it.getColor(com.kotlin.goodscenter.R.color.theme_color_text_FFF40000))
                    }
                } else {
                    context?.resources?.let {
                        numberEdit.setTextColor(it.getColor(com.kotlin.goodscenter.R.color.theme_color_number_input))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        clearButton.setOnClickListener { onClearSkuClick(it) }

        batchInput.setOnClickListener { showNumberInputDialog() }

        headArrow.setOnClickListener { onGoodsDetailClick(it) }

        storeSelect.setClickAction {
            loadSkuProperties(com.kotlin.ordercenter.R.drawable.smallarrows_gray_packup)
            showStockPopup()
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // Runs the small-screen compression, sets the purchase price label and the option list's
        // layout manager, and adds a second quantity watcher that keeps the unit breakdown line
        // current.
        adjustHeaderLayout()
        if (BaseConstant.orderType == OrderType.purchase.key) {
            newPriceText.text = "进价"
        }
        skuRecyclerView.layoutManager = LinearLayoutManager(context)

        numberEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateAssistantNumber()
            }
        })
    }

    override fun clearInput() {
        // Turns lazy loading on for all lazy fragments and reloads this one.
        LazyFragment.globalLazyEnabled = true
        reloadLazily()
    }

    override fun handleBarCode(barCode: String?): Boolean {
        // In default sale unit mode, or for an empty barcode, the scan counts as handled;
        // otherwise only when the barcode belongs to the current unit.
        if (checkStockPermission(barCode)) return true
        if (barCode.isNullOrEmpty()) return true
        val bean = goodsDetail?.barcodeLists?.find { it.barcode == barCode }
        return bean != null && bean.unitId == getCurrentUnitId()
    }

    fun getDefaultPriceTypeId(): Long? {
        // The first price type flagged as default is cached, and the recursive call just returns
        // the cached value. The result is null when no list is loaded or none is flagged.
        if (defaultPriceTypeId == null) {
            priceTypeListInfo?.prices?.forEach {
                if (it.isDefault == true) {
                    defaultPriceTypeId = it.priceTypeId
                    return getDefaultPriceTypeId()
                }
            }
        }
        return defaultPriceTypeId
    }

    override fun initViews(view: View) {
        // Binds the view fields. Several layout ids map to differently named fields: R.id.keyboard
        // to bottomBarView, R.id.Re_Header to headerLayout, R.id.priceUnit to priceUnit3 (the last
        // price line) and R.id.price_unit to priceUnit (the quantity unit).
        singleSpcBottomLayout =
            view.findViewById(R.id.layout_item_goods_add_cart_singe_spc_bottom)
        multiSpcBottomLayout =
            view.findViewById(R.id.layout_item_goods_add_cart_mulitspc_bottom)
        singleAddLayout = view.findViewById(R.id.single_add_layout)
        priceLayout = view.findViewById(R.id.price_layout)
        bottomBarView = view.findViewById(R.id.keyboard)
        interceptView = view.findViewById(R.id.intercept_view)
        goodsImage = view.findViewById(R.id.goods_image)
        goodsTitle = view.findViewById(R.id.tite)
        customNumber = view.findViewById(R.id.customNumber)
        customField1 = view.findViewById(R.id.custom_field1)
        customField2 = view.findViewById(R.id.custom_field2)
        layout2 = view.findViewById(R.id.layout2)
        conversionText = view.findViewById(R.id.conversion_text)
        priceUnit3 = view.findViewById(R.id.priceUnit)
        lastInfo = view.findViewById(R.id.last_info)
        headArrow = view.findViewById(R.id.head_arrow)
        headerLayout = view.findViewById(R.id.Re_Header)
        selectUnit = view.findViewById(R.id.select_unit)
        priceText = view.findViewById(R.id.price_text)
        defaultUnit = view.findViewById(R.id.default_unit)
        lineDivider = view.findViewById(R.id.line)
        saleEdit = view.findViewById(R.id.sale_edit)
        saleLayout = view.findViewById(R.id.sale_layout)
        salePriceLayout = view.findViewById(R.id.sale_price_layout)
        newPriceText = view.findViewById(R.id.new_price_text)
        newPriceEdit = view.findViewById(R.id.new_price_edit)
        priceLine2 = view.findViewById(R.id.price_line2)
        priceUnit2 = view.findViewById(R.id.price_unit2)
        minusImageView = view.findViewById(R.id.price_arrow_d2)
        numText = view.findViewById(R.id.num_text)
        minusBtn = view.findViewById(R.id.minus_btn)
        numberEdit = view.findViewById(R.id.number_edit)
        addButton = view.findViewById(R.id.add_btn)
        line2Divider = view.findViewById(R.id.line2)
        priceUnit = view.findViewById(R.id.price_unit)
        addImageView = view.findViewById(R.id.num_arrow_d)
        assistantNumber = view.findViewById(R.id.tvAssistantNumber)
        assistantNumberLayout = view.findViewById(R.id.layoutAssistantNumber)
        inventoryText = view.findViewById(R.id.inventory_text)
        inventory = view.findViewById(R.id.inventory)
        availableInventory = view.findViewById(R.id.tvAvailableInventory)
        availableInventoryLayout = view.findViewById(R.id.layoutAvailableInventory)
        storeSelect = view.findViewById(R.id.store_select)
        linePop = view.findViewById(R.id.line_pop)
        attrName1 = view.findViewById(R.id.attr_name1)
        skuLayout1 = view.findViewById(R.id.sku_layout1)
        optionLayout1 = view.findViewById(R.id.option_layout1)
        attrName2 = view.findViewById(R.id.attr_name2)
        skuLayout2 = view.findViewById(R.id.sku_layout2)
        optionLayout2 = view.findViewById(R.id.option_layout2)
        attrName3 = view.findViewById(R.id.attr_name3)
        batchInput = view.findViewById(R.id.batchInput)
        skuRecyclerView = view.findViewById(R.id.sku_layout3)
        multiLayout = view.findViewById(R.id.multi_layout)
        salePoint = view.findViewById(R.id.sale_point)
        divider = view.findViewById(R.id.sale_point_line)
        remarkHistoryImage = view.findViewById(R.id.iamge_remark_history)
        priceHintView = view.findViewById(R.id.remark)
        remark = view.findViewById(R.id.remark)
        remarkLayout = view.findViewById(R.id.remarkLayout)
        scrollView = view.findViewById(R.id.mScrollView)
        goodsAmount = view.findViewById(R.id.goodsAmount)
        countLayout = view.findViewById(R.id.layoutCount)
        optionCount = view.findViewById(R.id.optionCount)
        goodsKind = view.findViewById(R.id.goodsKind)
        clearButton = view.findViewById(R.id.clearButton)
        multiSaveButton = view.findViewById(R.id.mSaveBtnMultSpc)
        singleGoodsAmount = view.findViewById(R.id.singleGoodsAmount)
        singleSaveBtn = view.findViewById(R.id.mSingleSaveBtn)
        oneKey = view.findViewById(R.id.number_1)
        nameView = view.findViewById(R.id.number_2)
        stockText = view.findViewById(R.id.number_3)
        closeButton2 = view.findViewById(R.id.close_btn)
        unitText = view.findViewById(R.id.number_4)
        fiveKey = view.findViewById(R.id.number_5)
        sixKey = view.findViewById(R.id.number_6)
        closeButton = view.findViewById(R.id.del_btn)
        sevenKey = view.findViewById(R.id.number_7)
        eightKey = view.findViewById(R.id.number_8)
        nineKey = view.findViewById(R.id.number_9)
        okKey = view.findViewById(R.id.ok_btn)
        charGLabel = view.findViewById(R.id.cahr_g)
        zeroKey = view.findViewById(R.id.number_0)
        charDLabel = view.findViewById(R.id.cahr_d)
        hLine1Divider = view.findViewById(R.id.h_line_1)
        hLine2Divider = view.findViewById(R.id.h_line_2)
        hLine3Divider = view.findViewById(R.id.h_line_3)
        hLine4Divider = view.findViewById(R.id.h_line_4)
        sLine1Divider = view.findViewById(R.id.s_line_1)
        sLine2Divider = view.findViewById(R.id.s_line_2)
        sLine3Divider = view.findViewById(R.id.s_line_3)
        mRootAddCart = view.findViewById(R.id.mRootAddCart)
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {

        // A failed authorization call leaves the elements null, so loadPriceType hides the price
        // rows, and the error is marked as handled.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            setAuthorization(path, null)
            return true
        }

        // A failed save releases the add guards before the default error handling runs.
        if (path == ApiService.saveGoodsPath) {
            addInProgress = false
            addCartTime = false
        }

        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        if (path == ApiService.saveGoodsPath) {
            // Asynchronous adds only release the guards and keep the page. Other adds close it,
            // returning RESULT_OK when it was opened from the list, or showing a success toast
            // otherwise.
            if (result.isAsycAddCart == true) {
                addInProgress = false
                addCartTime = false
            } else {
                //从列表进入时返回列表
                if (fromList) {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                } else {//否则直接关闭页面
                    showFragmentToast("添加成功")
                    activity?.finish()
                }
            }
        }

    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        // The elements are stored for loadPriceType and for the permission filter in
        // onGoodsDetailResult.
        super.onAuthorizationElementsResult(path, result)
        if (path == "web/ucenter-srv/v0/auth/elements") {
            setAuthorization(path, result)
        }
    }


    private fun setAuthorization(path: String?, authorizationElements: AuthorizationElements?) {
        this.authorizationElements = authorizationElements
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result with data for the remark request replaces the remark, whatever the result
        // code.
        if (requestCode == remarkRequestCode && data != null) {
            goodsInCart.remark = data.getStringExtra("CONTENT")
            remark.text = goodsInCart.remark ?: ""
        }
    }

    override suspend fun loadData(): Boolean {
        // Once true, priceChanged stays true, so later calls return true without re-checking
        // stock.
        if (!priceChanged) {
            priceChanged = checkStock()
        }
        return priceChanged
    }

    override fun refreshCart() {

        // Triggers an asynchronous add only after the goods has been bound.
        if (asyncAddCart) {
            addToCart(true)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Runs one stock check after loadGoods(true), then clears the flag.
        if (isVisibleToUser && isChecked) {
            launch {
                checkStock()
                isChecked = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Scans reach this fragment only while it is resumed.
        PdaScanManager.setScanListener(this)
    }

    override fun onPause() {
        super.onPause()
        PdaScanManager.setScanListener(null)
    }

    override fun onDestroyView() {
        // Releases the add guard before the view is torn down.
        addInProgress = false
        super.onDestroyView()
    }

    /**
     * 商品详情接口回调
     */
    override fun onGoodsDetailResult(path: String, result: GoodsDetailBean) {
        // The client info decides whether last prices are offered; traveler clients never get
        // them.
        val cartClientInfo = CartOrderClientInfo()
        //客户信息
        cartClientInfo.cart_client_id = BaseConstant.selectedAlias
        val isTravelerClient = cartClientInfo.isTravelerClient()
        try {
            // Only the order-detail search path is handled here.
            if (path == "web/goods-srv/v1/search/OrderDetailInfo") {

                // Old state is cleared, and the warehouse and authorization requests are repeated,
                // before the new goods is applied.
                resetState()

                initWarehouseId()
                //获取组件授权列表
                mPresenter.loadAuthorizationElements(
                    "web/ucenter-srv/v0/auth/elements",
                    AuthorizationPages.addCartDetailPage.pageName,
                    false
                )

                //商品在购物车中的上次下单信息
                val lastOrderInfo: LastOrderInfo? = result.goodsInCart?.lastOrderInfo

                val unit: GoodsUnitBean? = result.goodsUnit?.firstOrNull {
                    it.unitId == result.goodsInCart?.lastOrderInfo?.lastUnitId
                }
                var lastPrice = lastOrderInfo?.lastPrice
                var lastUnitId = lastOrderInfo?.lastUnitId
                var hasLastOrder = false
                // If the last order's unit is gone, the last small-unit price is taken against the
                // first unit.
                if (unit == null) {//如最后下单的单位在商品单位里面找不到，就从原始单位入手
                    lastPrice = lastOrderInfo?.lastSmallPrice.parseDoubleOrZero()
                    lastUnitId = result.goodsUnit?.get(0)?.unitId  //上次下单的价格和价格单位
                }
                //上次下单的价格和最小计量单位的折算
                if (lastOrderInfo != null) {
                    // The last price is brought to the base unit, then each unit gets it times its
                    // conversion; e.g. 48 per box of 24 gives 2 per piece and 12 per pack of 6,
                    // while the last unit itself keeps 48. These -1 entries go to the front of the
                    // price list only with priorityLastQuote and only for non-traveler clients.
                    val lastPriceInSmallUnit = convertPrice(lastPrice, lastUnitId, result.goodsUnit)
                    val goodsUnit = result.goodsUnit
                    if (goodsUnit != null) {
                        for (unit1 in goodsUnit) {
                            val convertedPrice = if (lastUnitId == unit1.unitId || lastPrice == null || unit1.conversionNumber == null || lastPriceInSmallUnit == null)
                                lastPrice
                            else lastPriceInSmallUnit * unit1.conversionNumber!!
                            val convertedPriceBean = PriceBean(price = convertedPrice.doubleToPlainString()
                                .formatDecimal(AppSettings.priceDecimal), priceTypeId = -1, priceType = "上次价", priceId = -1, unitId = unit1.unitId, unitName = unit1.unitName)
                            if (AppSettings.priorityLastQuote && !isTravelerClient) {
                                val priceLists = result.priceLists ?: continue
                                priceLists.add(0, convertedPriceBean)
                                hasLastOrder = true
                            }
                        }
                    }
                }

                //如果没有添加上次价，则添加默认的上次价
                if (!hasLastOrder) {
                    // Without last prices, each unit gets a zero-price -1 entry at the front,
                    // under the same conditions.
                    for (unit1 in result.goodsUnit.orEmpty()) {
                        val convertedPriceBean = PriceBean(price = "0", priceTypeId = -1, priceType = "上次价", priceId = -1, unitId = unit1.unitId, unitName = unit1.unitName)
                        if (AppSettings.priorityLastQuote && !isTravelerClient) {
                            result.priceLists?.add(0, convertedPriceBean)
                        }
                    }
                }

                // When cart info is not to be shown, the cart bean is replaced by an empty one
                // that keeps only the last order info.
                if (!result.needShowGoodsInCartInfo) {//不显示购物车商品信息
                    result.goodsInCart = GoodsInCartBean()
                    result.goodsInCart?.lastOrderInfo = lastOrderInfo
                }


                //无改价权限的销售单只保留选中价格类型的价格
                if (!hasAuthorization(
                        authorizationElements,
                        AuthorizationPages.addCartDetailPage.Elements.ModifyPrice
                    ) && BaseConstant.orderType == OrderType.sales.key
                ) {
                    // Each defaultPriceTypeId assignment overrides the previous one; the last one reached
                    // wins.
                    defaultPriceTypeId = BaseConstant.tagName?.toLongOrNull()
                    // For a goods already in the cart, its price type wins. The last-time scheme
                    // then switches to lastRefreshTime when there is no last price, or to the last
                    // order's type when there is one.
                    result.goodsInCart?.takeIf { it.number != null }?.apply {
                        defaultPriceTypeId = priceTypeId ?: defaultPriceTypeId
                        if (isNeedPrice()) {
                            if (lastOrderInfo?.lastPrice == null) {
                                defaultPriceTypeId = BaseConstant.lastRefreshTime
                            } else {
                                defaultPriceTypeId = lastOrderInfo?.priceTypeId
                            }
                        }
                    }
                    // Every price of another type is removed, leaving only the allowed type.
                    result.priceLists?.removeAllMatching { it.priceTypeId != getDefaultPriceTypeId() }
                } else if (BaseConstant.orderType == OrderType.purchase.key) {
                    // Purchase orders start from tagName, or from -2 when there is no last order.
                    defaultPriceTypeId = BaseConstant.tagName?.toLongOrNull()
                    if (lastOrderInfo == null) {
                        defaultPriceTypeId = -2L
                    }
                }
                // The steps below read through goodsDetail, so the result is stored before
                // them.
                goodsDetail = result
                // Both fields hold the same bean. buildUnitDescription, findDefaultResourcePath
                // and buildOptionData read mGoodsBean; most other code reads goodsDetail.
                mGoodsBean = result
                barcode = goodsDetail?.fromSearchBarcode

                goodsInCart.goodsId = goodsDetail?.goodsId
                // The request carries the goods id and item id from the start.
                goodsInCart.itemId = goodsDetail?.itemId
                //更新价格类型列表到界面
                if (BaseConstant.orderType == OrderType.sales.key) {
                    // 设置当前商品的价格数据信息。
                    priceTypeListInfo = goodsDetail?.priceTypes?.configPriceTypeList
                } else {
                    priceTypeListInfo = goodsDetail?.priceTypes?.purchasePriceTypeList
                }

                if (goodsDetail?.goodsInCart?.numbers != null) {
                    // A changed goods makes changed true and may defer binding until the dialog's
                    // confirm.
                    changed = handleGoodsChange(goodsDetail?.goodsInCart!!)
                }

                //更新价格到界面
                if (BaseConstant.orderType == OrderType.sales.key) {
                    // Sales index every price list entry by unit; purchases index the -1 entries
                    // plus the purchase price list.
                    indexPricesByUnit()
                } else {
                    indexAllPrices()
                }


                if (goodsDetail?.isMulti ?: false) {
                    // Option maps are built only for multi-option goods; otherwise itemCount stays
                    // 0.
                    buildOptionData()
                }
                checkStock()
                // The views are bound last, after all data is in place.
                startRefreshUIData()
            }
        } catch (ex: Exception) {
            // Any exception is printed and swallowed, leaving the page as far as it had got.
            ex.printStackTrace()
        }
    }

    override fun getLayoutId() = R.layout.fragment_goods_add_cart_new

    // 可用库存，无法解析时为0
    private fun getAvailableStockNumber(): Double {
        return inventoryInfo?.availableStock?.toDoubleOrNull() ?: 0.0
    }

    // 总库存，为空时为0
    private fun getSumStockNumber(): Double {
        return inventoryInfo?.sumStock ?: 0.0
    }

    override fun loadGoods(refresh: Boolean) {
        // Only stores the flag.
        isChecked = refresh
    }

    override fun setIsNew(isNew: Boolean) {
        this.isNew = isNew
    }

    override fun setComeFromList(isComeFromList: Boolean) {
        // Decides how a successful add leaves the page.
        fromList = isComeFromList
    }

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
        // Shows the history list the presenter returned.
        showRemarkHistory(result)
    }

    override fun onCartItemResult(path: String, result: CartInfo, itemId: String) {
    }

    override fun isOpenAsyncLoadLayout(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun checkStockPermission(barCode: String?): Boolean {
        // The barcode is not read; the answer depends only on the default sale unit mode.
        if (SettingManager.isDefaultSaleUnitMode()) {
            return true
        }
        return false
    }

    override fun injectOrderComponent(orderCenterComponent: OrderComponent?) {
        // Dependencies such as the presenter come from the order component.
        orderCenterComponent?.inject(this)
    }

    private fun isSalesOrder(): Boolean {
        // True only when the value returned by BaseConstant.orderType equals the sales
        // order type key.
        return BaseConstant.orderType == OrderType.sales.key
    }

}
