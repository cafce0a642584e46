/*
 * A bottom-sheet dialog for setting cart quantities of scanned goods, where the cart type comes
 * from receiptsType. newInstance puts the goods list in the arguments. initData reads it back,
 * fills each item's stock for the selected warehouse, then loads the matching cart rows into the
 * adapter's info map. A quantity change in a row, or a tap on the bottom save button when there is
 * exactly one non-multi item, goes to saveGoods or deleteItem. Both requests end in
 * onCommonCartInfoResult, which either closes a pending button submit or refreshes the row and
 * total. deleteTags and isSunmitColse are state shared by these paths.
 */
package com.kotlin.goodscenter.ui.create.scan

import com.kotlin.base.common.AppSettings
import com.kotlin.business.utils.clearEditText
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.CartUnit
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.utils.setPriceText
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.ScanAddCartListAdapter
import com.kotlin.goodscenter.data.protocol.event.AddCartEvent
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsBottomDialogMvpFragment
import com.kotlin.goodscenter.ui.create.scan.stock.DataConvertUtil
import com.kotlin.goodscenter.ui.create.scan.stock.HttpBusinessUtil
import com.kotlin.goodscenter.ui.create.scan.stock.StockRepository
import com.kotlin.goodscenter.ui.create.scan.stock.request.DeleteCartItemsReq
import com.kotlin.goodscenter.ui.create.scan.stock.request.SaveGoodsReq
import com.kotlin.goodscenter.ui.create.scan.stock.request.StockCartSearchReq
import com.kotlin.goodscenter.ui.create.scan.stock.result.CartItemsResult
import com.kotlin.goodscenter.ui.create.scan.stock.result.SaveGoodsResult
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity

import org.jetbrains.anko.internals.AnkoInternals
import com.kotlin.base.ext.toDoubleOrZeroLegacy

/**
 *@describe 加入进货单页面
 */
class ScanAddStockCartDialogFragment : BaseGoodsBottomDialogMvpFragment(){

    /**
     * Quantity pushed by the adapter's numberChangeListener. The save button ignores taps while
     * this is null. Zero means delete when a cart itemId exists, and means send nothing when there
     * is none.
     */
    var singGoodsNum: Double? = 0.0   //加入进货单单列商品数量

    /**
     * Set false on a row quantity change and true when a detail page is opened; onDestroy passes
     * it to onDissmissCallBack.
     */
    var isMuitl: Boolean = false

    //点击的位置
    var lastClickPosition: Int? = null

    /**
     * Pending flag for a save-button submit. The button sets it; an error on the save or delete
     * path clears it, and so does a result, which then dismisses the dialog instead of refreshing
     * rows.
     */
    @Volatile
    var isSunmitColse: Boolean = false  //点击加入购物车后做一个提交待完成
    // 软键盘
    var mkeyboard: SecurityKeyboard? = null
    /**
     * Keys are itemIds sent for deletion, each stored as false. They all turn true when a delete
     * result reports zero goods in the cart. A later save whose itemId is flagged true is sent
     * without an itemId, and the map is cleared. Example: delete "A" gives {A=false}; the summary
     * count is 0, giving {A=true}; the next save for "A" sends a null itemId and leaves the map
     * empty.
     */
    val deleteTags = mutableMapOf<String, Boolean>()   //已删除记录的标记，购物车清空后置为true

