/*
 * Shows order records for a client and lets the user filter them by time range, goods category,
 * search keyword and warehouse. initPreData reads the intent extras, fills in default warehouses,
 * sets a 180-day starting window, builds the time popup and subscribes to bus filter events.
 * initPreViews wires the header, the horizontal category list and the fragment. initDataAfterViews
 * loads the categories. Every change to a filter goes through updateQuery, which publishes a new
 * GetOrderRecordRequest on the LiveData held by OrderRecordViewModel.
 */
package com.kotlin.ordercenter.ui.cart.record

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.toolbar.TabLayoutMarketHeaderBar
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.data.finance.base.copyDeep
import com.kotlin.elritor.data.protocol.bus.FinanceFilterEvent
import com.kotlin.clientcenter.ui.client.detail.finance.base.CustomTimePopupView
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.OrderRecordCategoryAdapter
import com.kotlin.ordercenter.data.protocol.order.GetClientOrderCategoryRequest
import com.kotlin.ordercenter.data.protocol.order.GetOrderCategoryResult
import com.kotlin.ordercenter.data.protocol.order.GetOrderRecordRequest
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.lxj.xpopup.XPopup

class OrderRecordActivity : BaseActivity() {
    private val layoutOrderRecordView: FrameLayout by lazy { findViewById<FrameLayout>(R.id.layoutOrderRecord) }
    private val categoryListView : RecyclerView by lazy { findViewById<RecyclerView>(R.id.rvCategory) }
    private val timeView: TextView by lazy { findViewById<TextView>(R.id.tvTime) }
    /**
     * Date window sent in both requests: first the 180-day interval, later replaced by values from
     * FinanceFilterEvent; quickTimeTagId only selects the label.
     */
    var startDate: String? = null
    var endDate: String? = null
    var quickTimeTagId: String? = null

    private val headerBarView: TabLayoutMarketHeaderBar by lazy { findViewById<TabLayoutMarketHeaderBar>(R.id.mHeaderBar) }
    var keywords: String? = null
    /**
     * Stays null until initPreViews runs; updateQuery uses a safe call, so anything it sends
     * before then is dropped.
     */
    var requestLiveData: MutableLiveData<GetOrderRecordRequest>? = null

    val categoryAdapter = OrderRecordCategoryAdapter()
    /**
     * -1 marks a missing extra and is sent to both requests unchanged.
     */
    var clientId: Long = -1
    val recordFragment: OrderRecordFragment = OrderRecordFragment()
    var orderType: String = ""
    /**
     * -1 means no warehouse extra was given; initPreData replaces it only for the sale and
     * purchase order types.
     */
    var warehouseId: Long = -1
    var warehouseName: String = ""
    private val warehouseView: TextView by lazy { findViewById<TextView>(R.id.tvWarehouse) }
    /**
     * True only when the popup event reports a custom time; it switches the time label between a
     * date range and a quick-range label.
     */
    var customTime: Boolean? = false
    var showPrice = true
    override fun getLayoutResId(): Int {
        return R.layout.activity_order_record
    }

    @SuppressLint("AutoDispose")
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // showPrice is also sent as filterDelete in both the category request and the record
        // request.
        showPrice = intent.getBooleanExtra("showPrice", true)
        clientId = intent.getLongExtra("clientId", -1)
        orderType = intent.getStringExtra("orderType") ?: ""
        warehouseId = intent.getLongExtra("warehouseId", -1)
        warehouseName = intent.getStringExtra("warehouseName") ?: ""

