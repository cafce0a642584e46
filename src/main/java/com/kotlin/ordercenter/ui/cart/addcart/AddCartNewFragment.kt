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
import com.kotlin.base.ext.setDrawablesByResId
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
import com.kotlin.ordercenter.adapter.OptionAdapter1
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

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, PdaScanListener {

    companion object {
        private val FRAGMENT_TAG = "AddCartNewFragment"
        fun getFragmentTag(): String = FRAGMENT_TAG
    }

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
    private lateinit var goodsAmount: TextView
    private lateinit var lastInfo: TextView
    private lateinit var goodsKind: TextView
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
    private lateinit var optionCount: TextView
    private lateinit var sixKey: TextView
    private lateinit var interceptView: FrameLayout
    private lateinit var sevenKey: TextView
    private lateinit var eightKey: TextView
    private lateinit var nineKey: TextView
    private lateinit var minusImageView: ImageView
    private lateinit var okKey: TextView
    var spinnerSelect: PriceSwitchPopup? = null
    private var priceSpinner: UnitSwitchPopup? = null
    private var adjustStockPop: AdjustChooseStockPop? = null
    private lateinit var priceArrowD2: ImageView
    private var isNew: Boolean = false
    private var priceChanged: Boolean = false

    @Volatile
    private var addInProgress: Boolean = false

    @Volatile
    private var goodsInCart: GoodsInCartBean = GoodsInCartBean()

    @field:Volatile
    private var goodsDetail: GoodsDetailBean? = null
    private var barcode: String? = null

    @Volatile
    private var priceTypeListInfo: PriceTypeListInfo? = null
    private var currentPriceType: String? = null
    private var firstLoad: Boolean = true
    private var stepNumber: Double? = null

    @Volatile
    private var defaultPriceTypeId: Long? = null
    private var priceTypeId: Long? = null
    private var selectedUnitId: Long? = null
    private var unitId: Long? = null
    private var authorizationElements: AuthorizationElements? = null
    private var comeFromList = false
    private var changed = false
    private var remarkRequestCode = 100
    private var isChecked = true
    private var firstId: Long? = null
    private var goodsId: Long? = null
    private var inventoryInfo: InventoryInfo? = null
    private var itemCount: Int = 0

    private var orderSkuNumbers: MutableList<OrderSkuNumber> = mutableListOf()
    private val priceBeanMap = LinkedHashMap<String, PriceBean>()
    private val unitMap = HashMap<String, GoodsUnitBean>()
    private var skuProperties: ArrayList<SkuProperty> = ArrayList()
    private var propertyMap: HashMap<String, ArrayList<SkuProperty>> = HashMap()
    private var skuMap: HashMap<String, ArrayList<SkuBean>> = HashMap()
    private lateinit var keyboard: View
    private lateinit var headerLayout: ConstraintLayout
    private lateinit var priceUnit3: TextView
    private lateinit var salePoint: TextView
    private lateinit var singleAddLayout: View
    private lateinit var singleSpcBottomLayout: View
    private lateinit var multiSpcBottomLayout: View
    private lateinit var skuLayout3: RecyclerView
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

    private var lastTimeMillis: Long = -1L
    private var hasPriceChanged = false
    private var isFromEdit = false
    private var isLoaded = false
    private val keyboardClickListener = View.OnClickListener { view -> onKeyboardClick(view) }

    private val thirdCallBack = object : OptionAdapter1.NumberEditCallback {
        override fun keyboardShow(edit: EditText?) {
            keyboard.visibility = View.VISIBLE
            val location = IntArray(2)
            edit?.getLocationInWindow(location)
            // location[1] is the field's top in window pixels. It stays 0 when edit is null, so no
            // scroll happens then.
            val top = location[1]
            val keyboardHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_192)
            val screenHeight = DateUtils.getScreenHeight(context)
            // Scroll up so the edited field stays above the custom keyboard
            if (top + keyboardHeight > screenHeight) {
                // Worked example: screen 1920, keypad 576, field top 1500. 1500 + 576 > 1920, so
                // scroll by 1500 - 1344 + 144 = 300. The field top ends at 1200, a quarter keypad
                // above the keypad edge.
                mScrollView.scrollBy(0, top - (screenHeight - keyboardHeight) + keyboardHeight / 4)
            }
            // Focus is requested 300 ms later, after the keypad is shown and the scroll has been
            // applied.
            postDelayedOf(300L) { edit?.requestFocus() }
        }

        override fun onNumberChanged() {
            clearInputs()
        }
    }

    // Picks the price type from the stored setting, falling back to the default one
    private fun resolvePriceTypeId(): Long? {
        // Each branch either sets priceTypeId or returns it, so callers can read priceTypeId
        // afterwards as well as the returned value.
        var resolved: Long?
        val clientInfo = CartOrderClientInfo()
        clientInfo.cart_client_id = BaseConstant.selectedAlias

        when {
            clientInfo.isTravelerClient -> {
                // For traveler clients a non-null tagName always replaces priceTypeId, even when
                // it fails to parse. The null result then falls through to the default below.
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
                // Last-time pricing only applies when the cart already carries a last price.
                // Without one, the current priceTypeId is kept unchanged.
                resolved = if (BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                    hasPriceChanged = true
                    val lastPirce = goodsDetail?.goodsInCart?.lastOrderInfo?.lastPrice
                    if (lastPirce == null) {
                        priceTypeId
                    } else {
                        priceTypeId = BaseConstant.tagName?.trim()?.toLongOrNull()
                        // Returns early, so the default fallback below is skipped for last-time
                        // pricing.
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
                // Without a stored tag, the default is used both for the field and for the
                // returned value.
                priceTypeId = getDefaultPriceTypeId()
                resolved = getDefaultPriceTypeId()
            }
        }
        return resolved
    }

    private fun updatePriceAndUnitText() {
        val goodsUnitBean = findUnitKey(selectedUnitId)
        // The key has the form "<unit>_<priceTypeId>". A null priceTypeId is written as "null",
        // which leaves the price lookup empty.
        val priceKey = StringBuilder().append(goodsUnitBean).append('_').append(priceTypeId).toString()
        val priceBean = priceBeanMap[priceKey]
        // With no matching price the label shows "0" rather than staying blank.
        priceText.text = priceBean?.price ?: "0"
        // The unit name falls back to the goods unit whose id matches getSkuId2(), and then to an
        // empty name, leaving just "/".
        defaultUnit.text = "/${priceBean?.unitName ?: (goodsDetail?.goodsUnit?.firstOrNull {

            val skuId = it.unitId

            skuId == getSkuId2()

        }?.unitName.orEmpty())}"
    }

    private fun showNumberInputDialog() {
        BatchAddCartDialog.create(
            getContext(),
            "0",
            object : BatchAddCartDialog.BatchCallback {
                override fun onConfirm(dailog: BatchAddCartDialog, text: String?) {
                    dailog.dismiss()
                    setPrice(text?.parseDoubleOrZero())
                }

                override fun onCancel(dailog: BatchAddCartDialog) {
                    dailog.dismiss()
                }
            }).show()
    }
    private fun applyNumberToSkus(number: Double?) {
        val adapter = skuLayout3.adapter as? OptionAdapter1 ?: return
        // When every option is sold out for this number, nothing is changed and only the shortage
        // notice shows.
        if (SkuStockChecker.areAllOptionsSoldOut(number, adapter.skuList)) {
            showStockShortage(); return
        }
        adapter.skuList.forEach { sku ->
            val existing = adapter.skuNumberMap[sku.skuId]
            if (existing == null) {
                // The same object goes into both the map and the list, so later edits through
                // either stay in step.
                val newOrder = OrderSkuNumber(number, sku.skuId)
                adapter.skuNumberMap[sku.skuId!!] = newOrder
                adapter.skuNumberList.add(newOrder)
            } else {
                // Existing entries are updated in place, so the list keeps its order and gains no
                // duplicates.
                existing.number = number
            }
        }
        // The total is recalculated only after the adapter holds the new quantities.
        adapter.notifyDataSetChanged(); calculateBottomPrice()
    }

    private fun showPriceSwitchPopup(showPrice: Boolean) {
        // The arrow shows "packed up" while the popup is open. onPriceListToggled flips it back.
        if (showPrice) {
            selectUnit.setDrawablesByResId(null, null, R.drawable.smallarrows_gray_packup, null)
        } else {
            priceArrowD2.setImageResource(R.drawable.smallarrows_gray_packup)
        }
        // The popup is built once and reused. Its constructor arguments are taken from the first
        // call only. It needs an attached context and loaded goodsUnit.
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
                        if (showPrice) selectUnit.setDrawablesByResId(
                            null, null, R.drawable.smallarrows_gray_unfold_, null
                        ) else priceArrowD2.setImageResource(R.drawable.smallarrows_gray_unfold_)
                    }

                    override fun onUnitPriceSelected(unit: GoodsUnitBean, price: PriceBean?) {
                        // The unit is applied before the price, and inputs are cleared after both,
                        // so no entry carries over to the new unit and price.
                        applyUnit(unit, true)
                        price?.let { applyPrice(it) }
                        clearInputs()
                    }

                    override fun onPriceSelected(price: PriceBean) {
                        applyPrice(price)
                        clearInputs()
                        // Only a plain price pick closes the popup here; a unit pick leaves it
                        // open.
                        spinnerSelect?.onDismiss()
                    }
                }
            ).apply { setPopupGravity(true) }
        }
        // The price list is anchored to the sale-price row, and the unit list to the price row.
        if (showPrice) {
            spinnerSelect?.showPriceSwitch(salePriceLayout, true)
        } else {
            spinnerSelect?.showPriceSwitch(priceLayout, false)
        }
    }

    private fun loadGoodsDetail() {
        // Only single-spec goods get focus and the keypad at once. A null goodsDetail skips this,
        // since null is not false.
        if (goodsDetail?.isMulti == false) {
            numberEdit.requestFocus()
            val text = numberEdit.text.toString()
            // Selecting the whole quantity lets the first entry replace it. An existing selection
            // is left as it is.
            if (text.isNotEmpty() && !numberEdit.hasSelection()) {
                numberEdit.setSelection(0, text.length)
            }
            keyboard.visibility = View.VISIBLE
        }
        // All three fields take input from the in-app keypad instead of the system soft keyboard.
        numberEdit.disableSoftInput()
        newPriceEdit.disableSoftInput()
        saleEdit.disableSoftInput()
        newPriceEdit.setLimit(AmountLimitManager.getGoodsMoneyMax(), AppSettings.retryCount, "商品的价格不能超过")
        // The quantity is capped at 1,000,000 and the discount at 1000. Each cap carries its own
        // warning text.
        numberEdit.setLimit(1_000_000.0, AppSettings.pendingCount, "商品的订购数量不能超过")
        saleEdit.setLimit(1000.0, 2, "商品的折扣不能超过")
    }

    /**
     * The quantity is converted by unit before comparing. A missing or unparsable stock counts as
     * 0, so any positive quantity exceeds it.
     */
    private fun exceedsInventory(v: String): Boolean = convertNumberByUnit(v) > (inventoryInfo?.availableStock?.toDoubleOrNull() ?: 0.0)
}
