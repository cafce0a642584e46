/*
 * A type picker sets selectedTypeIndex, which chooses the request type through receiptsTypes.
 * loadReceipts then replaces the list and the count with the first page (offset 0). The list
 * reloads whenever the fragment becomes visible: on onHiddenChanged to shown, and on onResume
 * while the view exists and is not hidden. That onResume reload also covers the return from the
 * detail. A row opens the detail through ARouter with the row's own type and document id.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.router.RouterPaths
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.fragment.BaseFragment
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.select.SelectPop
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessConstant
import com.zenvidex.xstore.talrinor.home.data.network.request.ReceiptsReq
import com.zenvidex.xstore.talrinor.home.data.network.response.ReceiptsListResult
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository
import com.zenvidex.xstore.talrinor.home.ui.adapter.ReceiptsRvAdapter

/**
 * 单据: the stock home's third tab. The documents of one type (入库, 出库 or 调拨), newest first;
 * a row opens the document's detail (its route, StockReceiptsDetailActivity), where it is
 * reviewed, cancelled or its remark edited, and the list reloads on the way back.
 */
class ReceiptsFragment : BaseFragment() {

    companion object {
        /**
         * This code is passed with the detail navigation. The reload on return comes from
         * onResume.
         */
        const val DETAIL_REQUEST_CODE = 500
    }

    val receiptsTypes = intArrayOf(
        HttpBusinessConstant.BILLING_TYPE_IN,
        HttpBusinessConstant.BILLING_TYPE_OUT,
        HttpBusinessConstant.BILLING_TYPE_TRANSFERRING
    )
    /**
     * Index i names receiptsTypes[i]; for example, index 1 is 出库单 and BILLING_TYPE_OUT.
     */
    val receiptsTypeNames = arrayOf("入库单", "出库单", "调拨单")
    var selectedTypeIndex = 0
    val receiptsType: Int get() = receiptsTypes[selectedTypeIndex]

    val adapter = ReceiptsRvAdapter()
    private lateinit var tvReceiptsType: TextView
    private lateinit var tvReceiptsCount: TextView
    private lateinit var rvReceipts: RecyclerView

    override fun getLayoutId(): Int = R.layout.fragment_stock_receipts

    override fun initViews(view: View) {
        tvReceiptsType = view.findViewById(R.id.tvReceiptsType)
        tvReceiptsCount = view.findViewById(R.id.tvReceiptsCount)
        rvReceipts = view.findViewById(R.id.rvReceipts)
        rvReceipts.layoutManager = LinearLayoutManager(context)
        rvReceipts.adapter = adapter
        tvReceiptsType.text = receiptsTypeNames[selectedTypeIndex]
    }

    override fun setListeners() {
        tvReceiptsType.setOnClickListener {
            val pop = SelectPop(BaseApplication.instance, receiptsTypeNames.toList(), selectedTypeIndex)
            pop.selectedPosition = R.drawable.select_darkblue
            // A choice updates the index and the label, then reloads, so the list never shows one
            // type under another type's title.
            pop.filterResult = { pos ->
                selectedTypeIndex = pos
                tvReceiptsType.text = receiptsTypeNames[pos]
                loadReceipts()
            }
            pop.showPopupWindow(tvReceiptsType)
        }
        adapter.setOnItemClickListener { _, _, position -> openDetail(position) }
    }

    fun loadReceipts() {
        // Only offset 0 is requested, and setNewData replaces the previous list as a whole.
        StockRepository.getReceiptsList(ReceiptsReq(orderType = receiptsType, offset = 0))
            .subscribeWithLifecycleBinding(object : SimpleObserver<ReceiptsListResult>() {
                override fun onNext(t: ReceiptsListResult) {
                    adapter.setNewData(t.list)
                    // The count comes from the server's total, not the list size; for example, 12
                    // gives 共12单.
                    tvReceiptsCount.text = "共${t.total}单"
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }
            }, this)
    }

    fun openDetail(position: Int) {
        // The detail takes the row's own orderType, not the picker's current type.
        val item = adapter.data[position]
        // the detail reads the billing type under "type" and the document id under "num"
        ARouter.getInstance().build(RouterPaths.StockPaths.ORDER_DETAIL)
            .withInt("type", item.orderType)
            .withInt("num", item.inventoryDocumentId)
            .navigation(activity, DETAIL_REQUEST_CODE)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This reloads each time the tab is shown again.
        if (!hidden) loadReceipts()
    }

    override fun onResume() {
        super.onResume()
        // The view check keeps the reload from running before initViews. The isHidden check skips
        // the reload while another tab is in front.
        if (view != null && !isHidden) loadReceipts()
    }
}
