/*
 * Lets the user choose a price type, a unit, per-SKU quantities and a remark for one goods item,
 * then saves it to the cart through the presenter. onGoodsDetailResult stores the goods. loadData
 * waits for both the view and the goods, then binds the header, inventory and price types, and
 * builds the SKU list and the price/unit spinner once the edit bean is ready. The discount-price
 * and sale-rate watchers rewrite each other, and each detaches the other's watcher while it
 * writes. onGoodsInCartResult overlays any stored cart line, and submitAddCart posts goodsInCart
 * behind the submitting flag.
 */
package com.kotlin.ordercenter.ui.cart.addcart

import addcart.nav.AddCartView
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.LastOrderInfo
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.detail.copyDeep
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.remark.RemarkHistoryType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.*
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.service.ApiService
import com.kotlin.base.ui.fragment.LazyFragment
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.ConditionTextWatcher
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.*
import com.kotlin.business.utils.setPriceText
import com.kotlin.goodscenter.data.protocol.event.AddCartEvent
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailShowActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.data.protocol.item.SpinnerSelectEditItemBean
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import com.kotlin.ordercenter.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.ordercenter.weiget.OrderSKuAttrListView
import com.kotlin.ordercenter.weiget.item.SpinerSelectEditItemView
import app.image.DefaultImages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.internals.AnkoInternals

/**
 * @Description: 采购加车购物车
 */
@Route(path = "/orderCenter/fragment/add_cart")
class AddCartFragment : BaseCartMvpLazyFragment(), AddCartView {

    /**
     * Read by fillPriceLists to decide whether every price or only the tagged one is offered. It
     * is reset to null when loading authorization elements fails.
     */
    var authorizationElements: AuthorizationElements? = null

    /**
     * Set by onGoodsDetailResult and polled by waitUiInflated on an IO dispatcher, so it is
     * volatile.
     */
    @Volatile
    var goodsDetail: GoodsDetailBean? = null
    var fromSearchBarcode: String? = null
    /**
     * Request body for the cart save. It is filled piecemeal by the price watchers, the remark
     * pickers, the cart response and submitAddCart.
     */
    @Volatile
    var goodsInCart: GoodsInCartBean = GoodsInCartBean()
    /**
     * Copied into goodsInCart.isNew on every submit.
     */
    var isNew: Boolean = false
    /**
     * Set by loadGoods. setUserVisibleHint reloads the UI the next time the page becomes visible
     * and then clears it.
     */
    var refresh: Boolean = false
    /**
     * True when handleGoodsInCart found that the cart line's units changed. In that case the
     * stored cart unit and price are not reapplied.
     */
    var cartChanged: Boolean = false
    /**
     * Decides how a non-async save ends: finish with RESULT_OK for the list, or a toast and finish
     * otherwise.
     */
    private var comeFromList: Boolean = false
    /**
     * Blocks a second submit while one is pending. It is cleared on async success, an empty price,
     * a save error or onDestroyView.
     */
    @Volatile
    var submitting: Boolean = false

    /**
     * Makes resisterBus subscribe at most once per fragment instance.
     */
    @Volatile var busRegistered: Boolean = false

    /**
     * Price types from configuration. initPriceListView builds nothing until this and its prices
     * are set.
     */
    @Volatile var priceTypeListInfo: PriceTypeListInfo? = null


    private lateinit var orderCommitDiscountView: View
    private lateinit var singleSpcBottomView: View
    private lateinit var multSpcBottomView: View
    private lateinit var goodsImageView: ImageView
    private lateinit var headerLayout: RelativeLayout
    private lateinit var titleView: TextView
    private lateinit var customNumberView: TextView
    private lateinit var priceUnitView: TextView
    private lateinit var lineTopView: View


    private lateinit var discountPriceEdit: SecurityEditText
    private lateinit var discountUnitView: TextView
    private lateinit var priceItemView: SpinerSelectEditItemView
    private lateinit var skuAttrListView: OrderSKuAttrListView
    private lateinit var remarkHistoryImage: ImageView
    private lateinit var remarkView: TextView
    private lateinit var remarkLayout: RelativeLayout
    private lateinit var scrollView: ScrollView
    private lateinit var bubbleTitleView : TextView
    private lateinit var bubbleCloseView : TextView
    private lateinit var bubblePopupLayout : BubbleRelativeLayout
    private lateinit var selectTextView: TextView
    private lateinit var goodsAmountView: TextView
    private lateinit var layoutCount: LinearLayout
    private lateinit var optionCountView: TextView
    private lateinit var goodsKindView: TextView
    private lateinit var clearButton: Button
    private lateinit var multSpcSaveButton: Button
    private lateinit var singleGoodsAmountView: TextView
    private lateinit var singleSaveButton: Button
    private lateinit var rootLayout: RelativeLayout

    /**
     * The spinner text has the form price/unit, so "12.50/box" yields "12.50". Without a slash the
     * whole text is returned, and a missing view yields the text "null".
     */
    private val selectedPriceText: String
        get() = priceItemView.selectEditView?.text.toString().substringBefore("/")

    /**
     * Unit half of the same spinner text; "12.50/box" yields "box".
     */
    private val selectedUnitText: String
        get() = priceItemView.selectEditView?.text.toString().substringAfter("/")


    /**
     * Request code that links the remark editor launched in setListeners to onActivityResult.
     */
    var remarkRequestCode = 100
    /**
     * Created lazily by initKeyboard and passed to the SKU list. It is dropped in onDestroyView so
     * the next view gets a keyboard bound to its own scroll view.
     */
    var keyboard: SecurityKeyboard? = null

    /**
     * The latest discount and sale watchers are kept so they can be removed before the code writes
     * into the fields.
     */
    var discountTextWatcher: TextWatcher? = null
    var saleTextWatcher: TextWatcher? = null
    private var priceSelectTextWatcher: TextWatcher? = null

    /**
     * Every call makes a new watcher and records it, so callers remove the previous one first;
     * otherwise watchers would stack. When the price is edited, the sale watcher is detached so
     * the rate written back does not recompute the price. The price is then pushed to goodsInCart,
     * and a fresh sale watcher is attached.
     */
    private fun createDiscountTextWatcher(): TextWatcher {
        val watcher = object : ConditionTextWatcher(discountPriceEdit) {

            override fun afterTextChanged(s: Editable?) {
                priceItemView.saleEditView?.removeTextChangedListener(saleTextWatcher)
                updateSaleRate(s)
                updatePrice(s?.toString())
                priceItemView.saleEditView?.addTextChangedListener(createSaleTextWatcher())
                super.afterTextChanged(s)
            }
        }
        discountTextWatcher = watcher
        return watcher
    }

