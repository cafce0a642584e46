/*
 * Shows the logistics entries bound to one order and lets the user refresh them, copy a code, add
 * one through CreateLogisticsActivity, or swipe one away to delete it. Every change ends in
 * initDataAfterViews, which reloads the whole list. Pull to refresh, the empty-view retry, a
 * successful create result and a successful unbind all call it. When the order is complete, the
 * add button is hidden and no swipe menu is installed, so the list can only be read and copied.
 * The view setup branches on orderComplete, so that flag must be read from the intent before the
 * views are configured.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.setupCommonViews
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.ui.create.scan.stock.StockRepository
import com.kotlin.goodscenter.ui.create.scan.stock.request.UnBindLogisticsCodeRequest
import com.kotlin.goodscenter.ui.create.scan.stock.result.LogisticsResult
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.OrderLogisticsAdapter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.kotlin.ordercenter.util.showConfirmDialog

class OrderLogisticsActivity : BaseActivity() {
    companion object {
        const val REQUEST_CREATE = 1
        const val EXTRA_IS_ORDER_COMPLETE = "isOrderComplete"
    }

    /**
     * -1 stands for "no order id in the intent" and is passed unchanged to the repository and to
     * the create screen.
     */
    var orderId: Long = -1L
    var adapter = OrderLogisticsAdapter()
    var orderComplete: Boolean = false

    private val addNewButton by lazy { findViewById<TextView>(R.id.btnAddNew) }
    private val refreshLayout by lazy { findViewById<TwinklingRefreshLayout>(R.id.refreshLayout) }
    private val recyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.rv) }
    private val backLayout by lazy { findViewById<LinearLayout>(R.id.layoutBack) }

    /**
     * Builds a single delete item on the right-side menu; it is attached only while the order is
     * not complete.
     */
    private val swipeMenuCreator = SwipeMenuCreator {
            _, swipeRightMenu, _ ->
        val height = resources.getDimensionPixelSize(com.kotlin.goodscenter.R.dimen.theme_dimes_form_item_general_height_60dp)
        val width = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
        swipeRightMenu.addMenuItem(SwipeMenuItem(this)
            .setBackground(R.drawable.ic_action_delete)
            .setText("删除")
            .setTextSize(width)
            .setTextColor(Color.WHITE)
            .setWidth(height)
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * The size check drops a menu click whose position is no longer in the list. Only the first
     * item of the right menu deletes, and only after the user confirms. The loading shown here is
     * hidden by DeleteLogisticsObserver on error, or by the reload it starts on success.
     */
    private val itemMenuClickListener = OnItemMenuClickListener {
            menuBridge, adapterPosition ->
        menuBridge.closeMenu()
        val direction = menuBridge.getDirection()
        val position = menuBridge.getPosition()
        if (adapterPosition < adapter.data.size) {
            // -1 is the right-side swipe menu
            if (direction == -1
                && position == 0) {
                showConfirmDialog("删除后无法恢复，确认删除？") {
                    showLoadingSimple()
                    // The entry is unbound by its logisticsInfoId together with this orderId, and
                    // the subscription is bound to the activity's lifecycle.
                    StockRepository.unBindLogisticsCode(UnBindLogisticsCodeRequest(adapter.data[adapterPosition].logisticsInfoId, orderId))
                        .subscribeWithLifecycleBinding(DeleteLogisticsObserver(this), this)
                }
            }
        }
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // The literal "ORDERID" key is the same one put on the intent for CreateLogisticsActivity.
        orderId = intent.getLongExtra("ORDERID", -1L)
        orderComplete = intent.getBooleanExtra(EXTRA_IS_ORDER_COMPLETE, false)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        if (orderComplete) {
            addNewButton.visibility = View.GONE
        } else {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator)
            recyclerView.setOnItemMenuClickListener(itemMenuClickListener)
        }
        recyclerView.setAdapter(adapter)
        backLayout.setOnClickListener {
            finish()
        }
        addNewButton.setOnClickListener {
            val intent = Intent(this, CreateLogisticsActivity::class.java)
            intent.putExtra("ORDERID", orderId)
            startActivityForResult(intent, REQUEST_CREATE)
        }
        // A click on any child view of a row copies that row's logistics code.
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data[position]
            StringValidator.copyToClipboard(this, item.logisticsCode)
            ToastUtils.showResource(R.string.copy_success)
        }
        refreshLayout.setupCommonViews()
        // One call by order id returns the full list, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                initDataAfterViews()
            }
        })
    }

    /**
     * Shows loading, fetches all entries for orderId and replaces the adapter data. Both outcomes
     * hide loading and stop the refresh animation, so a pull never stays spinning; on error the
     * previous list is left as it was.
     */
    override fun initDataAfterViews() {
        showLoadingSimple()
        StockRepository.getLogisticsInfos(orderId).subscribeWithLifecycleBinding(
            object : SimpleObserver<LogisticsResult>() {
                override fun onNext(result: LogisticsResult) {
                    hideLoading()
                    adapter.setNewData(result.logisticsInfo)
                    refreshLayout.finishRefreshing()
                    // Runs only after a successful load, so a failed request does not swap the
                    // list for the empty view.
                    refreshEmptyState()
                }

                override fun onError(e1: Throwable) {
                    hideLoading()
                    ErrorUtils.showError(e1)
                    refreshLayout.finishRefreshing()
                }
            }, this@OrderLogisticsActivity)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_order_logistics
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the create screen reloads; backing out of it leaves the list
        // untouched.
        if (requestCode == REQUEST_CREATE && resultCode == Activity.RESULT_OK) {
            initDataAfterViews()
        }
    }

    private fun refreshEmptyState() {
        // isNullOrEmpty treats a null list from the result the same as an empty one, and the empty
        // view's retry runs the same reload.
        if (adapter.data.isNullOrEmpty()) {
            adapter.showQuickAdapterEmptyView(this, imageDefaultRes = R.drawable.defaultpage_image_zwsj_h,
                tvDesc = "暂无数据") {
                initDataAfterViews()
            }
        }
    }
}
