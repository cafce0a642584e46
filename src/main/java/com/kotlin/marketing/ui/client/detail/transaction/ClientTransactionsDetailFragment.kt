/*
 * Shows one client's yearly order totals and a month-by-month list in which each month is sized
 * against the month with the largest order amount, with a bottom popup to switch the year.
 * initData reads the client id from the arguments and builds the newest-first year list,
 * restoreState sets up the RecyclerView and adapter, and loadAsyncData requests the newest year.
 * The presenter answers through onTransactionResult, which fills the list and the totals. Picking
 * a year in the popup updates the label and requests the same path again for that year. No request
 * is sent while the client id is still -1.
 */
package com.kotlin.marketing.ui.client.detail.transaction

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.RequestKeys
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.marketing.R
import com.kotlin.marketing.adapter.ClientTransctionListAdapter
import com.kotlin.marketing.data.protocol.client.Month
import com.kotlin.marketing.data.protocol.client.TransactionReq
import com.kotlin.marketing.data.protocol.client.TransactionResp
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.ui.base.BasePromotionMvpFragment
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration

/**
 * 客户交易详情 Fragment
 * 功能：展示客户年度交易数据及各月交易额占比，支持按年份筛选
 */
class ClientTransactionsDetailFragment : BasePromotionMvpFragment() {

    companion object {
        /**
         * Puts the client id into the arguments under RequestKeys.clientId, where initData reads
         * it back with -1 as the fallback.
         */
        fun newInstance(clientId: Long): ClientTransactionsDetailFragment {
            val bundle = Bundle().apply { putLong(RequestKeys.clientId, clientId) }
            return ClientTransactionsDetailFragment().apply { arguments = bundle }
        }
    }

    private lateinit var content2Layout: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var bottomLine: View
    private lateinit var tvYear: TextView
    private lateinit var layoutYear: LinearLayout
    private lateinit var tvOrderAmount: TextView
    private lateinit var tvOrderQuantity: TextView
    private lateinit var layoutBottom: LinearLayout

    var adapter: ClientTransctionListAdapter? = null
    var yearPopup: ClientSelectYearBottomPopuWindow? = null
    var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * -1 means no client was passed, and loadTransactions then sends nothing.
     */
    private var clientId: Long = -1
    /**
     * Filled once by initYears, newest first, so index 0 is both the first year loaded and the
     * popup's default item.
     */
    var years = ArrayList<String>()

    // ==================== Override 方法 ====================

    override fun getLayoutId(): Int = R.layout.fragment_transactions_detail