    /**
     * The rate is typed price / reference price * 100; a reference of 20 and a typed 15 give 75. A
     * blank input or a changed unit resets the rate to 100. A zero or unparsable reference gives
     * 0.
     */
    private fun updateSaleRate(s: Editable?) {
        // 有输入且单位未变化时按进货价计算折扣，进货价为空或为0时折扣为0，其余情况折扣为100
        if (s != null && !s.toString().isBlank() && !priceItemView.unitHasChanged) {
            if (priceItemView.mPriceSimpleListItem?.editText != null) {
                val purchasePrice = priceItemView.mPriceSimpleListItem?.editText?.toString()?.parseDoubleOrZero()
                // Guards calcDiscountRate, which divides by this reference price.
                if (purchasePrice != 0.0) {
                    priceItemView.saleEditView?.setPriceText(calcDiscountRate(s).toString())
                    return
                }
            }
            priceItemView.saleEditView?.setText("0")
            return
        }
        priceItemView.saleEditView?.setText("100")
    }


    /**
     * Minimum quantity handed to the SKU list: the goods' minimum order amount when
     * AppSettings.isInitOrderNum is on, which can be null, otherwise 1.0.
     */
    val minBuyNumber: Double?
        get() = if (AppSettings.isInitOrderNum) {
            goodsDetail?.minOrderAmount?.toDouble()
        } else {
            1.0
        }

    /**
     * Remark last picked from history. It preselects that entry the next time the history dialog
     * opens.
     */
    var selectedRemark: String? = null


    // 监听销售价格修改
    private fun createSaleTextWatcher(): TextWatcher {
        // The condition passed here accepts every change. When the rate is edited, the discount
        // price becomes reference * min(rate, 100) / 100. A reference of 20 at rate 80 gives 16.0,
        // and rate 150 is capped to give 20.0. A rate of 0 leaves the reference price as is. With
        // no reference price the discount field is cleared.
        val watcher = object : ConditionTextWatcher(priceItemView.saleEditView!!, { _, _, _ -> true }) {

            override fun afterTextChanged(s: Editable?) {
                if (s != null && !s.toString().isBlank()) {
                    //计算折扣
                    discountPriceEdit.removeTextChangedListener(discountTextWatcher)
                    var calrePrice: Double? = null
                    val priceTypeInfo = priceItemView.mPriceSimpleListItem
                    val teptPrice = priceTypeInfo?.editText
                    if (priceTypeInfo != null && teptPrice != null) {
                        calrePrice = teptPrice.toString().parseDoubleOrZero()
                    }
                    if (s.toString().parseDoubleOrZero() != 0.0 && calrePrice != null && calrePrice != 0.0) {
                        val deCalre = s.toString().parseDoubleOrZero()
                        calrePrice = calrePrice * (Math.min(deCalre, 100.0) / 100.0)
                    }
                    discountPriceEdit.setText((calrePrice ?: "").toString())
                    discountPriceEdit.addTextChangedListener(createDiscountTextWatcher())
                    // Called directly because the discount watcher was detached when setText ran.
                    updatePrice((calrePrice ?: "").toString())
                }
                super.afterTextChanged(s)
            }
        }
        saleTextWatcher = watcher
        return watcher
    }


    override fun getLayoutId(): Int = R.layout.fragment_goods_add_cart

    /**
     * Only bus registration happens here. Goods data is bound later through loadData and
     * waitUiInflated.
     */
    override fun initData(savedInstanceState: Bundle?) {
        resisterBus()
    }

    override fun isOpenAsyncLoadLayout() = true

    /**
     * Reports whether the goods were bound, as computed by startRefreshUIData.
     */
    override suspend fun loadData(): Boolean {
        return startRefreshUIData()
    }

    /**
     * Order matters. The header is bound first, and initKeyboard inside it prepares the keyboard
     * for the SKU list. Inventory is built from the SKUs and fed through the same handler as a
     * network result. Price types are stored from the goods' own config, which initPriceListView
     * needs. Only after initGoodsEditBean calls back are the SKU list and the price list built.
     * The result is false when the view or the goods are still missing after waiting.
     */
    private suspend fun startRefreshUIData(): Boolean {
        var isSuccess = false
        waitUiInflated {
            if (isViewCreated() && goodsDetail != null) {
                bindGoodsDetail(goodsDetail)
                goodsDetail?.skus?.let {
                    goodsDetail?.inventory =
                        InventoryInfoBean.setInventory(it, goodsDetail?.goodsId!!)
                    onCommonInventoryInfoBeanListResult(
                        "web/inventory-srv/v0/logic/inventoryInfoList",
                        goodsDetail?.inventory!!
                    )
                }
                goodsDetail?.priceTypes?.configPriceTypeList?.let {
                    onCommonPriceTypeListResult("web/goods-srv/v1/Config/GetPriceTypeList", it)
                }
                goodsDetail?.initGoodsEditBean(this) {
                    launch {
                        waitUiInflated {
                            showSkuListView(goodsDetail?.goodsEditBean)
                        }
                        initPriceListView(goodsDetail?.goodsEditBean)
                    }
                }
                isSuccess = true
            } else {
                isSuccess = false
            }
        }
        return isSuccess
    }


    /**
     * Rebuilds only the price/unit spinner. It is used after the authorization lookup fails, so
     * fillPriceLists runs again with no authorization elements.
     */
    private fun loadBusinessData() {
        launch {
            waitUiInflated()
            if (isViewCreated() && goodsDetail != null) {
                val goodsEditBean = goodsDetail?.goodsEditBean
                initPriceListView(goodsEditBean)
            }
        }
    }

    /**
     * Runs the action at once if the view exists and the goods are loaded. Otherwise it polls
     * every 20 ms, at most 100 times (about 2 s). It then runs the action on the fragment's
     * context whether or not the wait succeeded, so actions re-check readiness themselves.
     */
    private suspend fun waitUiInflated(action: () -> Unit = {}) {
        if (isViewCreated() && goodsDetail != null) {
            action()
        } else {
            withContext(SupervisorJob() + Dispatchers.IO) {
                var count = 0
                while (true) {
                    if (!isViewCreated() || goodsDetail == null) {
                        delay(20)
                    } else {
                        break
                    }
                    count++
                    if (count >= 100) break
                }
                // Switch back to the fragment's context to perform UI operations
                withContext(this@AddCartFragment.coroutineContext) { action() }
            }
        }
    }

