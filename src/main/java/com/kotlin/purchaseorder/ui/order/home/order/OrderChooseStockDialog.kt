/*
 * Shows warehouses in a side panel, lets the user pick one and hands it back through a callback.
 * newInstance stores the preselected warehouse id in the arguments. initData reads that id, seeds
 * the list with a leading entry, loads the user's own stocks, and highlights the row whose
 * warehouseId matches. initData needs initViews to have run first, because tvTitle and rv_list are
 * lateinit. Tapping a row passes its StockBean to callback and closes the dialog.
 */
package com.kotlin.purchaseorder.ui.order.home.order

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.ChooseStockAdapter
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.base.BaseOrderDialogMvpFragment

import app.common.service.CommonServiceImpl

class OrderChooseStockDialog : BaseOrderDialogMvpFragment() {
    val adapter: ChooseStockAdapter by lazy {
        ChooseStockAdapter()
    }

    var stocks = mutableListOf<StockBean>()
    var selectId = 0
    private lateinit var tvTitle: TextView
    private lateinit var rv_list: RecyclerView
    /**
     * Defaults to a no-op, so picking a row with no callback set only closes the dialog.
     */
    var callback: (wb: StockBean) -> Unit = {}

    var commonService: CommonServiceImpl = CommonServiceImpl()

    override fun initData() {
        super.initData()
        if (arguments != null) {
            // getInt returns 0 when the key is absent; the elvis only covers a null Bundle.
            selectId = arguments?.getInt("selectid") ?: 0
        }
        tvTitle.setOnClickListener { dismissAllowingStateLoss() }
        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = adapter

        // Clearing first keeps the leading entry and fetched stocks from being added twice if
        // initData runs again.
        stocks.clear()
        // First entry stands for all warehouses
        stocks.add(StockBean(0, "\u5168\u90e8\u4ed3\u5e93", "", 1, 1))

        commonService.repository = CommonRepository()

        commonService.getOwnStocks().subscribeWithLifecycleBinding(
            object : BaseObserver<List<StockBean>>(this) {
                override fun onNext(t: List<StockBean>) {
                    stocks.addAll(t)
                    // If no entry matches, indexOfFirst gives -1, and that value is passed to the
                    // adapter unchanged.
                    val indexOf = stocks.indexOfFirst { it.warehouseId == selectId }
                    adapter.selectedPosition = indexOf
                    adapter.setNewData(stocks)
                }
            }, this)

        adapter.setOnItemClickListener { adapter, view, position ->
            val stockBean = stocks[position]
            callback(stockBean)
            dismiss()
        }
    }

    override fun initViews(view: View) {
        tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        rv_list = view.findViewById<RecyclerView>(R.id.rv_list)
    }


    override fun initComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectOrderChooseStockDialog(this)
    }

    override fun setLayoutId(): Int = R.layout.p_order_choose_stock
    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.TOP or Gravity.END)
        mWindow?.setWindowAnimations(R.style.RightAnimation)
        // Width comes from a dimension resource, and height fills the screen.
        mWindow?.setLayout(DisplayUtils.getDimensionResPixels(R.dimen.dp_325),
            ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        /**
         * Putting the id in arguments lets it survive fragment re-creation, which a plain field
         * would not.
         */
        fun newInstance(selectId: Int): OrderChooseStockDialog {
            val orderChooseStockDialog = OrderChooseStockDialog()
            val bundle = Bundle()
            bundle.putInt("selectid", selectId)
            orderChooseStockDialog.arguments = bundle
            return orderChooseStockDialog
        }
    }
}