        // Any order type other than the two checked below keeps BaseConstant.orderType and the
        // warehouse from the extras.
        var moduleType: String? = BaseConstant.orderType
        val accessor = BaseConstant.Companion
        if (orderType == "ORDER_TYPE_SALE") {
            moduleType = com.kotlin.base.data.protocol.order.OrderType.sales.key
            // For example, a sale opened without a warehouseId extra takes accessor.cartTime and
            // accessor.userName.
            if (warehouseId == -1L) {
                warehouseId = accessor.cartTime
                warehouseName = accessor.userName
            }
        } else if (orderType == "ORDER_TYPE_PURCHASE") {
            moduleType = com.kotlin.base.data.protocol.order.OrderType.purchase.key
            if (warehouseId == -1L) {
                warehouseId = accessor.scanTime
                warehouseName = accessor.userAccount
            }
        }
        // The arguments must be set here, before initPreViews attaches the fragment.
        val bundle = Bundle()
        bundle.putString("moduleType", moduleType)
        bundle.putBoolean("showPrice", showPrice)
        recordFragment.arguments = bundle

        // quickTimeTagId must match quickTimeLabel's "nearly180Days" case, or the label would be
        // empty.
        val interval = DateUtils.getLast180DaysInterval()
        val req = CommonFinanceListReq()
        req.isCustomTime = false
        req.quickTimeTagId = "nearly180Days"
        req.startCreateAt = interval.startTime
        req.endCreateAt = interval.endTime
        // The popup gets a deep copy of req, so its edits never reach req.
        initCustomTimePopup(req)
        startDate = interval.startTime
        endDate = interval.endTime
        quickTimeTagId = "nearly180Days"
        // Registered once per activity and removed in onDestroy.
        subscribe()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        initHeaderBar()
        // The ViewModel is scoped to this activity, so the same LiveData instance comes back after
        // recreation.
        requestLiveData =
            ViewModelProviders.of(this).get(OrderRecordViewModel::class.java)
                .getOrCreateRequestLiveData()
        warehouseView.text = warehouseName
        categoryListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL
        , false)
        categoryListView.adapter = categoryAdapter
        // The first item gets a 16dp left margin and the others none; every item gets 22dp on the
        // right except the last, which gets 16dp. With three items the lefts are 16, 0, 0 and the
        // rights are 22, 22, 16.
        categoryListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                val marginPx = DisplayUtils.getDimensionResPixels(R.dimen.dp_22, this@OrderRecordActivity)
                val leftMarginPx = if(position == 0) DisplayUtils.getDimensionResPixels(R.dimen.dp_16, this@OrderRecordActivity) else 0
                var rightMarginPx = marginPx
                if (position == categoryAdapter.data.lastIndex) {
                    rightMarginPx = DisplayUtils.getDimensionResPixels(R.dimen.dp_16, this@OrderRecordActivity)
                }
                outRect.set(leftMarginPx, 0, rightMarginPx, 0)
            }
        })

        // Preselects index 0, which becomes the null-id entry added once categories load.
        categoryAdapter.selectedPosition = 0
        categoryAdapter.setOnItemClickListener(){
            adapter, view, position ->
            onCategoryItemClick(adapter, view, position)
        }

        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layoutOrderRecord, recordFragment)
            .commitAllowingStateLoss()
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // Uses the same client, date window and filterDelete as the record request, but no keyword
        // or category.
        val request = GetClientOrderCategoryRequest()
        request.clientId = clientId
        request.startDate = startDate
        request.endDate = endDate
        request.filterDelete = showPrice
        OrderCenterRepository.getOrderCategories(request).subscribeWithLifecycleBinding(
            object : SimpleObserver<GetOrderCategoryResult>() {
                override fun onNext(result: GetOrderCategoryResult) {
                    // A leading entry with a null categoryId is put before the loaded categories;
                    // null categories leave only that entry. updateQuery then publishes the first
                    // request.
                    categoryAdapter.setNewData(
                        arrayListOf(GoodsCategory(null, "全部")).apply {
                            addAll(result.categories ?: arrayListOf())
                        }
                    )
                    updateQuery()
                }

                // On failure the previous list and the previous request are kept.
                override fun onError(exception: Throwable) {
                    ErrorUtils.showError(exception)
                }
            }
        )
    }

    private fun initHeaderBar() {
        headerBarView.setSearchMethod {
            hideKeyboard(headerBarView.getSearchView(), applicationContext)
            // An empty search clears the keyword filter instead of sending "".
            keywords = if (it.isEmpty()) {
                null
            } else {
                it
            }
            updateQuery()
        }
        headerBarView.setOnSearchBarListener {
            // When the callback passes true, the current keywords are written back into the search
            // field.
            if (it) {
                headerBarView.getSearchView()?.setText(keywords ?: "")
            }
        }
        headerBarView.leftIcon.setOnClickListener { finish() }
    }

    private fun initCustomTimePopup(initCommonFinanceListReq: CommonFinanceListReq?) {
        var customTimePopup: CustomTimePopupView? = null
        if (customTimePopup == null) {
            // Built anchored at timeView, with a shadow background.
            customTimePopup = XPopup.Builder(this)
                .atView(timeView)
                .hasShadowBg(true)
                .setPopupCallback(
                    PopupCallbackAdapter()
                ).asCustom(
                    CustomTimePopupView(
                        this,
                        Bundle().apply {
                            putSerializable(
                                "COMMONFINANCELISTREQ",
                                initCommonFinanceListReq?.copyDeep()
                            )
                        })
                ) as CustomTimePopupView
        }
        // Each click shows the same popup instance built above.
        timeView.setOnClickListener { customTimePopup!!.show() }
    }

    // Applies the time filter chosen in CustomTimePopupView and reloads the categories
    private fun subscribe() {
        val dSObserver = Bus.bus.ofType(FinanceFilterEvent::class.java)
            .subscribe { event ->
                if (event.from == "CustomTimePopupView") {
                    event.commonFinanceListReq.apply {
                        this@OrderRecordActivity.startDate = this.startCreateAt
                        this@OrderRecordActivity.endDate = this.endCreateAt
                        this@OrderRecordActivity.quickTimeTagId = this.quickTimeTagId
                        this@OrderRecordActivity.customTime = this.isCustomTime
                        // New dates reach the record request only through this category reload,
                        // whose onNext calls updateQuery. If the reload fails, nothing new is
                        // published.
                        initDataAfterViews()
                    }
                }
            }
        addToBus(dSObserver, this)
    }

    private fun onCategoryItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        categoryAdapter.selectedPosition = position
        // Rebinds every row so both the old and the new selection redraw.
        categoryAdapter.notifyDataSetChanged()
        updateQuery()
    }

    fun updateQuery() {
        // A custom time shows start and end on two lines at 13sp; otherwise the quick-range label
        // shows at 16sp.
        if (this.customTime == true) {
            timeView.text = "$startDate\n$endDate"
            timeView.textSize = 13f
        } else {
            timeView.text = quickTimeLabel.toString()
            timeView.textSize = 16f
        }
        val categoryPosition = categoryAdapter.selectedPosition
        val categoryId: Long? =
            if (categoryPosition == -1 || categoryPosition > categoryAdapter.data.lastIndex) null else categoryAdapter.data[categoryPosition].categoryId
        // A fresh request object is assigned on each call, so active observers are notified even
        // when no field changed.
        requestLiveData?.value = GetOrderRecordRequest().apply {
            this.clientId = this@OrderRecordActivity.clientId
            orderType = this@OrderRecordActivity.orderType
            startDate = this@OrderRecordActivity.startDate
            endDate = this@OrderRecordActivity.endDate
            filterDelete = showPrice
            this.categoryId = categoryId
            keywords = this@OrderRecordActivity.keywords
            warehouseId = this@OrderRecordActivity.warehouseId
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the subscriptions that addToBus registered for this activity.
        Bus.removeSubscriptions(this)
    }

    /**
     * Passed to XPopup as the popup callback; its override has an empty body.
     */
    private class PopupCallbackAdapter : OnPopupItemClicked {
        override fun d(confirm: Boolean) {
        }
    }

    val quickTimeLabel: String?
        get() {
            // A null or unknown tag yields an empty label.
            return when (quickTimeTagId) {
                "nearly30Days" -> "近30天"
                "nearly60Days" -> "近60天"
                "nearly90Days" -> "近90天"
                "nearly180Days" -> "近180天"
                "nearly360Days" -> "近360天"
                else -> ""
            }
        }
}
