/*
 * Implements the add-to-cart screen for one purchase-order goods item: it shows the goods header,
 * a price-type and unit selector, a discount price field linked to a sale percentage, per-SKU
 * quantities and a remark, then posts the result to the cart. Presenter callbacks fill the shared
 * state in stages: goods detail, the price type list, inventory and the existing cart line.
 * `waitUIInflateFinished` holds rendering until the view, `goodsDetail` and
 * `priceTypeListInfo.prices` are all present, polling for about 10 seconds. `goodsInCart` is the
 * working copy that every callback and watcher writes into, and `submitAddCart` sends it. The
 * `submitting` flag ensures only one save request is in flight, and it is cleared again on the
 * async save result, on errors for the save path, on an empty price and in `onDestroyView`.
 */
package com.kotlin.purchaseorder.ui.cart.addcart

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.LastOrderInfo
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.PurchasePrice
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.detail.copyDeep
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.remark.RemarkHistoryType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.removeDecimalWatcher
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.service.ApiService
import com.kotlin.base.ui.fragment.LazyFragment
import com.kotlin.base.widgets.ConditionTextWatcher
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setFormattedPrice
import com.kotlin.business.utils.setNumberText
import com.kotlin.base.ext.setDecimalInput
import com.kotlin.business.utils.setSignedDigitsText
import com.kotlin.goodscenter.data.protocol.event.AddCartEvent
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailShowActivity
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.ui.order.cashier.DialogConfirmListener
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.data.protocol.item.SpinnerSelectEditItemBean
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpLazyFragment
import com.kotlin.purchaseorder.ui.cart.base.BaseCartRemarkActivity
import com.kotlin.purchaseorder.weiget.OrderSKuAttrListView
import com.kotlin.purchaseorder.weiget.item.SpinerSelectEditItemView
import addcart.nav.AddCartView
import app.image.DefaultImages
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

/**
 * The host drives this fragment through the AddCartView overrides: `setIsNew`, `setComeFromList`,
 * `loadGoods`, `refreshCart` and `clearInput`; the presenter reports back through the
 * `on...Result` callbacks.
 */
@Route(path = "/purchase/orderCenter/fragment/add_cart")
class AddCartFragment : BaseCartMvpLazyFragment(), AddCartView {

    /**
     * 是否来自列表
     */
    private var isComeFromList: Boolean = false

    /**
     * 是否正在请求提交
     */
    @Volatile
    var submitting = false

    /**
     * 商品是否发生变化需要重新提交
     */
    var goodsChanged = false

    /**
     * 可见时是否需要刷新界面
     */
    var needRefresh = false

    /**
     * 是否是新增
     */
    var isNew = false

    /**
     * Required by `isIncompleteGoodsInCart`, `showGoodsInfo` and `showSkuListView`, whose `!!`
     * calls throw until this is loaded.
     */
    var goodsDetail: GoodsDetailBean? = null

    /**
     * 搜索时使用的条码
     */
    var barcode: String? = null

    /**
     * 价格类型列表
     */
    @Volatile
    var priceTypeListInfo: PriceTypeListInfo? = null

    /**
     * 是否已注册事件
     */
    @Volatile
    var busRegistered = false

    /**
     * Each submit overwrites this cart line in place, which means fields not set in
     * `submitAddCart`, such as remark and itemId, carry over from earlier callbacks.
     */
    @Volatile
    var goodsInCart = GoodsInCartBean()

    /**
     * Created lazily in `initKeyboard` and set to null in `onDestroyView`, so the next
     * `showGoodsInfo` binds a new keyboard to the new scroll view.
     */
    var keyboard: SecurityKeyboard? = null
    /**
     * These hold the currently attached instances, so each watcher can detach the other before it
     * writes to the other's field.
     */
    var discountWatcher: TextWatcher? = null
    var saleWatcher: TextWatcher? = null
    /**
     * Used only to preselect the matching row in the remark history dialog.
     */
    var lastRemark: String? = null
    /**
     * Matched in `onActivityResult` to recognise the remark editor's result.
     */
    var remarkRequestCode = 100