    /**
     * The selection watcher is replaced, not added, before any early return, so picking a spinner
     * entry copies its price and unit into the discount field through setPriceAndUnit. The lists
     * are built only when the units, price lists and configured price types all exist. The
     * discount watchers are detached while the spinner is refreshed, the price is synced, and then
     * fresh watchers and input filters are attached to both fields.
     */
    private suspend fun initPriceListView(goodsEditBean: GoodsEditBean?) {
        val selectTextWatcher = object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                setPriceAndUnit(selectedPriceText, selectedUnitText, "price_list")
            }
        }
        priceItemView.selectEditView?.removeTextChangedListener(priceSelectTextWatcher)
        priceSelectTextWatcher = selectTextWatcher
        priceItemView.selectEditView?.addTextChangedListener(selectTextWatcher)

        if (goodsEditBean?.units == null || goodsEditBean.priceLists == null) return
        val priceListInfo = priceTypeListInfo ?: return
        if (priceListInfo.prices == null) return

        var bean = priceItemView.getItemBean()

        // 在主线程构建价格和单位列表
        withContext(this@AddCartFragment.coroutineContext) {
            // Price items are built before unit items. buildPriceItems sets the selected
            // price-type id on the spinner as a side effect.
            bean?.priceList = buildPriceItems(goodsEditBean, priceTypeListInfo)
            bean?.unitList = buildUnitItems(goodsEditBean)
        }

        // Watchers are removed so updateView's writes do not trigger the rate recalculation;
        // updatePrice syncs the price explicitly afterwards.
        discountPriceEdit.removeDecimalWatcher()
        discountPriceEdit.removeTextChangedListener(discountTextWatcher)
        priceItemView.updateView(bean)
        updatePrice(discountPriceEdit.text?.toString())
        discountPriceEdit.addTextChangedListener(createDiscountTextWatcher())
        discountPriceEdit.setEditNumberFilter(integerDigits = AmountLimitManager.priceDecimals)
        priceItemView.saleEditView?.setSelectAllOnFocus(true)
        priceItemView.saleEditView?.removeDecimalWatcher()
        priceItemView.saleEditView?.setEditDigitsFilter(false, 3)
        priceItemView.saleEditView?.removeTextChangedListener(saleTextWatcher)
        priceItemView.saleEditView?.addTextChangedListener(createSaleTextWatcher())
        discountPriceEdit.setSelectAllOnFocus(true)
    }


    /**
     * Makes one number keyboard per view. It needs scrollView, so it must run after initViews.
     */
    private fun initKeyboard() {
        if (keyboard == null) {
            val builder = KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
            keyboard = SecurityKeyboard(scrollView, builder)
        }
    }


    /**
     * The first unit becomes the selected reference entry. Every later unit gets a label like
     * "box=12 piece": its conversion, as formatDouble renders it, against the first unit's name.
     * Ids after the first carry a trailing space, which is why readers trim them. The default unit
     * sets the selected id, and a unit from a barcode search overrides it because it is applied
     * after the loop.
     */
    private fun buildUnitItems(goodsEditBean: GoodsEditBean?): ArrayList<SimpleListItem> {
        val units = goodsEditBean?.units
        val unitList = ArrayList<SimpleListItem>()
        if (units != null) {
            var selectUnits: GoodsUnit? = null
            for ((index, value) in units.withIndex()) {
                if (index == 0) {
                    val entity = SimpleListItem(
                        value.unitId.toString(), 2,
                        value.unitName.toString(),
                        true, false, null, null, null, null,
                        value.unitName.toString()
                    )
                    unitList.add(entity)
                    selectUnits = value
                } else {
                    val entity = SimpleListItem(
                        "${value.unitId} ", 2,
                        "${value.unitName}=${value.conversionNumber.formatDouble()} ${selectUnits?.unitName}",
                        false, false, null, null, null, null,
                        value.unitName.toString()
                    )
                    unitList.add(entity)
                }
                if (value.isDefault == true) {
                    priceItemView.mUnitSimpleListItem?.id =
                        value.unitId.toString()
                }
            }

            //条形码搜索窜过来需要设置单位
            val barcodeUnitId = goodsDetail?.getFromFearchBarcodeUnitId()
            if (barcodeUnitId != null) {
                priceItemView.mUnitSimpleListItem?.id = barcodeUnitId.toString()
            }
        }
        return unitList
    }

    /**
     * The subscription is tied to this fragment by addToBus and released by Bus.unregister in
     * onDestroy.
     */
    private fun resisterBus() {
        if (busRegistered) return
        busRegistered = true
        Bus.observe<AddCartEvent>()
            .subscribe { updateAddCartInfoView(it) }
            .addToBus(this)
    }

    /**
     * Tapping the header opens the goods detail. Tapping the remark opens the editor, whose result
     * comes back in onActivityResult. Tapping the remark row loads remark history, handled in
     * onCommonRemarkHistoryListResult. The clear button zeroes the quantities, and both save
     * buttons submit.
     */
    override fun setListeners() {
        headerLayout.setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                GoodsDetailShowActivity::class.java,
                arrayOf("GOODSID" to goodsDetail?.goodsId)
            )
        }
        remarkView.setOnClickListener {
            val requestCode = remarkRequestCode
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    BaseCartRemarkActivity::class.java,
                    arrayOf("CONTENT" to (goodsInCart.remark ?: ""), "REMARKLEMTHED" to 50)
                ),
                requestCode
            )
        }
        remarkLayout.setOnClickListener {
            val reqBean =
                RemarkHistoryReq(RemarkHistoryType.GOODS_SALE.key)
            mPresenter.loadRemarkHistory("web/order-srv/v2/Common/remarkHistory", reqBean)
        }
        clearButton.setOnClickListener {
            clearSkuNumbers()
        }
        multSpcSaveButton.setOnClickListener {
            submitAddCart()
        }
        singleSaveButton.setOnClickListener {
            submitAddCart()
        }

    }

    /**
     * Bus events switch between the single-spec and multi-spec bottom bars. Multi-spec shows
     * amount, kind and option count, while single-spec shows only the amount. Null values leave
     * the previous text in place.
     */
    private fun updateAddCartInfoView(event: AddCartEvent?) {
        if (event != null) {
            singleSpcBottomView.setVisibleOrGone(!event.isMultSpc)
            multSpcBottomView.setVisibleOrGone(event.isMultSpc)
            if (event.isMultSpc) {
                event.goodsAmount?.let { amount -> goodsAmountView.setFormattedPrice(amount) }
                event.goodsKind?.let { kind -> goodsKindView.setNumberText(kind) }
                event.optionCount?.let { count -> optionCountView.setNumberText(count) }
            } else {
                event.goodsAmount?.let { amount -> singleGoodsAmountView.setFormattedPrice(amount) }
            }
        }
    }

    /**
     * Sets every SKU quantity in the current map to 0 in place, then pushes the same objects back
     * so the list redraws.
     */
    private fun clearSkuNumbers() {
        val skuNumberMap = skuAttrListView.getCurrentSkuMap()
        if (skuNumberMap != null) {
            for ((_, value) in skuNumberMap) {
                value.number = 0.0
            }
            skuAttrListView.addSkuNumbers(skuNumberMap.values.toList())
        }
    }

    /**
     * asycAddCart is true for background saves from refreshCart. On success those only clear
     * submitting, while a normal save closes the screen. An empty price aborts before any request,
     * and clears the flag so the user can retry. Ids are trimmed because the unit ids built in
     * buildUnitItems can end with a space.
     */
    private fun submitAddCart(asycAddCart: Boolean = false) {
        if (submitting) return
        submitting = true
        if (TextUtils.isEmpty(discountPriceEdit.text?.toString())) {
            submitting = false
            context?.showContextToast("价格不能为空")
            return
        }
        goodsInCart.isNew = isNew
        goodsInCart.version = goodsDetail?.version
        goodsInCart.numbers = collectSkuNumbers()
        goodsInCart.price =
            discountPriceEdit.text?.toString()?.formatAmount()
        goodsInCart.goodsId = goodsDetail?.goodsId
        goodsInCart.priceTypeId = priceItemView.mPriceSimpleListItem?.id?.trim()?.toLong()
        goodsInCart.unitId = priceItemView.mUnitSimpleListItem?.id?.trim()?.toLong()
        mPresenter?.commonPostAddGoodsCart(
            ApiService.CART_SAVE_GOODS,
            goodsInCart,
            true,
            isAsycAddCart = asycAddCart
        )
    }

    /**
     * Keeps only nonzero quantities. A map holding 0, 2 and 0.5 yields two entries.
     */
    private fun collectSkuNumbers(): List<OrderSkuNumber> {
        val numbers = ArrayList<OrderSkuNumber>()
        val skuNumbers = skuAttrListView.getCurrentSkuMap()
        if (skuNumbers != null) {
            val numberList = skuNumbers.values.filter { it.number.toString().parseDoubleOrZero() != 0.0 }
            numbers.addAll(numberList)
        }
        return numbers
    }

    /**
     * In "cart" mode the price is always written. In other modes the first fill is skipped when
     * the goods already has a cart line, so the spinner's default price does not replace the price
     * restored by bindGoodsInCart. priceFillPending is cleared after that first call, so later
     * spinner picks always write. A null unit leaves the unit label unchanged.
     */
    private fun setPriceAndUnit(price: String?, unit: String?, mode: String) {
        if ("cart" == mode) {
            discountPriceEdit.setText(price)
            if (unit != null) {
                discountUnitView.text = "/$unit"
            }
        } else {
            // 首次填充且为购物车物品时不覆盖已有进货价
            val enabled = priceFillPending
                    && goodsDetail?.goodsInCart != null
            if (!enabled) {
                discountPriceEdit.setText(price)
                if (unit != null) {
                    discountUnitView.text = "/$unit"
                }
            }
            priceFillPending = false
        }
    }



    /**
     * Rescales the last order price to every unit of the goods. For example, a last price of 30
     * for a box with conversion 12 gives a piece with conversion 1 a price of 1 / 12 * 30 = 2.5,
     * and the box keeps 30. If the last unit is not found, the reference conversion stays 1.0.
     * With no last price every unit gets 0. Every unit needs a non-null conversionNumber.
     */
    private fun buildLastPriceItem(
        lastOrderInfo: LastOrderInfo?,
        goodsBean: GoodsDetailBean?
    ): SimpleListItem {
        // 步骤 1: 确定参考单位的换算值，预设为 1.0
        var referenceConversion: Double = 1.0
        // 根据上一次下单的单位ID，在当前商品的单位列表中查找对应的换算值
        goodsBean?.goodsUnit?.firstOrNull { it?.unitId == lastOrderInfo?.lastUnitId }?.let { unit ->
            referenceConversion = unit.conversionNumber ?: 1.0
        }

        // 步骤 2: 获取上一次的基准价格
        val lastPrice: Number = lastOrderInfo?.lastPrice ?: 0
        val baseUnitPrice = lastPrice.toString().parseDoubleOrZero()

        // 步骤 3: 根据所有单位的换算值，计算出各自的参考价格
        val calculatedPrices = ArrayList<Price>()
        goodsBean?.goodsUnit?.forEach { unit ->
            // 计算公式: (该单位的换算值 / 参考换算值) * 基准价格
            val targetPrice = unit?.conversionNumber!! / referenceConversion * baseUnitPrice

            calculatedPrices.add(
                Price(
                    targetPrice.toString().formatAmount(),
                    unitIndex = unit?.unitId
                )
            )
        }

        return SimpleListItem(
            PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString(),
            2,
            PurchasePriceType.LASTTIME_PRICE.priceName,
            true,
            false, null,
            PurchasePriceType.LASTTIME_PRICE.priceName,
            null,
            null,
            null,
            null,
            null,
            null,
            calculatedPrices
        )
    }


    /**
     * Only the cart-save response is handled. An async save just re-enables submitting, while a
     * normal save finishes the host activity with a result or a toast depending on comeFromList.
     */
    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        if (path == ApiService.CART_SAVE_GOODS) {
            if (result.isAsycAddCart == true) {
                submitting = false
            } else {
                if (comeFromList) {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                } else {
                    context?.showContextToast("添加成功")
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Saves in the background without leaving the page, and only once the lazy page is ready.
     */
    override fun refreshCart() {
        if (isLazyReady()) {
            submitAddCart(true)
        }
    }

    override fun onCartItemResult(path: String, result: CartInfo, itemId: String) {
    }

    /**
     * The base unit is the one whose conversion is exactly 1.0; if several match, the last one
     * wins. Its price list entry with isDefault 1 becomes the header label, such as "12.5/piece".
     * With no default price the label shows 0 for that unit.
     */
    private fun updatePriceUnitText() {
        var baseUnitId: Long? = null
        var baseUnitName: String? = null
        goodsDetail?.goodsUnit?.forEach { g ->
            if (g.conversionNumber == 1.0) {
                baseUnitId = g.unitId
                baseUnitName = g.unitName
            }
        }
        val basePriceList = goodsDetail?.priceLists?.filter { g -> g.unitId == baseUnitId }
        var basePrice: String? = null
        basePriceList?.forEach { g ->
            if (g.isDefault == 1) {
                basePrice = g.price
            }
        }
        if (basePrice == null) {
            priceUnitView.text = "0/$baseUnitName".styleDecimalPart()
        } else {
            priceUnitView.text = "${basePrice!!.formatAmount()}/$baseUnitName".styleDecimalPart()
        }
    }

    /**
     * The header label is always rewritten through updatePriceUnitText.
     */
    private fun refreshPriceUnit(goodsBean: GoodsDetailBean? = goodsDetail) {
        val defaultUnit = goodsBean?.goodsUnit?.firstOrNull {
            it.isDefault == BooleanStringType.TRUE.number
        }
        val defaultPriceType = priceTypeListInfo?.prices?.firstOrNull {
            it.isDefault == true
        }
        val price = goodsBean?.priceLists?.firstOrNull {
            it.unitId == defaultUnit?.unitId && defaultPriceType?.priceTypeId == it.priceTypeId
        }
        updatePriceUnitText()
    }

    /**
     * Typed price / reference price * 100, floored at 0 but not capped. With a reference of 20, an
     * input of 15 gives 75.0 and 30 gives 150.0. Callers must ensure the reference is non-null and
     * nonzero.
     */
    private fun calcDiscountRate(s: Editable) = Math.max(
        s.toString().parseDoubleOrZero() / priceItemView.mPriceSimpleListItem?.editText?.toString()
            ?.parseDoubleOrZero()!! * 100, 0.0
    )

    /**
     * Stores the configured price types for initPriceListView and may show the price-type hint
     * bubble.
     */
    override fun onCommonPriceTypeListResult(path: String, configPriceTypeList: PriceTypeListInfo) {
        this.priceTypeListInfo = configPriceTypeList
        showBubbleIfNeeded()
    }

    // 显示气泡提示
    private fun showBubbleIfNeeded() {
        val hasShownBubble = AppPrefsUtils.getBoolean("Bubble_Add_Cart", false)
        if (!hasShownBubble && !bubbleShown) {
            showBubble()
        }
    }

    /**
     * Main-looper handler so the delayed hide touches the view on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val hideBubbleRunnable = Runnable {
        bubblePopupLayout.setVisibleOrGone(false)
    }
    // 显示气泡
    private fun showBubble() {

        if (bubblePopupLayout.visibility == View.VISIBLE) {
            return
        }

        bubbleShown = true
        bubbleTitleView.text = "点这里可以选择价格类型"
        bubbleCloseView.setOnClickListener {
            AppPrefsUtils.putBoolean("Bubble_Add_Cart", true, false)
            bubblePopupLayout.setVisibleOrGone(false)
        }
        bubblePopupLayout.setVisibleOrGone(true)
        scheduleBubbleHide(10000L)
    }

    /**
     * Cancels any pending hide first, so at most one is queued. A zero or negative delay only
     * cancels.
     */
    fun scheduleBubbleHide(delayMillis: Long) {
        handler.removeCallbacks(hideBubbleRunnable)
        if (delayMillis > 0L) {
            handler.postDelayed(hideBubbleRunnable, delayMillis)
        }
    }


    /**
     * Each history item's id is its index, and the listener parses it back to look up the remark.
     * The preselected position is the last entry equal to selectedRemark, or -1 when none matches.
     * A null remark list opens no dialog. The chosen remark updates the view, goodsInCart and
     * selectedRemark together.
     */
    override fun onCommonRemarkHistoryListResult(
        path: String,
        result: RemarkHistoryBeanList
    ) {
        var position = -1
        val remarks: List<String>? = result.remarks
        if (remarks != null) {
            val remarkItems = ArrayList<SimpleListItem>()
            for (index in remarks.indices) {
                val remarkText = remarks[index]
                remarkItems.add(SimpleListItem(index.toString(), 2000, remarkText))
                if (remarkText == selectedRemark) {
                    position = index
                }
            }
            BaseBottomSelectDialogFragment.newInstance(
                "最近使用备注信息",
                remarkItems,
                position.toLong(),
                object : BaseBottomSelectDialogFragment.ItemSelectListener {
                    override fun onItemSelected(each: String?, label: String?) {
                        each?.let {
                            val pos = it.toInt()
                            selectedRemark = remarks[pos]
                            goodsInCart.remark = remarks[pos]
                            remarkView.text = goodsInCart.remark ?: ""
                        }
                    }
                })
                .show(childFragmentManager, "BaseBottomSelectDialogFragment")
        }
    }

    /**
     * handleGoodsInCart runs first because its result, cartChanged, decides whether the stored
     * unit is reapplied. Non-traveler clients get a last-price entry at the head of the price
     * list, unless the first item already has id -1. The configured tag becomes the price type
     * unless it is the last-price tag with no nonzero last price. For an existing cart line, the
     * stored unit, price type and remark then override the tag.
     */
    override fun onGoodsInCartResult(path: String, result: GoodsInCartBean) {

        if (path == "web/order-srv/v1/Common/GoodsInCart") {
            cartChanged = handleGoodsInCart(result)
            if (!isCartInfoHidden()) {
                goodsInCart.itemId = result.itemId
            }

            var isLastTime = false
            val priceSave = priceItemView.getItemBean()


            //当标签配置为上次价格时,则选择上一次价格,此处判断该标签上次是否有价格,有价格才默认,没有价格,默认为当前标签
            val priceClient = CartOrderClientInfo()
            // Built only to ask isTravelerClient about the currently selected client alias.
            priceClient.cart_client_id = BaseConstant.selectedAlias
            if (!priceClient.isTravelerClient() && priceSave != null) {
                val priceList = priceSave.priceList
                if (priceList != null) {
                    if (priceList.firstOrNull()?.id != "-1") {
                        priceList.add(0, buildLastPriceItem(result.lastOrderInfo, goodsDetail))
                    }
                    val lastPrice: Number = result.lastOrderInfo?.lastPrice ?: 0
                    isLastTime = lastPrice.toString().parseDoubleOrZero() != 0.0
                }
            }
            val priceType = BaseConstant.tagName
            if (priceType != null) {
                if ((priceType != PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString() || (priceType == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString() && isLastTime))) {
                    priceItemView.mPriceSimpleListItem?.id = priceType.trim()
                    result.lastOrderInfo?.lastUnitId?.let { priceItemView.mUnitSimpleListItem?.id = it.toLong().toString() }
                }
            }
            if (!isItemIdEmpty()) {
                result.unitId?.let {
                    if (!cartChanged) {
                        priceItemView.mUnitSimpleListItem?.id = it.toLong().toString().trim()
                    }
                }
                result.priceTypeId?.let {
                    priceItemView.mPriceSimpleListItem?.id = it.toLong().toString().trim()
                }
                result.remark?.let {
                    remarkView.text = it
                    goodsInCart.remark = it
                }
            }
            bindGoodsInCart(priceSave, result)
            showSkuNumbers(result)
        }
    }

    /**
     * Requires skus and units, and also a loaded goodsDetail because of the multi-spec check. Edit
     * focus is requested only when the host is GoodsDetailActivity on tab 0.
     */
    private fun showSkuListView(goodsEditBean: GoodsEditBean?) {
        if (goodsEditBean == null || goodsEditBean.skus == null || goodsEditBean.units == null) {
            return
        }
        val attrList = goodsEditBean.attrs
        val skuList = goodsEditBean.skus!!
        val unitList = goodsEditBean.units!!
        val mult = goodsDetail?.isMulitSpc()!!
        val min = minBuyNumber
        val tableList = keyboard
        val keyListener = HideKeyboardKeyPressListener()
        val editTextHasFocus = if (activity is GoodsDetailActivity) {
            (activity as GoodsDetailActivity?)?.currentTab == 0
        } else {
            false
        }
        skuAttrListView.initAttrListView(
            attrList, skuList, unitList,
            mult, min, tableList, keyListener, editTextHasFocus
        ) { }
    }


    /**
     * Empty means the goods is not yet in the cart, so the cart-specific overrides are skipped.
     */
    private fun isItemIdEmpty(): Boolean {
        return goodsInCart.itemId.isNullOrEmpty()
    }

    /**
     * needShowGoodsInCartInfo is read only when itemId is empty, and must then be non-null.
     */
    private fun isCartInfoHidden(): Boolean {
        return goodsDetail?.itemId.isNullOrEmpty() && !goodsDetail?.needShowGoodsInCartInfo!!
    }

    /**
     * Works on a deep copy so goodsDetail itself is not changed. When the cart's units differ, it
     * returns true at once and defers the SKU check to the dialog's confirm. On confirm, an
     * existing line re-pushes the quantities captured before filtering, with SKUs that were
     * dropped set to 0. Otherwise the SKUs are checked directly and the result is false.
     */
    private fun handleGoodsInCart(data: GoodsInCartBean?): Boolean {
        goodsDetail?.copyDeep()?.let { goods ->
            goods.itemId = data?.itemId
            goods.buyInfo?.unit = data?.unit
            goods.buyInfo?.price = data?.price
            if (!goods.isCartInGoodsNoChange!!) {
                showUnitChangeDialog {
                    val shown = data?.numbers
                    checkSkuChange(goods, data)
                    if (!isItemIdEmpty()) shown?.map { if (data?.numbers.orEmpty().contains(it)) it else it.copy(number = 0.0) }?.let { skuAttrListView.addSkuNumbers(it) }
                }
                return !goods.isCartInGoodsNoChange!!
            }
            checkSkuChange(goods, data)
        }
        return false
    }

    /**
     * The action runs only on confirm; cancel just closes the dialog.
     */
    fun showUnitChangeDialog(method: () -> Unit) {
        RedTipDialog.create(
            activity,
            " 该商品的单位发生了变化\n继续将自动用新的单位下单",
            callBack = object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) { dailog.dismiss(); method() }
                override fun onCancel(dailog: RedTipDialog) { dailog.dismiss() }
            },
            btnStyle = 3,
            confirmString = "继续",
            cancelString = "取消"
        ).show()
    }

    /**
     * Only on-sale SKUs are kept. For example, quantities A = 2 and B = 3 with B off sale show one
     * toast, leave numbers as [A], and set the total number to 2.0. The total is recomputed after
     * filtering.
     */
    private fun checkSkuChange(
        goods: GoodsDetailBean,
        data: GoodsInCartBean?
    ) {
        val enableSkuIds = goods.skus?.filter { it.isSkuOnSale() }?.map { it.skuId }?.toMutableList()
            ?: mutableListOf()
        var wrongSkuId: Long? = null
        if (data != null) {
            val skuIds = data.numbers?.map {
                it.skuId
            }
            wrongSkuId = skuIds?.firstOrNull {
                !enableSkuIds.contains(it)
            }
        }
        if (wrongSkuId != null) {
            context?.showContextToast("商品规格发生了变化,请重新提交")
        }
        data?.let {
            it.numbers = it.numbers?.filter { skuNumber ->
                enableSkuIds.contains(skuNumber.skuId)
            }
        }
        data?.let { updateResume ->
            updateResume.number = updateResume.numbers?.sumOf { orderSkuNumber ->
                orderSkuNumber.number.toString().parseDoubleOrZero()
            }
        }
    }

    /**
     * Quantities are shown only for an existing cart line.
     */
    private fun showSkuNumbers(data: GoodsInCartBean?) {
        if (!isItemIdEmpty()) {
            data?.let { updateUnitInfo ->
                updateUnitInfo.numbers?.let {
                    skuAttrListView.addSkuNumbers(it)
                }
            }
        }
    }

    /**
     * The spinner is refreshed with priceSave, which may now contain the last-price entry. For an
     * unchanged existing line, the stored price and its unit name are written in "cart" mode. If
     * the stored unit is unknown, the default unit's name is used.
     */
    private fun bindGoodsInCart(priceSave: SpinnerSelectEditItemBean?, data: GoodsInCartBean) {
        priceItemView.updateView(priceSave)

        if (!isItemIdEmpty() && !cartChanged) {
            val price = (data.price ?: "0").formatAmount()
            if (price != null) {
                val unitId = data.unitId
                var unitName = goodsDetail?.goodsUnit?.firstOrNull {
                    it.unitId == unitId
                }?.unitName
                if (unitName.isNullOrEmpty()) {
                    goodsDetail?.goodsUnit?.firstOrNull {
                        BooleanStringType.getBoleanByNum(it.isDefault).value
                    }?.let {
                        unitName = it.unitName
                    }
                }
                setPriceAndUnit(price, unitName, "cart")
            }
        }
    }

    /**
     * True until the first non-cart setPriceAndUnit call. It guards that first write against
     * replacing a restored cart price.
     */
    private var priceFillPending = true
    /**
     * The keyboard is created here, before the SKU list is built in the edit-bean callback, which
     * passes it on. The bottom bar choice reads goodsDetail, not the argument, so goodsDetail must
     * be loaded.
     */
    private fun bindGoodsDetail(goodsBean: GoodsDetailBean?) {
        goodsImageView.loadPlaceholderImage(
            goodsBean?.picture,
            DefaultImages.goodsPictureRes
        )
        titleView.text = "${goodsBean?.goodsName}"
        refreshPriceUnit()
        goodsBean?.customNumber?.let {
            customNumberView.text = it
        }
        initKeyboard()
        val isSpc = goodsDetail?.isMulitSpc()!!
        singleSpcBottomView.setVisibleOrGone(!isSpc)
        multSpcBottomView.setVisibleOrGone(isSpc)
    }

    /**
     * A null price keeps the current goodsInCart price. The SKU list gets the price only when it
     * is non-empty, so that it can recompute amounts.
     */
    private fun updatePrice(price: String?) {
        price?.let {
            goodsInCart.price = it.formatAmount()
        }
        if (!TextUtils.isEmpty(goodsInCart.price)) {
            skuAttrListView.setCurrentPrice(goodsInCart.price?.parseDoubleOrZero()!!)
        }
    }

    /**
     * Attaches inventory per SKU, then passes the list view a new list holding the same SKUs.
     */
    override fun onCommonInventoryInfoBeanListResult(
        path: String,
        result: List<InventoryInfoBean>
    ) {
        if (path == "web/inventory-srv/v0/logic/inventoryInfoList") {
            val detail = goodsDetail
            if (detail != null) {
                bindInventory(detail.skus, result)
                skuAttrListView.updateInventoryInfo(detail.skus?.let { ArrayList(it) })
            }
        }
    }

    /**
     * Matches by skuId. A SKU with no match gets null, which clears any earlier value.
     */
    private fun bindInventory(
        skuList: List<SkuBean>?,
        inventoryInfoBean: List<InventoryInfoBean>?
    ) {
        if (skuList != null) {
            for (sku in skuList) {
                sku.inventoryInfoBean = inventoryInfoBean?.firstOrNull { it.skuId == sku.skuId }
            }
        }
    }

    /**
     * Storing goodsDetail is what releases waitUiInflated. goodsInCart is seeded with the goods
     * and cart-line ids here so that later saves target the same line.
     */
    override fun onGoodsDetailResult(path: String, result: GoodsDetailBean) {
        try {
            if (path == "web/goods-srv/v1/search/OrderDetailInfo") {
                this@AddCartFragment.goodsDetail = result
                this@AddCartFragment.fromSearchBarcode = result.fromSearchBarcode

                //初始化goodsinCath goodsID
                this@AddCartFragment.goodsInCart.goodsId = this@AddCartFragment.goodsDetail?.goodsId
                this@AddCartFragment.goodsInCart.itemId = this@AddCartFragment.goodsDetail?.itemId
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If loading authorization elements fails, the code proceeds as if the user has none: it shows
     * the discount view, rebuilds the price list under the restricted rules, and returns true
     * without calling super. A failed cart save clears submitting so the user can retry.
     */
    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = null
            showOrderCommitDiscount(path, AuthorizationElements())
            loadBusinessData()
            return true
        } else {
            if (path == ApiService.CART_SAVE_GOODS) {
                submitting = false
            }
            return super.onCommonInterceptorHandleError(text, path, code, exception)
        }
    }


    /**
     * Binds every lateinit view, so it must run before any method that touches them.
     */
    override fun initViews(view: View) {
        orderCommitDiscountView = view.findViewById(R.id.order_commit_discount)
        singleSpcBottomView =
            view.findViewById(R.id.layout_item_goods_add_cart_singe_spc_bottom)
        multSpcBottomView =
            view.findViewById(R.id.layout_item_goods_add_cart_mulitspc_bottom)
        goodsImageView = view.findViewById(R.id.goods_image)
        titleView = view.findViewById(R.id.tite)
        customNumberView = view.findViewById(R.id.customNumber)
        priceUnitView = view.findViewById(R.id.priceUnit)
        headerLayout = view.findViewById(R.id.Re_Header)
        lineTopView = view.findViewById(R.id.lineTop)
        priceItemView = view.findViewById(R.id.mSpinerPriceItemView)
        bubbleTitleView = view.findViewById(R.id.bubble_title)
        bubbleCloseView  = view.findViewById(R.id.bubble_tvClose)
        bubblePopupLayout  = view.findViewById(R.id.mBubblePopupWindow)
        selectTextView  = view.findViewById(R.id.selectText)
        discountPriceEdit = view.findViewById(R.id.discount_price)
        discountUnitView = view.findViewById(R.id.discount_unit)
        skuAttrListView = view.findViewById(R.id.mOrderSKuAttrListView)
        remarkHistoryImage = view.findViewById(R.id.iamge_remark_history)
        remarkView = view.findViewById(R.id.remark)
        remarkLayout = view.findViewById(R.id.remarkLayout)
        scrollView = view.findViewById(R.id.mScrollView)
        goodsAmountView =
            view.findViewById(R.id.goodsAmount)
        layoutCount =
            view.findViewById(R.id.layoutCount)
        optionCountView =
            view.findViewById(R.id.optionCount)
        goodsKindView =
            view.findViewById(R.id.goodsKind)
        clearButton =
            view.findViewById(R.id.clearButton)
        multSpcSaveButton = view.findViewById(R.id.mSaveBtnMultSpc)
        singleGoodsAmountView =
            view.findViewById(R.id.singleGoodsAmount)
        singleSaveButton = view.findViewById(R.id.mSingleSaveBtn)
        rootLayout = view.findViewById(R.id.mRootAddCart)
    }

    /**
     * Shows the discount section; the arguments do not affect the result.
     */
    private fun showOrderCommitDiscount(
        path: String?,
        authorizationElements: AuthorizationElements? = this.authorizationElements
    ) {
        orderCommitDiscountView.setVisibleOrGone(true)
    }

    /**
     * Turns the global lazy flag on before reloadLazily.
     */
    override fun clearInput() {
        LazyFragment.globalLazyEnabled = true
        reloadLazily()
    }

    override fun handleBarCode(barCode: String?): Boolean {
        return false
    }

    /**
     * Only records the request; the reload happens in setUserVisibleHint.
     */
    override fun loadGoods(refresh: Boolean) {
        this.refresh = refresh
    }

    override fun setIsNew(isNew: Boolean) {
        this.isNew = isNew
    }

    override fun setComeFromList(isComeFromList: Boolean) {
        comeFromList = isComeFromList
    }

    override fun injectOrderComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    /**
     * Any result code is accepted as long as data is present. An absent CONTENT extra clears the
     * remark.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == remarkRequestCode && data != null) {
            goodsInCart.remark = data.getStringExtra("CONTENT")
            remarkView.text = goodsInCart.remark ?: ""
        }
    }

    /**
     * refresh is cleared only after the reload has finished, within the same coroutine.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && refresh) {
            launch {
                startRefreshUIData()
                refresh = false
            }
        }
    }

    override fun onDestroy() {
        Bus.unregister(this)
        super.onDestroy()
    }

    /**
     * The pending hide is cancelled so it cannot touch a destroyed view, and the keyboard, bound
     * to the old scroll view, is dropped.
     */
    override fun onDestroyView() {
        submitting = false
        handler.removeCallbacks(hideBubbleRunnable)
        keyboard = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Shared by all instances for the process lifetime.
         */
        private var bubbleShown: Boolean = false

        fun isBubbleShown(): Boolean {
            return bubbleShown
        }

        fun setBubbleShownValue(value: Boolean) {
            bubbleShown = value
        }

        /**
         * 为列表中所有为 null 的价格列表初始化 ArrayList
         */
        private fun ensurePriceLists(list: List<PriceTypeBean>?) {
            list?.forEach { bean ->
                if (bean.priceList == null) {
                    bean.priceList = ArrayList()
                }
            }
        }

        /**
         * 将商品中的价格信息填充到 list 中各个 PriceTypeBean 的 priceList 中
         */
        private fun AddCartFragment.fillPriceLists(goodsEditBean: GoodsEditBean?, list: List<PriceTypeBean>?) {
            for (priceList in goodsEditBean?.priceLists!!) {
                if (priceList == null) continue
                val prices = priceList.prices ?: continue
                for (price in prices) {
                    if (list == null) continue
                    val targetBean = list.firstOrNull { bean ->
                        price.priceTypeId == bean.priceTypeId
                    }
                    if (targetBean != null) {
                        if (targetBean.priceList == null) {
                            targetBean.priceList = ArrayList()
                        }
                        if (hasAuthorization(
                                authorizationElements,
                                AuthorizationPages.addCartDetailPage.Elements.ModifyPrice
                            )
                        ) {
                            targetBean.priceList?.add(
                                Price(price.price, unitIndex = priceList.unitId)
                            )
                        } else {
                            val priceTypeId = price.priceTypeId?.toString()?.trim()
                            if (priceTypeId == BaseConstant.tagName) {
                                val selectedUnitId = priceItemView.mUnitSimpleListItem?.id
                                if (selectedUnitId == priceList.unitId?.toString()) {
                                    targetBean.priceList?.add(
                                        Price(price.price, unitIndex = priceList.unitId)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * 根据商品价格列表和价格类型信息构建价格条目
         */
        private fun AddCartFragment.buildPriceItems(
            goodsEditBean: GoodsEditBean?,
            configPriceTypeList: PriceTypeListInfo?
        ): ArrayList<SimpleListItem> {
            val priceItems = ArrayList<SimpleListItem>()
            if (goodsEditBean?.priceLists == null || configPriceTypeList == null) return priceItems
            val priceTypes = configPriceTypeList.prices ?: return priceItems

            val buildPriceTypeList = BaseUnitTabLayout.buildPriceTypeList(goodsEditBean.priceLists!!, priceTypes, true)
            buildPriceTypeList?.filter { it.isInGoodsBean == true }?.let { inGoodsList -> fillPriceLists(goodsEditBean, inGoodsList) }

            buildPriceTypeList?.filter { it.isInGoodsBean != true }?.let { notInGoodsList -> ensurePriceLists(notInGoodsList) }

            // 格式化所有价格
            buildPriceTypeList?.flatMap { it.priceList ?: ArrayList() }?.forEach { price ->
                price.price = "${price.price}".formatAmount()
            }

            buildPriceTypeList?.filter { !it.priceList.isNullOrEmpty() }?.forEach { type ->
                if (type.isDefault == true) {
                    priceItems.add(SimpleListItem(type.priceTypeId.toString(), 2, type.priceName, true,
                            false, null, type.priceName, null, null, null, null, null, null,
                            type.priceList)
                    )
                    val tagId = BaseConstant.tagName
                    if (tagId.isNullOrEmpty()) {
                        priceItemView.mPriceSimpleListItem?.id = type.priceTypeId.toString()
                    } else if (tagId == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                        // 上次价格
                        if (goodsDetail?.goodsInCart?.lastOrderInfo?.lastPrice != null) {
                            priceItemView.mPriceSimpleListItem?.id = tagId.trim()
                        } else {
                            priceItemView.mPriceSimpleListItem?.id = type.priceTypeId.toString()
                        }
                    } else {
                        priceItemView.mPriceSimpleListItem?.id = tagId.trim()
                    }
                } else {
                    priceItems.add(SimpleListItem(type.priceTypeId.toString(), 2, type.priceName, false,
                            false, null, type.priceName, null, null, null, null, null, null,
                            type.priceList)
                    )
                }
            }
            return priceItems
        }
    }

}
