/*
 * A bottom-sheet dialog that lists scanned goods, shows each item's cart quantity and stock, and
 * adds, changes or removes cart quantities. newInstance stores the list in the arguments. initData
 * reads it back, fills stock fields from the matching warehouse entry and asks the presenter for
 * the cart state. The list callbacks and the single-item save button send save or delete requests,
 * and onCommonCartInfoResult writes the returned cart data into the rows or closes the dialog.
 * deleteTags, isSunmitColse and singGoodsNum are shared between those request paths and their
 * results. initViews binds the lateinit views, so it must run before initView and setListener use
 * them.
 */
package com.kotlin.goodscenter.ui.create.scan

import com.kotlin.base.utils.OnChildCheckedChangeListener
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
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.business.utils.clearEditText
import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.NavigationBarUtils
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.utils.setPriceText
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.ScanAddCartListAdapter
import com.kotlin.goodscenter.data.protocol.event.AddCartEvent
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsBottomDialogMvpFragment
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import com.kotlin.base.ext.toDoubleOrZeroLegacy

/**
 * des:  选择规格 主要用于扫码单规格购物车展示详情
 */
class ScanAddCartDialogFragment : BaseGoodsBottomDialogMvpFragment() {
    /**
     * Bottom block with the amount and save button; initView shows it only when
     * isSingeSpcAndSingeData() is true.
     */
    private lateinit var layout_item_goods_add_cart_singe_spc_bottom: View

    private lateinit var close_img: ImageView
    private lateinit var title_store: TextView
    private lateinit var line: View
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var singleGoodsAmount: TextView
    private lateinit var layoutCount: LinearLayout
    private lateinit var mSingleSaveBtn: Button
    private lateinit var mRelativeRootView: RelativeLayout

    /**
     * Set to true when a row opens the detail screen and back to false on any add or subtract.
     * onDestroy hands it to onDissmissCallBack.
     */
    var isMuitl: Boolean = false
    /**
     * Row index of the last goods-detail or order-detail tap.
     */
    var lastClickPosition: Int? = null

    /**
     * Any pending messages are removed in onDestroy.
     */
    val handler = Handler()
    /**
     * Created in initView before initRecycList, so the adapter and initKeyBoard receive this
     * instance.
     */
    var mkeyboard: SecurityKeyboard? = null

    //移除购物车 该效果 将商品标记让购物车不要带出当前的走单流程需要先清除购物车 在加入购物车单独表的
    val deleteTags = mutableMapOf<String, Boolean>()

    //单品数量
    var singGoodsNum: Double? = 0.0

    //商品列表集合
    var mItemList: MutableList<GoodsDetailBean> = arrayListOf()

    /**
     * Replaced by the configured adapter in initRecycList.
     */
    var mListAdapter: ScanAddCartListAdapter? = ScanAddCartListAdapter()

    //禁用连续点击防止按钮被多次点击
    @Volatile
    var isSunmitColse = false

    /**
     * No-op by default. onDestroy calls it with isMuitl.
     */
    var onDissmissCallBack: (Boolean) -> Unit = { }