    companion object {
        // The list is copied into an ArrayList, which is Serializable, and stored under GOODSLIST,
        // the key initData reads.
        fun newInstance(goodsBeans: MutableList<GoodsDetailBean>): ScanAddStockCartDialogFragment {
            val args = Bundle()

            val newList = ArrayList<GoodsDetailBean>()
            newList.addAll(goodsBeans)
            args.putSerializable("GOODSLIST", newList)

            val fragment = ScanAddStockCartDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * 键盘事件
     */
    private fun initKeyBoard(editText: SecurityEditText?) {
        // Binding waits for the next global layout of the root view. The listener then removes
        // itself, so each call binds the given edit text once. If mkeyboard is null, nothing is
        // bound but the listener is still removed.
        mRelativeRootView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mkeyboard?.let {
                    editText?.setSelectAllOnFocus(true)
                    it.bindEditText(
                        editText,
                        object : KeyPressListener{
                            // Every key press from the bound keyboard calls clearEditText on the
                            // edited field.
                            override fun onKeyPress(key: Int, value: String?, edittext: SecurityEditText?){
                                edittext?.clearEditText()
                            }
                        }
                    )
                }
                mRelativeRootView.viewTreeObserver?.removeGlobalOnLayoutListener(this)
            }
        })
    }

    /**
     * Replaced in initData by the deserialized GOODSLIST. Row clicks index into it by adapter
     * position.
     */
    var mItemList: MutableList<GoodsDetailBean> = ArrayList()   //初始化选择商品数据源
    private lateinit var close_img: ImageView
    private lateinit var title_store: TextView
    private lateinit var singleGoodsAmount: TextView
    private lateinit var layoutCount: LinearLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSingleSaveBtn: Button
    private lateinit var mRelativeRootView: RelativeLayout
    private lateinit var layout_item_goods_add_cart_singe_spc_bottom: View
    private lateinit var line: View
    /**
     * Replaced in initRecycList by an adapter wired to this fragment's callbacks and keyboard.
     */
    var mListAdapter: ScanAddCartListAdapter? = ScanAddCartListAdapter()
    val handler = Handler()
    /**
     * Receives isMuitl when the fragment is destroyed.
     */
    var onDissmissCallBack: (isResume: Boolean) -> Unit = {}

    /**
     * Request code for the goods detail activity.
     */
    val GOODS_DETAIL = 100
    var receiptsType: Int = -1

    /**
     * The keyboard is created before initRecycList because the adapter stores mkeyboard as its
     * securityKeyboard at that point. The single-item bottom bar is shown only for one non-multi
     * item.
     */
    override fun initView() {
        mkeyboard = SecurityKeyboard(
            mRelativeRootView,
            KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
        )
        initRecycList()
        layout_item_goods_add_cart_singe_spc_bottom.setVisibleOrGone(isSingeSpcAndSingeData())

        //重置最大高度
        resetMaxHeight()
    }

    /**
     * Anchors the window at the bottom with a slide animation, and sets its height from getHeight
     * each time the dialog starts.
     */
    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getHeight())
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the content's natural height.
     * Only content taller than dp_520 caps the window at dp_520; shorter content leaves the window
     * height unchanged.
     */
    private fun resetMaxHeight() {
        mRelativeRootView.measure(0, 0)
        val maxHeight = mRelativeRootView.measuredHeight
        if (maxHeight > DisplayUtils.getDimensionResPixels(R.dimen.dp_520)) {
            mWindow?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getDimensionResPixels(R.dimen.dp_520)
            )
        }
    }

    /**
     * 重置窗口高度 兼容虚拟键盘
     */
    fun getHeight(): Int {
        // The fragment must be attached to an activity here, because of the !! on
        // applicationContext.
        val height =
            DisplayUtils.getDimensionPixels(
                activity?.applicationContext!!,
                R.dimen.dp_464
            )
        // When the navigation bar is shown, its height is added to dp_464. Example: a 48 px bar
        // gives dp_464 in pixels plus 48.
        return if (com.kotlin.base.widgets.keyboard.DisplayUtils.isNavigationBarShown(BaseApplication.context)) {
            height + com.kotlin.base.widgets.keyboard.DisplayUtils.getNavigationBarHeight(
                BaseApplication.context
            )
        } else {
            height
        }
    }


    /**
     * recycleView
     */
    private fun initRecycList() {
        // The adapter's focus callback updates the amount text and binds the keyboard to the
        // focused row's edit text. numberChangeListener stores the typed quantity in singGoodsNum
        // before refreshing the amount.
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = linearLayoutManager
        mListAdapter =
            ScanAddCartListAdapter(
                true,
                ArrayList(),
                false
            ) { event: AddCartEvent?, edit: SecurityEditText? ->
                updateAddCartInfoView(event)
                initKeyBoard(edit)
            }.apply {
                numberChangeListener = { d: Double?, event: AddCartEvent? ->
                    singGoodsNum = d
                    updateAddCartInfoView(event)
                }
                securityKeyboard = mkeyboard
            }
        mListAdapter?.openLoadAnimation(1)
        mListAdapter?.setPreLoadNumber(1)

        mRecyclerView.adapter = mListAdapter
        mListAdapter?.setNewData(mItemList)

        mListAdapter?.listener = object :
            CartItemActionListener<GoodsDetailBean> {
            // A row change always counts as a non-detail action, so isMuitl is reset before saving
            // or deleting.
            override fun onAddSubCartGoods(
                t: GoodsDetailBean?,
                goodsInCartBean: GoodsInCartBean,
                positon: Int,
                itemView: View?
            ) {
                isMuitl = false

                // Zero with an existing itemId deletes that cart row and records the itemId in
                // deleteTags. Any other case, including zero with no itemId, is sent as a save.
                if (goodsInCartBean.number == 0.toDouble() &&
                    !TextUtils.isEmpty(goodsInCartBean.itemId)) {
                    goodsInCartBean.itemId?.let { deleteTags.put(it, false) }
                    deleteItem(goodsInCartBean.itemId, goodsInCartBean.goodsId)
                } else {
                    // Once a delete has emptied the cart, the old itemId is no longer used: the
                    // save goes out without it and all flags are cleared.
                    if (deleteTags[goodsInCartBean.itemId] == true) {
                        goodsInCartBean.itemId = null
                        deleteTags.clear()
                    }
                    saveGoods(goodsInCartBean)
                }

            }

            // Both detail callbacks remember the clicked position and set isMuitl to true. They
            // differ only in the tab that opens: goods here, order in onOrderDetail.
            override fun onGoodsDetail(t: GoodsDetailBean?, position: Int, itemView: View) {
                isMuitl = true
                lastClickPosition = position

                gotoGoodsOrderDetail(mItemList[position])
            }

            override fun onOrderDetail(t: GoodsDetailBean?, positon: Int, itemView: View) {
                isMuitl = true
                lastClickPosition = positon

                gotoGoodsOrderDetail(mItemList[positon], true)
            }
        }
    }

    /*
    *跳转到商品详情页
    */
    private fun gotoGoodsOrderDetail(
        goodsBean: GoodsDetailBean,
        isGotoOrder: Boolean = false
    ) {
        // A null or empty goodsId shows a toast and opens nothing.
        goodsBean.goodsId?.toString()?.takeIf { it.isNotEmpty() }
            ?: run {
                showFragmentToast("商品id不能为空")
                return
            }
        // The dialog is dismissed before the detail activity starts. That activity receives only
        // the goodsId, itemId, barcode fields, order type and receiptsType.
        dismiss()
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                GoodsDetailActivity::class.java,
                arrayOf(
                    "GOODSBEAN" to GoodsDetailBean(goodsId = goodsBean.goodsId).apply {
                        itemId = goodsBean.itemId
                        fromSearchBarcode = goodsBean.fromSearchBarcode
                        barcodeForUnitId = goodsBean.barcodeForUnitId
                    },
                    "SELECTTAB" to (if (isGotoOrder) GoodsDetailActivity.TAB_ORDER else GoodsDetailActivity.TAB_GOODS),
                    "COMFROMLIST" to true,
                    "orderType" to HttpBusinessUtil.getOrderType(receiptsType),
                    "receiptsType" to receiptsType
                )
            ),
            GOODS_DETAIL
        )
    }

    override fun initData() {

        // With a Bundle present, getInt returns 0 for a missing key, so -1 applies only when there
        // are no arguments at all.
        receiptsType = arguments?.getInt("receiptsType") ?: -1

        arguments?.let {
            // Unchecked cast; GOODSLIST is written by newInstance as an ArrayList of
            // GoodsDetailBean.
            it.getSerializable("GOODSLIST")?.let { goodsList ->
                mItemList = goodsList as MutableList<GoodsDetailBean>
            }
        }

        val goodsIds = mutableListOf<String>()  //调用getItemsByGoodsId接口


        // Collects each goodsId as a string for the cart query. Each item then takes stock and
        // inventoryStr from its inventory entry for the selected warehouse. A missing sumStock
        // becomes "", and an item with no matching entry keeps its values.
        mItemList.forEach {
            it.goodsId?.also { id -> goodsIds.add("$id") }

            val scanStock = AppSettings.selectedStock?.warehouseId?.toLong()
            val inventoryInfo = it.inventoryStrList?.firstOrNull { info -> info.warehouseId == scanStock }
            inventoryInfo?.let { info ->
                it.stock = info.sumStock?.toString() ?: ""
                it.inventoryStr = info.unitNums
            }
        }

        // Each returned row becomes a BuyInfo keyed by goodsId string, so a later row with the
        // same goodsId replaces an earlier one. The map is merged through
        // onCommonGoodsListInCartResResult with an empty path.
        StockRepository.getItemsByGoodsId(
            StockCartSearchReq(
                cartType = receiptsType,
                goodsIds = ArrayList(goodsIds)
            )
        ).subscribeWithLifecycleBinding(object : SimpleObserver<CartItemsResult>() {
            override fun onNext(data: CartItemsResult) {
                val goodsListInCartRes = GoodsListInCartRes()
                val map = HashMap<String, BuyInfo>()
                for (item in data.list) {
                    val buyInfo = DataConvertUtil.toBuyInfo(item)
                    map[item.goodsId.toString()] = buyInfo
                }
                goodsListInCartRes.infoMap = map
                onCommonGoodsListInCartResResult("", goodsListInCartRes)
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        })
    }

    override fun inject(orderCenterComponent: GoodsActivityComponent?) {
        orderCenterComponent?.injectScanAddStockCartDialogFragment(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_scan_add_cart_dialog
    }

    override fun initViews(view: View) {
        close_img = view.findViewById(R.id.close_img)
        title_store = view.findViewById(R.id.title_store)
        line = view.findViewById(R.id.line)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        singleGoodsAmount = view.findViewById(R.id.singleGoodsAmount)
        layoutCount = view.findViewById(R.id.layoutCount)
        mSingleSaveBtn = view.findViewById(R.id.mSingleSaveBtn)
        mRelativeRootView = view.findViewById(R.id.mRelativeRootView)
        layout_item_goods_add_cart_singe_spc_bottom =
            view.findViewById(R.id.layout_item_goods_add_cart_singe_spc_bottom)
    }

    override fun setListener() {
        close_img.setOnClickListener { dismiss() }
        // The button acts only for one non-multi item, with no submit pending and a non-null
        // quantity. The pending flag is set before any request so that repeat taps are ignored.
        mSingleSaveBtn.setOnClickListener {
            if (!isSingeSpcAndSingeData() || isSunmitColse || null == singGoodsNum) return@setOnClickListener
            isSunmitColse = true

            val goodsBean = mItemList[0] ?: return@setOnClickListener
            val itemId = goodsBean.buyInfo?.itemId
            // Zero quantity with no cart row sends nothing and re-enables the button.
            if ((singGoodsNum ?: 0.0) == 0.0 && TextUtils.isEmpty(itemId)) {
                isSunmitColse = false
                return@setOnClickListener
            }

            // The delete decision reads itemId from buyInfo, while the save branch below sends
            // goodsBean.itemId.
            if ((singGoodsNum ?: 0.0) == 0.0 && !TextUtils.isEmpty(itemId)) {
                itemId?.let { deleteTags.put(it, false) }
                deleteItem(itemId, goodsBean.goodsId)
            } else {
                if (deleteTags[goodsBean.itemId] == true) {
                    goodsBean.itemId = null
                    deleteTags.clear()
                }

                // Unit and price default to the item's default price and shown price. A cart row
                // for this goodsId in the adapter's info map overrides both.
                var unitId = goodsBean.defaultPriceBean?.unitId
                var price = goodsBean.defaultShowPrice
                mListAdapter?.goodsListInCartRes?.infoMap?.get("${goodsBean.goodsId}")?.let {
                    unitId = it.unit?.unitId
                    price = it.price
                }

                saveGoods(
                    GoodsInCartBean(
                        itemId = goodsBean.itemId,
                        goodsId = goodsBean.goodsId,
                        number = singGoodsNum ?: 0.0,
                        price = price,
                        unitId = unitId
                    )
                )
            }
        }
    }

    /**
     * A null event or null amount leaves the total text unchanged.
     */
    private fun updateAddCartInfoView(it: AddCartEvent?) {
        it?.goodsAmount?.let { gamount ->
            singleGoodsAmount.setPriceText(gamount)
        }
    }

    /**
     * The itemId is non-null here: both callers reach this only after TextUtils.isEmpty(itemId)
     * returned false, and that call is true for null.
     */
    private fun deleteItem(itemId: String?, goodsId: Long?) {
        StockRepository.deleteItems(DeleteCartItemsReq().apply {
            cartType = receiptsType
            itemIds = arrayListOf(itemId!!)
        }).subscribeWithLifecycleBinding(object : SimpleObserver<SaveGoodsResult>() {
            override fun onNext(result: SaveGoodsResult) {
                onCommonCartInfoResult(true, result, goodsId)
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        })
    }

    /**
     * The cart type is always receiptsType. The save-button path builds a GoodsInCartBean without
     * priceTypeId, so that field keeps its default.
     */
    private fun saveGoods(item: GoodsInCartBean) {
        StockRepository.saveGoods(
            SaveGoodsReq(
                cartType = receiptsType,
                goodsId = item.goodsId,
                itemId = item.itemId,
                number = item.number,
                price = item.price,
                priceTypeId = item.priceTypeId,
                unitId = item.unitId
            )
        ).subscribeWithLifecycleBinding(object : SimpleObserver<SaveGoodsResult>() {
            override fun onNext(result: SaveGoodsResult) {
                onCommonCartInfoResult(false, result, item.goodsId)
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        })
    }

    /**
     * An error on either cart path clears a pending submit so the button works again. Base
     * handling still runs and its result is returned.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        if ((path == ApiService.deleteGoodsPath || path == ApiService.saveGoodsPath) && isSunmitColse) {
            isSunmitColse = false
        }

        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    fun onCommonCartInfoResult(delete: Boolean, result: SaveGoodsResult, goodsId: Long?) {
        val count = if (result.summary.goodsNumberStr.isNullOrEmpty()) 0 else result.summary.goodsNumberStr.toDoubleOrZeroLegacy().toInt()
        // Only a delete that leaves the cart empty flags all recorded itemIds as stale.
        if (delete && 0 == count) {
            deleteTags.keys.forEach {
                deleteTags[it] = true
            }
        }

        // A pending button submit closes the dialog without refreshing rows or the total.
        if (isSunmitColse) {
            isSunmitColse = false
            dismiss()
            return
        }

        updateCartGoodsNum(delete, goodsId, result)
        updateAddCartInfoView(AddCartEvent(goodsAmount = result.summary.goodsAmountStr))
    }

    /**
     * infoMap?.isNullOrEmpty() != false holds when infoMap is null (null != false) or empty. With
     * lastPrices also empty, the list is only redrawn.
     */
    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
        if (result.infoMap?.isNullOrEmpty() != false && result.lastPrices.isNullOrEmpty()) {
            mListAdapter?.notifyDataSetChanged()

            return
        }

        // New entries are merged into the adapter's existing maps; keys already present are
        // overwritten and keys that are absent stay untouched.
        result.infoMap?.apply {
            mListAdapter?.goodsListInCartRes?.infoMap?.putAll(this)
        }

        result.lastPrices?.apply {
            mListAdapter?.goodsLastPricesRes?.lastPrices?.putAll(this)
        }

        if (result.infoMap.isNullOrEmpty() && result.lastPrices.isNullOrEmpty()) {
            return
        }

        mListAdapter?.notifyDataSetChanged()
    }

    /**
     * Only the first item with this goodsId is updated. A delete clears its itemId and buyInfo and
     * drops its map entry. A save copies itemId, number, unit and price from result.item into the
     * existing buyInfo. If buyInfo is null, only itemId changes and the map is left alone.
     */
    private fun updateCartGoodsNum(isDelete: Boolean, goodsId: Long?, result: SaveGoodsResult) {
        goodsId?.apply {
            val goodsBeans = mItemList.filter { it.goodsId == this }
            goodsBeans.firstOrNull()?.also {
                if (isDelete) {
                    it.itemId = null
                    it.buyInfo = null
                    mListAdapter?.goodsListInCartRes?.infoMap?.remove("${this}")
                } else {
                    it.itemId = result.item?.itemId
                    it.buyInfo?.number = result.item?.numberStr
                    it.buyInfo?.unit = CartUnit(result.item?.unitConversion, result.item?.unitId, result.item?.unitName)
                    it.buyInfo?.price = result.item?.priceStr
                    it.buyInfo?.let { buyInfo -> mListAdapter?.goodsListInCartRes?.infoMap?.put("${this}", buyInfo) }
                }

                // A single item redraws the whole list; otherwise only that item's row is redrawn,
                // at its index in mItemList.
                if (mItemList.size == 1) {
                    mListAdapter?.notifyDataSetChanged()
                } else {
                    mListAdapter?.notifyItemChanged(mItemList.indexOf(it))
                }

            }
        }
    }

    /**
     * The callback gets isMuitl, and any messages or callbacks posted to handler are removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        onDissmissCallBack?.invoke(isMuitl)
        handler.removeCallbacksAndMessages(null)
    }

    //是否是单列商品页
    fun isSingeSpcAndSingeData() = mItemList.size == 1 && mItemList[0].isMulti == false
}
