/*
 * Shows a dialog that lists warehouses to pick from. It puts a synthetic "all warehouses" entry
 * with id 0 first, then loads the user's own stocks. It caches them in AppSettings.stocks, marks
 * the entry whose warehouseId equals selectedWarehouseId, and passes the tapped StockBean to
 * callback before dismissing. onStart then pins the window to the top-end edge with a fixed width
 * and full height.
 */
package com.kotlin.ordercenter.ui.order.home.order

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.service.CommonServiceImpl
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.ChooseStockAdapter
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderDialogMvpFragment

class OrderChooseStockDialog: BaseOrderDialogMvpFragment() {

    private lateinit var rvList: RecyclerView
    private lateinit var tvBackView: View

    private val adapterLazy by lazy {
        ChooseStockAdapter()
    }

    val chooseStockAdapter: ChooseStockAdapter
        get() = adapterLazy

    /**
     * Defaults to a no-op, so a tap does nothing beyond dismissing unless the caller assigns a
     * handler.
     */
    var callback:(stockBean:StockBean)->Unit = {}

    var stockList = mutableListOf<StockBean>()
    var viewModel:CommonServiceImpl = CommonServiceImpl()

    /**
     * The default of 0 matches the synthetic "all warehouses" entry added in initData.
     */
    var selectedWarehouseId: Int = 0

    companion object{
        /**
         * The id is stored under "selectid", the same key initData reads back.
         */
        fun newInstance(selectid:Int): OrderChooseStockDialog {
            val orderChooseStockDialog = OrderChooseStockDialog()
            val bundle = Bundle()
            bundle.putInt("selectid",selectid)
            orderChooseStockDialog.arguments = bundle
            return  orderChooseStockDialog
        }
    }

    override fun initData() {
        super.initData()
        if (arguments!=null){
            // Missing arguments leave the id at 0, which selects the "all warehouses" row.
            selectedWarehouseId = arguments?.getInt("selectid")?:0
        }

        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = chooseStockAdapter
        // Clearing first keeps a repeated initData from stacking a second header entry or
        // duplicate stocks.
        stockList.clear()
        stockList.add(StockBean(0,"全部仓库","",1,1))

        viewModel.repository = CommonRepository()
        // The subscription is bound to this fragment's lifecycle through
        // subscribeWithLifecycleBinding.
        viewModel.getOwnStocks().subscribeWithLifecycleBinding(object : BaseObserver<List<StockBean>>(this){
            override fun onNext(t: List<StockBean>) {
                // Only the server list is cached, without the synthetic header entry.
                AppSettings.stocks = t.toMutableList()
                stockList.addAll(t)
                // Positions include the header at index 0, so a warehouse with id 5 at server
                // index 2 is checked at position 3; an id found nowhere yields -1.
                chooseStockAdapter.checkedPosition = stockList.indexOfFirst { it.warehouseId == selectedWarehouseId }
                chooseStockAdapter.setNewData(stockList)
            }
        },this)

        chooseStockAdapter.setOnItemClickListener { _, _, position ->
            val bean = stockList[position]
            callback(bean)
            dismiss()
        }
    }

    override fun initView() {
        super.initView()
        tvBackView.setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun initViews(view: View) {
        rvList = view.findViewById(R.id.rv_list)
        tvBackView = view.findViewById(R.id.tvBack)
    }

    override fun setLayoutId(): Int {
        return R.layout.order_choose_stock
    }

    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun onStart() {
        super.onStart()
        // The window is anchored to the top-end corner, dp_325 wide and full height, with the
        // RightAnimation style for entry and exit.
        mWindow?.setGravity(Gravity.END or Gravity.TOP)
        mWindow?.setWindowAnimations(R.style.RightAnimation)
        mWindow?.setLayout(DisplayUtils.getDimensionResPixels(R.dimen.dp_325),
            ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