    /**
     * The select field holds text of the form "price/unit". Whenever it changes, the text is split
     * at the first "/" and copied into the discount price field and the unit label. For example,
     * "12.50/box" gives the price "12.50" and the unit "/box".
     */
    var selectTextWatcher: EmptyTextWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            setDiscountPriceAndUnit(getSelectPriceText(), getSelectUnitText())
        }
    }

    private lateinit var headerLayout: RelativeLayout
    private lateinit var rootLayout: RelativeLayout
    private lateinit var purchaseTipView: TextView
    private lateinit var priceUnitView: TextView
    private lateinit var titleView: TextView
    private lateinit var customNumberView: TextView
    private lateinit var goodsImage: ImageView
    private lateinit var goodsAmountView: TextView
    private lateinit var optionCountView: TextView
    private lateinit var goodsKindView: TextView
    private lateinit var clearButton: Button
    private lateinit var priceItemView: SpinerSelectEditItemView
    private lateinit var skuAttrListView: OrderSKuAttrListView
    private lateinit var discountPriceEdit: SecurityEditText
    private lateinit var discountUnitView: TextView
    private lateinit var remarkHistoryImage: ImageView
    private lateinit var remarkView: TextView
    private lateinit var remarkLayout: RelativeLayout
    private lateinit var scrollView: ScrollView
    private lateinit var layoutCount: LinearLayout
    private lateinit var selectTextView: TextView
    private lateinit var singleGoodsAmountView: TextView
    private lateinit var singleSaveButton: Button
    private lateinit var multSpcSaveButton: Button
    private lateinit var singleSpcBottomLayout: View
    private lateinit var multSpcBottomLayout: View

    override fun getLayoutId(): Int {
        return R.layout.p_fragment_goods_add_cart
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Only the bus subscription happens here; the data arrives later through `lazyLoad` and
        // the presenter callbacks.
        resisterBus()
    }

    override fun setListeners() {
        headerLayout.setOnClickListener {
            this@AddCartFragment.openGoodsDetail(it)
        }
        remarkView.setOnClickListener {
            // Read on each click, so the request code always matches the one checked in
            // `onActivityResult`.
            val requestCode = remarkRequestCode
            this@AddCartFragment.openRemarkEditor(it, requestCode)
        }
        remarkLayout.setOnClickListener {
            this@AddCartFragment.requestRemarkHistory(it)
        }
        clearButton.setOnClickListener {
            this@AddCartFragment.clearSkus(it)
        }

        multSpcSaveButton.setOnClickListener {
            this@AddCartFragment.saveMultiSpec(it)
        }

        singleSaveButton.setOnClickListener {
            this@AddCartFragment.saveSingleSpec(it)
        }
    }

    override fun lazyLoad() {
        // Sets a global switch on LazyFragment, which affects every lazy fragment, not just this
        // one.
        LazyFragment.globalLazyEnabled = true
        loadAsyncData()
    }

    override fun initViews(view: View) {
        goodsImage = view.findViewById(R.id.goods_image)
        titleView = view.findViewById(R.id.tite)
        customNumberView = view.findViewById(R.id.customNumber)
        purchaseTipView = view.findViewById(R.id.purchaseTip)
        priceUnitView = view.findViewById(R.id.priceUnit)
        headerLayout = view.findViewById(R.id.Re_Header)
        priceItemView = view.findViewById(R.id.mSpinerPriceItemView)
        selectTextView = view.findViewById(R.id.selectText)
        discountPriceEdit = view.findViewById(R.id.discount_price)
        discountUnitView = view.findViewById(R.id.discount_unit)
        skuAttrListView = view.findViewById(R.id.mOrderSKuAttrListView)
        remarkHistoryImage = view.findViewById(R.id.iamge_remark_history)
        remarkView = view.findViewById(R.id.remark)
        remarkLayout = view.findViewById(R.id.remarkLayout)
        scrollView = view.findViewById(R.id.mScrollView)
        goodsAmountView = view.findViewById(R.id.goodsAmount)
        layoutCount = view.findViewById(R.id.layoutCount)
        optionCountView = view.findViewById(R.id.optionCount)
        goodsKindView = view.findViewById(R.id.goodsKind)
        clearButton = view.findViewById(R.id.clearButton)
        multSpcSaveButton = view.findViewById(R.id.mSaveBtnMultSpc)
        singleGoodsAmountView = view.findViewById(R.id.singleGoodsAmount)
        singleSaveButton = view.findViewById(R.id.mSingleSaveBtn)
        rootLayout = view.findViewById(R.id.mRootAddCart)
        singleSpcBottomLayout = view.findViewById(R.id.layout_item_goods_add_cart_singe_spc_bottom)
        multSpcBottomLayout = view.findViewById(R.id.layout_item_goods_add_cart_mulitspc_bottom)
    }

    /**
     * Passing `isAsycAddCart` true marks a background save: its result only clears `submitting`
     * and leaves the screen open. The price must be non-empty. Selector ids are trimmed before
     * `toLong`, because `buildUnitItems` gives non-base unit ids a trailing space. Only SKUs whose
     * quantity is not zero are sent.
     */
    protected fun submitAddCart(isAsycAddCart: Boolean? = false) {
        if (submitting) {
            return
        }
        submitting = true
        if (TextUtils.isEmpty(discountPriceEdit.text?.toString())) {
            showFragmentToast("价格不能为空")
            // Reset before returning, because no request went out and nothing else would clear the
            // flag.
            submitting = false
            return
        }
        goodsInCart.apply {
            isNew = this@AddCartFragment.isNew
            version = goodsDetail?.version
            numbers = collectNonZeroSkuNumbers()
            price = discountPriceEdit.text?.toString()?.let { it.formatAmount() }
            goodsId = goodsDetail?.goodsId
            // The ids come from whatever the selector currently shows. This may be the cart's ids,
            // the synced tag, the default unit or the barcode unit, depending on which callback
            // wrote last.
            priceTypeId = priceItemView.mPriceSimpleListItem.id?.trim()?.toLong()
            unitId = priceItemView.mUnitSimpleListItem.id?.trim()?.toLong()
        }
        mPresenter.commonPostAddGoodsCart(ApiService.saveGoodsPath, goodsInCart, true, isAsycAddCart = isAsycAddCart)
    }

    /**
     * When AppSettings.isInitOrderNum is true, this gives the goods' `minOrderAmount` parsed as a
     * double, or null if the detail or the field is missing. When it is false, it gives 1.0. The
     * SKU list view receives this value as its minimum.
     */
    fun getMinOrderAmountValue(): Double? {
        return if (AppSettings.isInitOrderNum) {
            goodsDetail?.minOrderAmount?.let { parseDoubleOrZero(it) }
        } else {
            1.0
        }
    }

    override fun setupComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectAddCartFragment(this)
    }

    override fun refreshCart() {
        // A background save is attempted only after the lazy load has finished, so the selector
        // and quantities already exist.
        if (isLazyReady()) {
            submitAddCart(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscription added in `resisterBus`, which was tied to this fragment through
        // `addToBus`.
        Bus.removeSubscriptions(this)
    }

    override fun onDestroyView() {
        // Cleared here so that a save whose callback never arrives does not block the next view
        // instance.
        submitting = false
        keyboard = null
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && needRefresh) {
            // `needRefresh` is cleared after the refresh returns, whether or not it succeeded, so
            // each `loadGoods(true)` triggers at most one refresh.
            launch {
                startRefreshUIData()
                needRefresh = false
            }
        }
    }

    private fun resisterBus() {
        if (busRegistered) return
        busRegistered = true
        // AddCartEvent carries the running totals, which are shown in whichever bottom bar matches
        // the event's `isMultSpc`.
        Bus.observe<AddCartEvent>().subscribe { event ->
            updateAddCartInfoView(event)
        }.addToBus(this)
    }

    private fun updateAddCartInfoView(event: AddCartEvent?) {
        event?.run {
            // Both bottom bars are toggled on every event, so the visible bar follows the latest
            // event rather than `showGoodsInfo`.
            singleSpcBottomLayout.setVisibleOrGone(!isMultSpc)
            multSpcBottomLayout.setVisibleOrGone(isMultSpc)
            if (isMultSpc) {
                // Each total is written only when the event carries it; a null value leaves the
                // previous text in place.
                goodsAmount?.run {
                    goodsAmountView.setFormattedPrice(this)
                }
                goodsKind?.run {
                    goodsKindView.setNumberText(this)
                }
                optionCount?.run {
                    optionCountView.setNumberText(this)
                }
            } else {
                goodsAmount?.run {
                    singleGoodsAmountView.setFormattedPrice(this)
                }
            }
        }
    }

    private fun openGoodsDetail(view: View) {
        // Opens the read-only detail screen for the loaded `goodsId`; the id is null if the detail
        // has not arrived.
        requireActivity().startActivity<GoodsDetailShowActivity>("GOODSID" to goodsDetail?.goodsId)
    }

    private fun openRemarkEditor(view: View, requestCode: Int) {
        // The current remark is passed in as "CONTENT" with 50 under "REMARKLEMTHED". The edited
        // text comes back through `onActivityResult` under the same "CONTENT" key.
        startActivityForResult(
            requireActivity().intentFor<BaseCartRemarkActivity>(
                "CONTENT" to goodsInCart.remark.orEmpty(),
                "REMARKLEMTHED" to 50
            ), requestCode
        )
    }

    private fun requestRemarkHistory(view: View) {
        // The reply arrives in `onCommonRemarkHistoryListResult`, which opens the picker dialog.
        mPresenter.getRemarkHistory(
            "web/order-srv/v2/Common/remarkHistory",
            RemarkHistoryReq(RemarkHistoryType.GOODS_PURCHASE.key)
        )
    }

    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
        // Other inventory paths are ignored. The posted update runs after pending layout work, and
        // it gets a copied list of the SKUs that now carry their inventory.
        if (path == "web/inventory-srv/v0/logic/inventoryInfoList") {
            goodsDetail?.let {
                bindInventoryInfo(it.skus, result)
                skuAttrListView.post {
                    skuAttrListView.updateInventoryInfo(it.skus?.let { skus -> ArrayList(skus) })
                }
            }
        }
    }

    override fun onCommonRemarkHistoryListResult(path: String, result: RemarkHistoryBeanList) {
        showRemarkHistory(result)
    }

    /**
     * 显示历史备注
     * @param result RemarkHistoryBeanList?
     */
    private fun showRemarkHistory(result: RemarkHistoryBeanList?) {
        // A null result or a null remark list opens no dialog.
        val remarks = result?.remarks ?: return
        val simpleItems = ArrayList<SimpleListItem>()
        // -1 leaves no row preselected. The last chosen remark is matched by equal content.
        var selectedIdx = -1
        // Each row's id is its list index as a string. If the same text appears more than once,
        // the last match becomes the preselected row.
        for (idx in 0..remarks.lastIndex) {
            val content = remarks[idx]
            simpleItems.add(SimpleListItem(id = idx.toString(), type = 2000, value = content))
            if (content == lastRemark) {
                selectedIdx = idx
            }
        }

        BaseBottomSelectDialogFragment.newInstance(
            "最近使用备注信息",
            simpleItems,
            selectedIdx.toLong(),
            object : BaseBottomSelectDialogFragment.ItemSelectListener {
                override fun onItemSelected(id: String?, name: String?) {
                    if (id != null) {
                        // The id is the index assigned above, so it can be used directly against
                        // the captured `remarks` list.
                        val index = id.toInt()
                        lastRemark = remarks[index]
                        goodsInCart.remark = remarks[index]
                        remarkView.text = goodsInCart.remark ?: ""
                    }
                }
            }).show(childFragmentManager, "BaseBottomSelectDialogFragment")
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        if (path == ApiService.saveGoodsPath) {
            // Three outcomes follow. A background save only clears `submitting`. A save from the
            // list returns RESULT_OK and finishes. Any other save shows a toast and finishes. The
            // last two leave `submitting` set, because the screen is closing.
            if (result.isAsycAddCart == true) {
                submitting = false
            } else if (isComeFromList) {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            } else {
                showFragmentToast("添加成功")
                activity?.finish()
            }
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        if (path == ApiService.saveGoodsPath) {
            // Clearing here allows another submit after a failed save. Errors on other paths do
            // not touch the flag.
            submitting = false
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    private fun isIncompleteGoodsInCart(): Boolean {
        // True when the goods detail has no itemId and its `needShowGoodsInCartInfo` is false. In
        // that case `onGoodsInCartResult` does not copy the cart's itemId.
        return goodsDetail?.itemId.isNullOrEmpty() && !goodsDetail?.needShowGoodsInCartInfo!!
    }

    private fun isCartEmpty(): Boolean {
        // The cart line counts as present once `goodsInCart.itemId` is set, either from the goods
        // detail or from the cart result.
        return goodsInCart.itemId.isNullOrEmpty()
    }

    private fun clearSkus(view: View) {
        clearSkuNumbers()
    }

    private fun saveMultiSpec(view: View) {
        submitAddCart()
    }

    private fun saveSingleSpec(view: View) {
        submitAddCart()
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
    }

    override fun onCommonPriceTypeListResult(path: String, configPriceTypeList: PriceTypeListInfo) {
        // Stored only; the waiting refresh loop notices it once `prices` is non-null.
        priceTypeListInfo = configPriceTypeList
    }

    override fun onGoodsDetailResult(path: String, result: GoodsDetailBean) {
        try {
            // Only the search detail path fills the detail. It also seeds `goodsInCart` with the
            // goods id and item id, which `isCartEmpty` relies on.
            if (path == "web/goods-srv/v1/search/OrderDetailInfo") {
                goodsDetail = result
                barcode = result.fromSearchBarcode
                goodsInCart.goodsId = goodsDetail?.goodsId
                goodsInCart.itemId = goodsDetail?.itemId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onGoodsInCartResult(path: String, result: GoodsInCartBean) {
        if (path == "web/order-srv/v1/Common/GoodsInCart") {
            // This runs first so the goods-change dialog and the SKU filtering happen before the
            // selector is rebuilt. Its result controls whether the cart unit and price are
            // restored below.
            goodsChanged = handleGoodsChange(result)
            if (!isIncompleteGoodsInCart()) {
                // The itemId is copied before the `isCartEmpty` checks below, so a cart result
                // that carries an itemId makes the cart count as non-empty.
                goodsInCart.itemId = result.itemId
            }
            val priceItemBean = priceItemView.initBaseItemBean()
            val clientInfo = CartOrderClientInfo()
            clientInfo.cart_client_id = BaseConstant.selectedAlias
            var lastPriceValid = false
            // Traveler clients get no last-time price entry. The item is prepended unless the
            // first entry's id is already "-1"; an empty list gets it too.
            if (!clientInfo.isTravelerClient() && priceItemBean != null) {
                val priceList = priceItemBean.priceList
                if (priceList != null) {
                    if (priceList.firstOrNull()?.id != "-1") {
                        priceList.add(0, buildLastTimePriceItem(result.lastOrderInfo, goodsDetail))
                    }
                    // The last-time price counts as valid only if it parses to a non-zero number;
                    // a missing price is treated as 0.
                    lastPriceValid = parseDoubleOrZero((result.lastOrderInfo?.lastPrice ?: 0).toString()) != 0.0
                }
            }

            // A price type id held in BaseConstant.tagName is applied to the selector. The
            // last-time price id is applied only when `lastPriceValid` is true, and in that case
            // the last order's unit is selected as well.
            val syncedId = BaseConstant.tagName
            if (syncedId != null) {
                val lastTimePrice = PurchasePriceType.LASTTIME_PRICE
                if (syncedId != lastTimePrice.priceTypeId.toString() ||
                    (syncedId == lastTimePrice.priceTypeId.toString() && lastPriceValid)
                ) {
                    priceItemView.mPriceSimpleListItem.id = syncedId.trim()
                    if (syncedId == lastTimePrice.priceTypeId.toString()) {
                        result.lastOrderInfo?.lastUnitId?.toLong()?.let {
                            priceItemView.mUnitSimpleListItem?.id = it.toString()
                        }
                    }
                }
            }
            // An existing cart line then overrides these choices. Its price type always wins. Its
            // unit wins only when the goods did not change, because a changed unit was already
            // handled by the dialog.
            if (!isCartEmpty()) {
                result.unitId?.toLong()?.let { cartUnitId ->
                    if (!goodsChanged) {
                        priceItemView.mUnitSimpleListItem.id = cartUnitId.toString().trim()
                    }
                }
                result.priceTypeId?.toLong()?.let { cartPriceTypeId ->
                    priceItemView.mPriceSimpleListItem.id = cartPriceTypeId.toString().trim()
                }
                // 自动输入备注
                val remark = result.remark
                if (remark != null) {
                    remarkView.text = remark
                    goodsInCart.remark = remark
                }
            }
            // The price view is updated before the SKU quantities, so `goodsInCart.price` is set
            // before the quantities are reloaded.
            updatePriceView(priceItemBean, result)
            updateSkuNumbers(result)
        }
    }

    private fun updateSkuNumbers(result: GoodsInCartBean?) {
        // Cart quantities load only for an existing cart line; when the goods changed, `numbers`
        // has already been filtered to SKUs that are on sale.
        if (!isCartEmpty()) {
            result?.numbers?.let {
                skuAttrListView.loadOrderSkuNumbers(it)
            }
        }
    }

    /**
     * Works on a deep copy of the detail that carries the cart's itemId, unit and price, so
     * `goodsDetail` itself stays untouched. If the copy reports a change, a confirm dialog is
     * shown and true is returned at once; syncing and zeroing of dropped SKUs run only after the
     * user confirms. Otherwise the cart SKUs are synced immediately and false is returned. A null
     * `goodsDetail` returns false.
     */
    private fun handleGoodsChange(result: GoodsInCartBean?): Boolean {
        goodsDetail?.copyDeep()?.let { goodsDetailBean ->
            goodsDetailBean.itemId = result?.itemId
            goodsDetailBean.buyInfo?.unit = result?.unit
            goodsDetailBean.buyInfo?.price = result?.price
            if (!goodsDetailBean.isCartInGoodsNoChange!!) {
                showChangeUnitDialog {
                    syncCartSkus(goodsDetailBean, result)
                    if (!isCartEmpty()) {
                        // `syncCartSkus` has already filtered `numbers`, so these ids are the
                        // on-sale SKUs still in the cart; every other quantity in the view is set
                        // to 0.
                        val keptSkuIds = result?.numbers?.map { it.skuId }.orEmpty()
                        skuAttrListView.currentSkuMap?.values?.let { values ->
                            values.forEach { if (!keptSkuIds.contains(it.skuId)) it.number = 0.0 }
                            skuAttrListView.loadOrderSkuNumbers(values.toList())
                        }
                    }
                }
                return !goodsDetailBean.isCartInGoodsNoChange!!
            }
            syncCartSkus(goodsDetailBean, result)
        }
        return false
    }

    /**
     * Keeps only cart SKUs that are on sale in the given detail, shows a toast if any were
     * dropped, and recomputes the total. For example, numbers A:2 and B:3 with B off sale give a
     * toast, the numbers list [A:2] and a total of 2.0.
     */
    private fun syncCartSkus(goodsDetailBean: GoodsDetailBean, result: GoodsInCartBean?) {
        val onSaleSkuIds = goodsDetailBean.skus?.filter { it.isSkuOnSale() }?.map { it.skuId } ?: arrayListOf()
        val changedSkuId = result?.numbers?.map { it.skuId }?.firstOrNull { !onSaleSkuIds.contains(it) }
        if (changedSkuId != null) {
            showFragmentToast("商品规格发生了变化,请重新提交")
        }
        result?.apply {
            numbers = numbers?.filter { onSaleSkuIds.contains(it.skuId) }
        }
        result?.number = result?.numbers?.sumOf { parseDoubleOrZero("${it.number}") }
    }

    private fun bindInventoryInfo(skus: List<SkuBean>?, inventoryInfoBeans: List<InventoryInfoBean>?) {
        // Each SKU is given the inventory entry with the same skuId, or null when the list has no
        // match or is null.
        skus?.forEach { skuBean ->
            skuBean.inventoryInfoBean = inventoryInfoBeans?.find { it.skuId == skuBean.skuId }
        }
    }

    /**
     * The last assignment to `priceUnitView` decides what it shows. A purchase price entry whose
     * unitId matches the goods' cart unit is used when found; otherwise `defaultShowPrice` is
     * used, or "0" when that is absent. The keyboard is created here, before `showSkuListView`
     * passes it to the SKU list.
     */
    fun showGoodsInfo(goodsBean: GoodsDetailBean?) {
        goodsImage.loadImageWithOptions(goodsBean?.picture, DefaultImages.goodsPictureRes, true)
        updatePriceUnitText()

        titleView.text = goodsBean?.goodsName.toString()
        val priceBean = priceTypeListInfo?.purchasePriceList?.find { it.unitId == goodsBean?.goodsInCart?.unitId }
        if (priceBean != null) {
            priceUnitView.text =
                "${priceBean.price?.let { it.formatAmount() }}/${priceBean.unitName}".styleRelativeDecimal()
        } else {
            priceUnitView.text =
                "${(goodsBean?.defaultShowPrice ?: "0").formatAmount()}/${goodsBean?.defaultShowUnit}".styleRelativeDecimal()
        }

        goodsBean?.customNumber?.let { customNumberView.text = it }
        initKeyboard()
        // Throws when `goodsDetail` is null; callers reach this only after the readiness check in
        // `startRefreshUIData`.
        val isMulitSpc = goodsDetail?.isMulitSpc()!!
        singleSpcBottomLayout.setVisibleOrGone(!isMulitSpc)
        multSpcBottomLayout.setVisibleOrGone(isMulitSpc)
    }

    override fun setIsNew(isNew: Boolean) {
        this.isNew = isNew
    }

    override fun setComeFromList(isComeFromList: Boolean) {
        this.isComeFromList = isComeFromList
    }

    override fun loadGoods(refresh: Boolean) {
        // Only marks a refresh as pending; it runs on the next `setUserVisibleHint(true)`.
        needRefresh = refresh
    }

    override fun handleBarCode(barCode: String?): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so any returned Intent replaces the remark, and a
        // missing extra sets it to null.
        if (requestCode == remarkRequestCode && data != null) {
            goodsInCart.remark = data.getStringExtra("CONTENT")
            remarkView.text = goodsInCart.remark ?: ""
        }
    }

    private fun initKeyboard() {
        // Built only once per view, because `onDestroyView` resets it to null.
        if (keyboard == null) {
            keyboard = SecurityKeyboard(
                scrollView,
                KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
            )
        }
    }

    /**
     * Converts the last order price into a price for every goods unit as unit conversion / last
     * unit conversion × last price. For example, a last price of 24 for a box with conversion 12
     * gives 1 / 12 × 24 = 2 for the base unit with conversion 1. When the last unit is not found,
     * its conversion counts as 1.0. The item is marked selected only when the last price is
     * non-zero.
     */
    private fun buildLastTimePriceItem(
        lastOrderInfo: LastOrderInfo?,
        goodsBean: GoodsDetailBean?
    ): SimpleListItem {
        val lastUnitConversion =
            goodsBean?.goodsUnit?.find { it?.unitId == lastOrderInfo?.lastUnitId }?.conversionNumber ?: 1.0
        val lastPrice = parseDoubleOrZero("${(lastOrderInfo?.lastPrice ?: 0)}")
        val priceList = ArrayList<Price>()
        goodsBean?.goodsUnit?.forEach {
            val itemPriceStr = (it?.conversionNumber!! / lastUnitConversion * lastPrice).toString()
            priceList.add(Price(price = itemPriceStr.formatAmount(), unitIndex = it?.unitId))
        }
        val lastTimePrice = PurchasePriceType.LASTTIME_PRICE
        return SimpleListItem(
            id = lastTimePrice.priceTypeId.toString(),
            type = 2,
            value = lastTimePrice.priceName,
            select = lastPrice != 0.0,
            titleText = lastTimePrice.priceName,
            priceList = priceList
        )
    }

    /**
     * The unit with conversion 1.0 goes first and is selected. Every other unit is appended with a
     * label of the form name=conversion base name. Among the selector writes here, the barcode's
     * unit runs after the loop and overrides any default unit chosen inside it. A missing unit
     * list returns an empty list and leaves the selector untouched.
     */
    fun buildUnitItems(goodsDetailBean: GoodsDetailBean?): ArrayList<SimpleListItem> {
        val list = ArrayList<SimpleListItem>()
        val goodsUnit = goodsDetailBean?.goodsUnit ?: return list
        // 换算数为1的单位作为基本单位
        val baseUnit = goodsUnit.find { it.conversionNumber == 1.0 }
        for (unit in goodsUnit) {
            if (baseUnit?.unitId == unit?.unitId) {
                list.add(
                    0,
                    SimpleListItem(
                        id = unit.unitId.toString(),
                        type = 2,
                        value = unit.unitName.toString(),
                        select = true,
                        unitText = unit.unitName.toString()
                    )
                )
            } else {
                list.add(
                    SimpleListItem(
                        id = "${unit.unitId} ",
                        type = 2,
                        value = "${unit.unitName}=${unit.conversionNumber.formatDouble()} ${baseUnit?.unitName}",
                        select = false,
                        unitText = unit.unitName.toString()
                    )
                )
            }
            // When more than one unit is flagged as default, the last one in the list ends up
            // selected.
            if (unit.isDefault != null && unit.isDefault == BooleanStringType.TRUE.number) {
                priceItemView.mUnitSimpleListItem?.id = unit.unitId.toString()
            }
        }
        goodsDetailBean.getFromFearchBarcodeUnitId()?.let {
            priceItemView.mUnitSimpleListItem?.id = it.toString()
        }
        return list
    }

    /**
     * The result always holds exactly one item, the cost price type. It is built from the purchase
     * prices whose unit exists on the goods, and building it also selects that type in the
     * selector.
     */
    fun buildPriceItems(
        goodsDetailBean: GoodsDetailBean?,
        purchasePriceList: List<PurchasePrice>?
    ): ArrayList<SimpleListItem> {
        fun buildPriceItem(bean: PriceTypeBean?): SimpleListItem {
            // Prices are formatted in place on the bean before the bean's list is attached to the
            // item; a missing price becomes "0" before formatting.
            bean?.priceList?.forEach { price ->
                price.price = ((price.price ?: 0).toString()).formatAmount()
            }
            val item = SimpleListItem()
            if (bean != null) {
                item.id = bean.priceTypeId.toString()
                item.type = 2
                item.value = bean.priceName
                item.titleText = bean.priceName
                item.select = true
                item.priceList = bean.priceList
                priceItemView.mPriceSimpleListItem?.id = bean.priceTypeId.toString()
            }
            return item
        }

        // 按商品已有单位生成成本价类型
        fun buildCostPriceType(list: List<PurchasePrice>?, bean: GoodsDetailBean?): PriceTypeBean {
            val costPrice = PurchasePriceType.COST_PRICE
            val priceTypeBean = PriceTypeBean(
                priceName = costPrice.priceName,
                priceTypeId = costPrice.priceTypeId,
                priceList = ArrayList()
            )
            if (list != null) {
                for (price in list) {
                    // When the goods have no units, every purchase price is skipped and the cost
                    // type ends up with an empty price list.
                    val goodsUnit = bean?.goodsUnit ?: continue
                    if (goodsUnit.find { price?.unitId == it.unitId } != null) {
                        priceTypeBean.priceList?.add(
                            Price(price = (price?.price ?: 0).toString(), unitIndex = price?.unitId)
                        )
                    }
                }
            }
            return priceTypeBean
        }

        val item = buildPriceItem(buildCostPriceType(purchasePriceList, goodsDetailBean))
        val list = ArrayList<SimpleListItem>()
        list.add(item)
        return list
    }

    /**
     * Writes the discount as a percentage of the selected type's price into the sale field. For
     * example, a price of 20 and a discount of 15 give 75. A price that is missing or zero gives
     * "0". Empty input, or a unit that has changed in the selector, resets the field to "100".
     */
    private fun updateSalePercent(s: Editable?) {
        if (s != null && !s.toString().isBlank()) {
            if (!priceItemView.unitHasChanged) {
                if (priceItemView.mPriceSimpleListItem?.editText != null &&
                    priceItemView.mPriceSimpleListItem?.editText?.toString()?.let { parseDoubleOrZero(it) } != 0.0
                ) {
                    priceItemView.saleEditView?.setFormattedPrice(calcDiscountPercent(s).toString())
                    return
                }
                priceItemView.saleEditView?.setText("0")
                return
            }
        }
        priceItemView.saleEditView?.setText("100")
    }

    private fun calcDiscountPercent(s: Editable): Double {
        val discountValue = parseDoubleOrZero(s.toString())
        val itemPriceValue = priceItemView.mPriceSimpleListItem?.editText?.toString()?.let { parseDoubleOrZero(it) }
        // The result is floored at 0 but not capped at 100, so a discount above the list price
        // gives more than 100. The `!!` relies on the caller having checked that the price is
        // non-null.
        return max(discountValue / itemPriceValue!! * 100, 0.0)
    }

    private fun updatePriceUnitText(goodsBean: GoodsDetailBean? = goodsDetail) {
        priceUnitView.text =
            "${goodsBean?.mPurchasePriceBean?.price.formatAmount()}/${goodsBean?.mPurchasePriceBean?.unitName}".styleRelativeDecimal()
    }

    private fun setDiscountPriceAndUnit(price: String?, unit: String?) {
        discountPriceEdit.setText(price?.let { it.formatAmount() })
        if (unit != null) {
            discountUnitView.text = "/$unit"
        }
    }

    private fun getSelectPriceText(): String {
        // The split is at the first "/". Text with no "/" comes back whole from both getters.
        return priceItemView.selectEditView?.text.toString().substringBefore("/")
    }

    private fun getSelectUnitText(): String {
        return priceItemView.selectEditView?.text.toString().substringAfter("/")
    }

    /**
     * The selector is always refreshed. The cart's price and unit are written into the discount
     * field, and that field is focused, only for an existing cart line whose goods did not change.
     * When the cart's unit is not among the goods' units, the default unit's name is used instead.
     */
    private fun updatePriceView(priceItemBean: SpinnerSelectEditItemBean?, cart: GoodsInCartBean) {
        priceItemView.updateView(priceItemBean)
        if (!isCartEmpty() && !goodsChanged) {
            val formatted = (cart.price ?: "0").formatAmount()
            if (formatted != null) {
                var unitName = goodsDetail?.goodsUnit?.find { it.unitId == cart.unitId }?.unitName
                if (unitName.isNullOrEmpty()) {
                    goodsDetail?.goodsUnit
                        ?.find { BooleanStringType.getBoleanByNum(it.isDefault).value }
                        ?.let { unitName = it.unitName }
                }
                setDiscountPriceAndUnit(formatted, unitName)
                discountPriceEdit.requestFocus()
            }
        }
    }

    // 等待界面与数据就绪后执行，最多等待约10秒
    private suspend fun waitUIInflateFinished(block: () -> Unit = {}) {
        // The fast path runs the block immediately when everything is already loaded.
        if (isViewCreated() && goodsDetail != null && priceTypeListInfo?.prices != null) {
            block()
            return
        }
        // The loop polls every 100 ms for at most 100 rounds. The block then runs on the
        // fragment's own context even if it timed out, which is why callers check readiness again
        // inside it.
        withContext(SupervisorJob() + Dispatchers.IO) {
            var count = 0
            while (true) {
                if (isViewCreated() && goodsDetail != null && priceTypeListInfo?.prices != null) {
                    break
                }
                if (count >= 100) {
                    break
                }
                delay(100L)
                count++
            }
            // Switches back from IO, because the block touches views.
            withContext(this@AddCartFragment.coroutineContext) {
                block()
            }
        }
    }

    /**
     * Reports whether the data was ready when the wait ended. The rendering itself runs in a
     * separately launched coroutine, so `true` means rendering started, not that it has finished.
     */
    private suspend fun startRefreshUIData(): Boolean {
        var loadSuccess = false
        waitUIInflateFinished {
            if (isViewCreated() && goodsDetail != null && priceTypeListInfo?.prices != null) {
                launch {
                    showGoodsInfo(goodsDetail)
                    initPriceListView(goodsDetail)
                }
                loadSuccess = true
            } else {
                loadSuccess = false
            }
        }
        return loadSuccess
    }

    override suspend fun loadData(): Boolean {
        return startRefreshUIData()
    }

    suspend fun initPriceListView(goodsDetailBean: GoodsDetailBean?) {
        // Removed before adding so that repeated refreshes leave exactly one `selectTextWatcher`
        // attached.
        priceItemView.selectEditView?.removeTextChangedListener(selectTextWatcher)
        priceItemView.selectEditView?.addTextChangedListener(selectTextWatcher)
        // Without units, the only change is the `selectTextWatcher`; the other fields keep their
        // current state.
        if (goodsDetailBean?.goodsUnit == null) return

        var itemBean = priceItemView.initBaseItemBean()
        // `buildPriceItems` and `buildUnitItems` write to the selector, so they run on the
        // fragment's context.
        withContext(this@AddCartFragment.coroutineContext) {
            itemBean?.let {
                it.priceList = buildPriceItems(goodsDetailBean, priceTypeListInfo?.purchasePriceList)
                it.unitList = buildUnitItems(goodsDetailBean)
            }
        }

        // Both listeners are detached before `updateView`, so filling the selector does not fire
        // the discount watcher against half-built data.
        discountPriceEdit.removeDecimalWatcher()
        discountPriceEdit.removeTextChangedListener(discountWatcher)
        priceItemView.updateView(itemBean)
        // Copies whatever discount is already typed into `goodsInCart.price` before the new
        // watcher takes over.
        updatePriceFromText(discountPriceEdit.text?.toString())
        discountPriceEdit.addTextChangedListener(createDiscountPriceWatcher())
        discountPriceEdit.setDecimalInput(integerDigits = AmountLimitManager.priceDecimals)

        priceItemView.saleEditView?.setSelectAllOnFocus(true)
        priceItemView.saleEditView?.removeDecimalWatcher()
        priceItemView.saleEditView?.setSignedDigitsText(false, 3)
        priceItemView.saleEditView?.removeTextChangedListener(saleWatcher)
        priceItemView.saleEditView?.addTextChangedListener(createSaleWatcher())
        discountPriceEdit.setSelectAllOnFocus(true)
    }

    /**
     * A null text keeps the old price. A non-empty price is pushed to the SKU list as a number,
     * which updates the totals shown there.
     */
    private fun updatePriceFromText(text: String?) {
        text?.let {
            goodsInCart.price = text.formatAmount()
        }
        if (!TextUtils.isEmpty(goodsInCart.price)) {
            skuAttrListView.updateAddCartInfo(goodsInCart.price?.let { parseDoubleOrZero(it) }!!)
        }
    }

    private fun createDiscountPriceWatcher(): TextWatcher {
        // While it writes the sale field, this watcher detaches the sale watcher, then attaches a
        // newly created one. This stops the two fields from updating each other without end.
        val watcher = object : ConditionTextWatcher(discountPriceEdit) {
            override fun afterTextChanged(s: Editable?) {
                priceItemView.saleEditView?.removeTextChangedListener(saleWatcher)
                updateSalePercent(s)
                updatePriceFromText(s?.toString())
                priceItemView.saleEditView?.addTextChangedListener(createSaleWatcher())
                super.afterTextChanged(s)
            }
        }
        discountWatcher = watcher
        return watcher
    }

    private fun createSaleWatcher(): TextWatcher {
        // Turns a percentage into a discount price: item price × min(percent, 100) / 100. For
        // example, 80 on a price of 25 gives 20, and 150 is treated as 100. A percent of 0, or a
        // missing or zero price, falls back to the item price itself.
        val watcher = object : ConditionTextWatcher(priceItemView.saleEditView!!, { _, text, _ -> text.isNotBlank() }) {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && !s.toString().isBlank()) {
                    // The discount watcher is detached during `setText` and replaced with a new
                    // instance afterwards, so this write does not run `updateSalePercent` again.
                    discountPriceEdit.removeTextChangedListener(discountWatcher)
                    val itemPrice = priceItemView.mPriceSimpleListItem.editText?.toString()?.let { parseDoubleOrZero(it) }
                    var newDiscount: Double? = itemPrice
                    if (parseDoubleOrZero(s.toString()) != 0.0 && itemPrice != null && itemPrice != 0.0) {
                        newDiscount = itemPrice * (min(parseDoubleOrZero(s.toString()), 100.0) / 100)
                    }
                    // A null result becomes an empty string, so the field is cleared.
                    discountPriceEdit.setText((newDiscount ?: "").toString())
                    discountPriceEdit.addTextChangedListener(createDiscountPriceWatcher())
                    updatePriceFromText((newDiscount ?: "").toString())
                }
                super.afterTextChanged(s)
            }
        }
        saleWatcher = watcher
        return watcher
    }

    fun showChangeUnitDialog(method: () -> Unit) {
        // The action runs only on confirm; cancelling leaves the cart numbers unfiltered and the
        // SKU view unchanged.
        InputTipDialog.create(
            activity,
            " 该商品的单位发生了变化\n继续将自动用新的单位下单",
            callBack = DialogConfirmListener { method() },
            isTipType = true,
            confirmString = "继续",
            cancelString = "取消",
            btnStyle = 3
        ).show()
    }

    /**
     * Zeroes the quantities in place and pushes them back to the view, so the next submit sends no
     * SKUs. The host screen clears the input through AddCartView.clearInput.
     */
    override fun clearInput() = clearSkuNumbers()

    /**
     * Does nothing when the SKU list has no current map.
     */
    private fun clearSkuNumbers() {
        val currentSkuMap = skuAttrListView.currentSkuMap
        if (currentSkuMap != null) {
            for (number in currentSkuMap.values) {
                number.number = 0.0
            }
            skuAttrListView.loadOrderSkuNumbers(currentSkuMap.values.toList())
        }
    }

    /**
     * Nothing is built unless the edit bean carries both SKUs and units. The flag passed to the
     * list is true only when the host is a GoodsDetailActivity whose `getFromType()` returns 0.
     * The keyboard from `initKeyboard` must already exist for the quantity inputs to use it.
     */
    fun showSkuListView(goodsEditBean: GoodsEditBean?) {
        if (goodsEditBean != null && goodsEditBean.skus != null && goodsEditBean.units != null) {
            skuAttrListView.initAttrListView(
                goodsEditBean.attrs,
                goodsEditBean.skus!!,
                goodsEditBean.units!!.toMutableList(),
                goodsDetail?.isMulitSpc()!!,
                getMinOrderAmountValue(),
                keyboard,
                AddCartKeyPressListener(),
                activity is GoodsDetailActivity && (activity as GoodsDetailActivity?)?.getFromType() == 0,
                { }
            )
        }
    }

    /**
     * Quantities are parsed through their string form, and any that parse to 0 are left out, so
     * unparseable values are dropped as well. The returned list is a new list that holds the
     * view's entries themselves, not copies.
     */
    private fun collectNonZeroSkuNumbers(): List<OrderSkuNumber> {
        val list = ArrayList<OrderSkuNumber>()
        skuAttrListView.currentSkuMap?.values?.filter {
            parseDoubleOrZero("${it.number}") != 0.0
        }?.let { list.addAll(it) }
        return list
    }

    override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }
}