    companion object {
        /**
         * Copies into an ArrayList so the list can go into the Bundle as Serializable. Null
         * entries are kept, and initData casts the list back to MutableList<GoodsDetailBean>.
         */
        fun newInstance(goodsBeans: List<GoodsDetailBean?>): ScanAddCartDialogFragment {
            val bundle = Bundle()
            val list = arrayListOf<GoodsDetailBean?>()
            list.addAll(goodsBeans)
            bundle.putSerializable("GOODSLIST", list)
            val fragment = ScanAddCartDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Request code passed with the goods detail launch.
     */
    val GOODS_DETAIL = 100

    /**
     * Stops with a toast when goodsId is null, because TextUtils.isEmpty treats the null string as
     * empty. Otherwise it dismisses the dialog and opens the detail screen. The new bean carries
     * only goodsId, itemId and fromSearchBarcode, and the tab is chosen by isGotoOrder.
     */
    private fun gotoGoodsOrderDetail(goodsBean: GoodsDetailBean, isGotoOrder: Boolean = false) {
        if (TextUtils.isEmpty(goodsBean.goodsId?.toString())) {
            showFragmentToast("商品id不能为空")
            return
        }
        dismiss()
        startActivityForResult<GoodsDetailActivity>(
            GOODS_DETAIL, "GOODSBEAN" to GoodsDetailBean(
                goodsId = goodsBean.goodsId
            ).apply {
                itemId = goodsBean.itemId
                fromSearchBarcode = goodsBean.fromSearchBarcode
            }, "SELECTTAB" to if (isGotoOrder) {
                GoodsDetailActivity.orderTab()
            } else {
                GoodsDetailActivity.goodsTab()
            }
        )
    }


    override fun inject(orderCenterComponent: GoodsActivityComponent?) {
        orderCenterComponent?.injectScanAddCartDialogFragment(this)
    }


    override fun setLayoutId(): Int = R.layout.fragment_scan_add_cart_dialog

    /**
     * Binds every lateinit view field. Reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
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

    /**
     * Builds the list adapter. In single-item mode the adapter's callback refreshes the amount
     * text and binds the number keyboard to that row's edit text. numberChangeListener keeps the
     * latest quantity in singGoodsNum for the save button.
     */
    private fun initRecycList() {
        mRecyclerView.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mListAdapter = ScanAddCartListAdapter(true, arrayListOf(), isSingeSpcSingeDataMethod = { addCartEvent, editText ->
            updateAddCartInfoView(addCartEvent)
            initKeyBoard(editText)
        }).apply {
            numberChangeListener = { amount, addCartEvent ->
                singGoodsNum = amount
                updateAddCartInfoView(addCartEvent)
            }
            // mkeyboard is non-null here only because initView creates it before calling this
            // method.
            securityKeyboard = mkeyboard
            openLoadAnimation(1)
            setPreLoadNumber(1)
            mRecyclerView.adapter = this
            setNewData(mItemList)
            listener = object : CartItemActionListener<GoodsDetailBean> {
                // A quantity of 0 on a row already in the cart (non-empty itemId) becomes a delete
                // request. Any other quantity becomes a save request.
                override fun onAddSubCartGoods(
                    t: GoodsDetailBean?,
                    goodsInCartBean: GoodsInCartBean,
                    positon: Int,itemView:View?
                ) {
                    isMuitl = false
                    if (goodsInCartBean.number == 0.0 && !TextUtils.isEmpty(goodsInCartBean.itemId)) {
                        // Tagging the itemId with false lets onCommonCartInfoResult flip it to
                        // true if the delete leaves the cart total at 0.
                        goodsInCartBean.itemId?.let { deleteTags.put(it, false) }
                        mPresenter?. deleteFromCart(
                            ApiService.deleteGoodsPath,
                            DeleteGoodsCartReq(goodsInCartBean.itemId)
                        )
                    } else {
                        // true means a delete emptied the cart, so this itemId no longer exists.
                        // It is nulled so the save adds a new entry, and every tag is cleared.
                        if (deleteTags[goodsInCartBean.itemId] == true) {
                            goodsInCartBean.itemId = null//清除为空才能添加
                            deleteTags.clear()
                        }
                        mPresenter?.saveCartGoods(ApiService.saveGoodsPath, goodsInCartBean, onErrorCallback = object : OnChildCheckedChangeListener { override fun onCallback() {
                            // On failure the row is redrawn from its bean, which drops the edited
                            // quantity from the display.
                            t?.let { goods -> mListAdapter?.notifyItemChanged(mItemList.indexOf(goods)) }
                        } })
                    }
                }

                // Reads the bean from mItemList by position, not the t argument.
                override fun onGoodsDetail(t: GoodsDetailBean?, position: Int, view: View) {
                    isMuitl = true
                    lastClickPosition = position
                    gotoGoodsOrderDetail(mItemList[position])
                }

                override fun onOrderDetail(t: GoodsDetailBean?, positon: Int, view: View) {
                    isMuitl = true
                    lastClickPosition = positon
                    gotoGoodsOrderDetail(mItemList[positon], true)
                }
            }
        }
    }

    /**
     * A failed save or delete releases the submit guard so the save button works again. Handling
     * is then left to the base class.
     */
    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        if (path == ApiService.deleteGoodsPath || path == ApiService.saveGoodsPath) {
            if (isSunmitColse) isSunmitColse = false

        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * The cast assumes the stored list holds GoodsDetailBean entries. The cart lookup then runs
     * for whatever list is present.
     */
    override fun initData() {
        arguments?.apply {
            this.getSerializable("GOODSLIST")?.let {
                mItemList = it as MutableList<GoodsDetailBean>
            }
        }
        loadCartInfo()
    }
    /**
     * Base height dp_464, plus the navigation bar height when that bar is shown. activity!! throws
     * if the fragment is detached.
     */
    fun getHeight(): Int {
        val height =
            DisplayUtils.getDimensionPixels(activity?.applicationContext!!, R.dimen.dp_464)
        if (NavigationBarUtils.isNavigationBarShown(BaseApplication.context)) {//如果显示了虚拟按键高度加上虚拟按键高度
            return height + NavigationBarUtils.getNavigationBarHeight(BaseApplication.context)
        }
        return height
    }
    /**
     * The keyboard must exist before initRecycList so the adapter gets it. The bottom block's
     * visibility depends on mItemList already holding the arguments list.
     */
    override fun initView() {
        val keyboardConfig =
            KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
        mkeyboard = SecurityKeyboard(
            mRelativeRootView,
            keyboardConfig
        )

        initRecycList()
        //单规格单条数据显示底部结构
        layout_item_goods_add_cart_singe_spc_bottom.setVisibleOrGone(isSingeSpcAndSingeData())

        resetMaxHeight()
    }

    override fun setListener() {
        close_img.setOnClickListener { dismiss() }
        // Works only in single-item mode and ignores taps while a request is in flight.
        // singGoodsNum starts at 0.0 and changes only through numberChangeListener.
        mSingleSaveBtn.setOnClickListener {
            if (!isSingeSpcAndSingeData()) return@setOnClickListener
            if (isSunmitColse) return@setOnClickListener
            singGoodsNum?.let { goodsNum ->
                isSunmitColse = true
                mItemList[0]?.let {
                    val itemId = it.buyInfo?.itemId
                    // A quantity of 0 with no cart entry has nothing to delete, so the guard is
                    // released and nothing is sent.
                    if (goodsNum == 0.0 && TextUtils.isEmpty(itemId)) {
                        isSunmitColse = false
                        return@setOnClickListener
                    } else if (goodsNum == 0.0 && !TextUtils.isEmpty(itemId)) {
                        // The delete uses buyInfo.itemId. The save branch below uses the bean's
                        // own itemId.
                        itemId?.let { id -> deleteTags.put(id, false) }
                        mPresenter?.deleteFromCart(
                            ApiService.deleteGoodsPath,
                            DeleteGoodsCartReq(itemId)
                        )
                    } else {
                        if (deleteTags[it.itemId] == true) {
                            it.itemId = null//清除为空才能添加
                            deleteTags.clear()
                        }
                        // Unit and price default to the bean's default price, and a cart entry
                        // keyed by the goodsId string overrides both. Example: goodsId 42 looks up
                        // "42".
                        var unitId = it.defaultPriceBean?.unitId
                        var price = it.defaultShowPrice
                        mListAdapter?.goodsListInCartRes?.infoMap?.get("${it.goodsId}")?.let { cartBuyInfoBean ->
                            unitId = cartBuyInfoBean.unit?.unitId
                            price = cartBuyInfoBean.price
                        }
                        mPresenter?.saveCartGoods(
                                            ApiService.saveGoodsPath, GoodsInCartBean(
                                        goodsId = it.goodsId,
                                        itemId = it.itemId,
                                        number = goodsNum,
                                        price = price,
                                        unitId = unitId
                                    ))
                    }
                }
            }

        }
    }

    override fun onStart() {
        super.onStart()
        //动态设置dialog 在activity中的高度 宽度
        mWindow?.setGravity(Gravity.BOTTOM)
        //设置动画
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        // Bottom-aligned, full width, with the height from getHeight().
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getHeight())
    }

    /**
     * measure(0, 0) measures the root with unspecified size. The window is capped at dp_550 only
     * when the content is taller than that.
     */
    private fun resetMaxHeight() {
        mRelativeRootView.measure(0, 0)
        if (mRelativeRootView.measuredHeight > DisplayUtils.getDimensionResPixels(R.dimen.dp_550)) {
            mWindow?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getDimensionResPixels(R.dimen.dp_550)
            )
        }
    }

    /**
     * Binding waits for the next global layout so the edit text is attached. The listener then
     * removes itself, so each call binds one time. Select-all-on-focus lets typed digits replace
     * the old value, and each reported key press calls clearEditText on that edit text.
     */
    private fun initKeyBoard(securityEditText: SecurityEditText?) {
        val viewTreeObserver: ViewTreeObserver = mRelativeRootView.viewTreeObserver
        if (viewTreeObserver == null) {
            return
        }
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mkeyboard?.let {
                    securityEditText?.setSelectAllOnFocus(true)
                    it.bindEditText(securityEditText, object : KeyPressListener {
                        override fun onKeyPress(
                            keycode: Int,
                            character: String?,
                            editText: SecurityEditText?
                        ) {
                            editText?.clearEditText()
                        }
                    })
                }
                mRelativeRootView.viewTreeObserver?.removeGlobalOnLayoutListener(this)
            }
        })
    }

    /**
     * 查询商品在购物车中的信息
     */
    internal fun loadCartInfo() {
        // Only non-null goodsIds are sent.
        val goodsIds = arrayListOf<Long>()
        mItemList.forEach {
            it.goodsId?.apply {
                goodsIds.add(this)
            }
            //取对应默认选择仓库的库存
            val warehouseId = if (BaseConstant.orderType == OrderType.sales.key) {
                BaseConstant.cartTime
            } else BaseConstant.scanTime
            val inventoryStr = it.inventoryStrList?.firstOrNull { it.warehouseId == warehouseId }
            inventoryStr?.apply {
                // A null sumStock becomes an empty stock string.
                it.stock = inventoryStr.sumStock?.toString() ?: ""
                it.inventoryStr = inventoryStr.unitNums
                it.availableStock = inventoryStr.availableStock
                it.availableStockStr = inventoryStr.availableStockStr

            }
        }

        mPresenter?.loadGoodsListInCart(
                ApiService.goodsListInCartPath,
                GoodsListInCartReq().apply {
                    this.goodsIds = goodsIds
                }
        )
    }

    /**
     * A null event or null amount leaves the current amount text unchanged.
     */
    private fun updateAddCartInfoView(addCartEvent: AddCartEvent?) {
        addCartEvent?.apply {
            goodsAmount?.let {
                singleGoodsAmount.setPriceText(it)
            }
        }
    }

    /**
     * Only the goodsTotalList result is handled. It builds a goodsId to unitNum map, so a later
     * duplicate goodsId overwrites an earlier one and a null goodsId throws. Only rows whose
     * goodsId appears in the map are updated.
     */
    override fun onCommonGoodsListInventoryResult(path: String, result: List<InventoryInfoBean>) {
        if (path == "web/inventory-srv/v0/logic/goodsTotalList") {
            val inventoryStrMap = mutableMapOf<Long?, String?>()
            result.forEach { inventoryInfoBean ->
                inventoryStrMap.put(inventoryInfoBean.goodsId!!, inventoryInfoBean.unitNum)
            }
            mListAdapter?.data?.filter { inventoryStrMap.containsKey(it.goodsId) }?.forEach {
                it.inventoryStr = inventoryStrMap[it.goodsId]
            }
            mListAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * An empty result only refreshes the list. Otherwise the cart entries and last prices are
     * merged into the adapter's maps, so keys missing from this result keep their earlier values.
     * If the adapter's map is null, nothing is merged.
     */
    override fun onCommonGoodsListInCartResResult(
        path: String,
        result: GoodsListInCartRes
    ) {
        if (path == ApiService.goodsListInCartPath) {
            if (result.infoMap.isNullOrEmpty() && result.lastPrices.isNullOrEmpty()) {
                mListAdapter?.notifyDataSetChanged()
                return
            }
            result.infoMap?.apply {
                mListAdapter?.goodsListInCartRes?.infoMap?.putAll(this)
            }
            result.lastPrices?.apply {
                mListAdapter?.goodsLastPricesRes?.lastPrices?.putAll(this)
            }
            if (result.infoMap.isNullOrEmpty() && result.lastPrices.isNullOrEmpty()) return
            mListAdapter?.notifyDataSetChanged()
        }
    }

    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        if (path == ApiService.deleteGoodsPath || path == ApiService.saveGoodsPath) {
            val num = result.totalGoodsNumber?.let { it.toDoubleOrZeroLegacy().toInt() } ?: 0
            // A delete that leaves the total at 0 marks every tagged itemId as gone, so the next
            // save for that item sends a null itemId.
            if (path == ApiService.deleteGoodsPath && num == 0) {
                deleteTags.keys.forEach {
                    deleteTags.put(it, true)
                }
            }
            // When the save button started this request, the dialog closes and the rows are not
            // updated.
            if (isSunmitColse) {
                isSunmitColse = false
                dismiss()
                return
            }
            updateCartGoodsNum(result, ApiService.deleteGoodsPath == path)
            updateAddCartInfoView(AddCartEvent(goodsAmount = result.goodsAmount))
        }
    }

    /**
     * On delete, the item's map entry is removed and the first bean with that goodsId loses its
     * itemId and buyInfo.number. On save, the returned itemId, number, unit and price are copied
     * into the first matching bean, and its buyInfo is stored in the map under the goodsId string.
     */
    private fun updateCartGoodsNum(
        result: CartInfo,
        deleteCart: Boolean
    ) {
        if (deleteCart) {
            result.goodsId?.apply {
                mListAdapter?.goodsListInCartRes?.infoMap?.remove("${this.toLong()}")
                mItemList?.filter { it.goodsId == this.toLong() }?.firstOrNull()?.let {
                    it.itemId = null
                    it.buyInfo?.number = null
                    mListAdapter?.notifyDataSetChanged()
                }

            }
        }else{
            result.buyInfo?.apply {
                result.goodsId?.apply {
                    val goodsId = this.toLong()
                    mItemList?.filter { it.goodsId == goodsId }?.firstOrNull()?.let {
                        it.itemId = result.buyInfo?.itemId
                        it.buyInfo?.number = result.buyInfo?.number
                        it.buyInfo?.unit = result.buyInfo?.unit
                        it.buyInfo?.price = result.buyInfo?.price
                        // The map is updated only when the bean already has a buyInfo, since the
                        // fields above are copied into that object.
                        it.buyInfo?.let { buyInfo ->
                            mListAdapter?.goodsListInCartRes?.infoMap?.put(
                                    goodsId.toString(),
                                    buyInfo
                            )
                        }
                        // With one item the whole list is redrawn. Otherwise only the row found by
                        // indexOf is redrawn.
                        if (mItemList.size == 1) {
                            mListAdapter?.notifyDataSetChanged()
                        } else {
                            mListAdapter?.notifyItemChanged(
                                    mItemList.indexOf(it)
                            )
                        }
                    }
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports whether the dialog closed because a detail screen was opened.
        onDissmissCallBack(isMuitl)//问题点兼容性  调用层不回调不处理
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 是否 单规格和 单条数据
     */
    fun isSingeSpcAndSingeData(): Boolean{
        // The size check runs first, so get(0) is reached only when the list has exactly one item.
        return mItemList.size == 1 && !mItemList.get(0).getIsMulti()
    }
}