    override fun bindComponent(mComponent: MarketingComponent) {
        mComponent.injectClientTransactionsDetailFragment(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        arguments?.let {
            clientId = it.getLong(RequestKeys.clientId, -1)
        }
        // initYears writes to tvYear, so initViews must already have bound the views before
        // initData runs.
        initYears()
    }

    override fun initViews(view: View) {
        content2Layout = view.findViewById(R.id.RelayHeader)
        recyclerView = view.findViewById(R.id.recyclerView)
        bottomLine = view.findViewById(R.id.bottomLine)
        tvYear = view.findViewById(R.id.tvYear)
        layoutYear = view.findViewById(R.id.layoutYear)
        tvOrderAmount = view.findViewById(R.id.tvOrderAmount)
        tvOrderQuantity = view.findViewById(R.id.tvOrderQuantity)
        layoutBottom = view.findViewById(R.id.layout_bottom)
    }

    override fun loadAsyncData() {
        // 加载最新年份的交易数据（years已按降序排列，第一个为最新年份）
        loadTransactions()
    }

    /**
     * Each month's precent is its amount divided by the largest amount. For example, amounts of
     * 100, 250 and 50 give a maximum of 250 and ratios of 0.4, 1.0 and 0.2. If the maximum parses
     * to 0.0, every ratio is set to 0.0 instead of dividing by zero.
     */
    override fun onTransactionResult(path: String, result: TransactionResp) {
        // 1. 处理月度交易列表
        result.months?.let { monthList ->
            // 查找交易额最大值
            var maxMonth: Month? = null
            var maxAmount: Double = 0.0
            // Starting from the first month means a list whose amounts are all zero still has a
            // maxMonth.
            if (monthList.iterator().hasNext()) {
                maxMonth = monthList.iterator().next()
                maxAmount = parseDoubleOrZero(maxMonth.orderAmount.toString())
            }
            monthList.forEach {
                val amount = parseDoubleOrZero(it.orderAmount.toString())
                // The comparison is strictly less-than, so on a tie the earliest month with that
                // amount stays the maximum.
                if (maxAmount.compareTo(amount) < 0) {
                    maxAmount = amount
                    maxMonth = it
                }
            }
            // 计算每月占最大值的比例
            val maxValue = parseDoubleOrZero(maxMonth?.orderAmount.toString())
            monthList.forEach { month ->
                month.precent = if (maxValue == 0.0) 0.0 else parseDoubleOrZero(month.orderAmount.toString()) / maxValue
            }
            // 更新列表
            adapter?.setNewData(monthList)
        }
        // 2. 处理年度汇总数据
        result.year?.let {
            tvOrderAmount.text = it.orderAmount.toString()
            tvOrderQuantity.text = it.orderQuantity.toString()
        }
    }

    /**
     * The adapter exists only after this runs, and onTransactionResult calls it through ?. so an
     * earlier result skips the list update.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        recyclerView.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(createItemDecoration())
        }
        adapter = ClientTransctionListAdapter().apply { openLoadAnimation(1) }
        adapter?.setPreLoadNumber(1)
        recyclerView.adapter = adapter
    }

    override fun setListeners() {
        layoutYear.setOnClickListener {
            showYearPopup()
        }
    }

    // ==================== 私有方法 ====================

    /**
     * 显示年份选择弹窗
     * 第一次调用时创建弹窗实例，后续复用
     */
    private fun showYearPopup() {
        // The popup is built only on the first tap and keeps the years list as it was then. Item
        // ids are the list indices, and only index 0 is marked default.
        if (yearPopup == null) {
            // 构建弹窗数据
            var datas = ArrayList<SimpleListItem>()
            for (i in 0 until years.size) {
                val item = SimpleListItem(
                    id = i.toString(),
                    value = years[i],
                    isDefault = i == 0
                )
                datas.add(item)
            }
            // 创建弹窗
            yearPopup = ClientSelectYearBottomPopuWindow(context!!, datas) { item ->
                item?.value?.let { year ->
                    tvYear.text = "${year}年"
                    loadTransactions(year)
                }
            }
            yearPopup!!.setAutoLocatePopup(true)
                .setAlignBackground(true)
                .setAlignBackgroundGravity(Gravity.BOTTOM)
        }
        // 显示弹窗
        yearPopup?.showPopupWindow(layoutBottom)
    }

    /**
     * 加载交易数据
     * @param year 查询年份，默认为最新年份
     */
    private fun loadTransactions(year: String? = years.firstOrNull()) {
        if (clientId != -1L) {
            mPresenter.loadTransactions("web/promotion-srv/v0/client/transactions", TransactionReq(clientId, year))
        }
    }

    /**
     * 初始化年份列表
     * 从2020年开始到当前年份，按降序排列（最新年份在前）
     */
    private fun initYears() {
        // The +1 makes the exclusive range include the current year. If the current year is 2024,
        // the loop adds 2020 to 2024 and the reverse gives 2024 down to 2020. A year before 2020
        // leaves the list empty, and the fallback adds "2020".
        val currentYear = DateUtils.getCurrentYear() + 1
        for (i in 2020 until currentYear) {
            years.add(i.toString())
        }
        // 反转列表让最新年份显示在最前面（第一个）
        years.reverse()
        if (years.isEmpty()) years.add(2020.toString())
        val newYears = years.subList(0, Math.min(3, years.size))
        tvYear.text = "${years.firstOrNull()}年"
    }

    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        // The divider is created only on the first call and the same instance is returned
        // afterwards. It uses a shared line color, the screen width and one dp as its sizes.
        itemDecoration ?: run {
            itemDecoration = DefaultItemDecoration(
                ContextCompat.getColor(BaseApplication.appComponent, com.kotlin.goodscenter.R.color.theme_color_bg_up_pda_line),
                DisplayUtils.getScreenMetrics()[0].toInt(), DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
            )
        }
        return itemDecoration!!
    }
}
