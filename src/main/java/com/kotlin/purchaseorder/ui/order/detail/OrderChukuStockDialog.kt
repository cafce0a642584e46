/*
 * A bottom-sheet dialog that lists the user's warehouses and returns the picked one through
 * callback. initData loads the list with getOwnStocks, preselects a row, and then lets taps move
 * the selection. The stocks list and the adapter's data are the same list, so
 * adapter.selectedPosition doubles as an index into stocks when confirm is tapped. Confirm calls
 * callback with the selected stock and closes the dialog. The window is pinned to the bottom at
 * full width in onStart.
 */
package com.kotlin.purchaseorder.ui.order.detail

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.BaseObserver
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.ChooseStockAdapter
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.base.BaseOrderDialogMvpFragment
import app.common.service.CommonServiceImpl

class OrderChukuStockDialog : BaseOrderDialogMvpFragment() {

    companion object {
        /**
         * A null selectid is not stored, so initData reads 0 and falls back to the default
         * warehouse.
         */
        fun newInstance(selectid: Int?): OrderChukuStockDialog {
            var fragment = OrderChukuStockDialog()
            var bundle = Bundle()
            if (selectid != null) {
                bundle.putInt("selectid", selectid)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var closeButton: ImageView
    private lateinit var confirmButton: TextView

    val adapter:ChooseStockAdapter by lazy {ChooseStockAdapter()}
    /**
     * 0 means no preset warehouse; any other value is matched against warehouseId.
     */
    var selectedId = 0
    var stocks:MutableList<StockBean> = ArrayList()
    /**
     * Its repository is assigned in initData, before getOwnStocks is called.
     */
    var loader:CommonServiceImpl = CommonServiceImpl()
    /**
     * The default is a no-op, so the owner must assign a callback such as EditOrderStockCallback
     * before confirm can have any effect.
     */
    var callback : (StockBean)->Unit = {}

    override fun setLayoutId(): Int {
        return R.layout.p_dialog_order_choose_stock
    }

    override fun initData() {
        super.initData()
        closeButton.setClickAction {
            dismiss()
        }

        if(arguments != null){
            // getInt returns 0 for a missing key.
            selectedId = arguments?.getInt("selectid")?:0
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        loader.repository = CommonRepository()
        loader.getOwnStocks().subscribeWithLifecycleBinding(object : BaseObserver<List<StockBean>>(this) {
            override fun onNext(t: List<StockBean>) {
                 // The loaded list is also cached globally in AppSettings.stocks.
                 AppSettings.stocks = t.toMutableList()
                stocks.addAll(t)
                // This stays -1 when nothing matches. For example, selectedId 7 with warehouses 3
                // and 5 gives -1, so no row is highlighted.
                var selectedPostion:Int = -1
                // The first stock with isDefault == 1 wins. For isDefault values [0, 1, 1], the
                // position is 1.
                if(selectedId == 0){
                    for((i,value) in stocks.withIndex()){
                        if(value.isDefault == 1){
                            selectedPostion = i
                            break
                        }
                    }
                    adapter.selectedPosition = selectedPostion
                }else{
                    for((i,value) in stocks.withIndex()){
                        if(value.warehouseId == selectedId){
                            selectedPostion = i
                            break
                        }
                    }
                    adapter.selectedPosition = selectedPostion
                }
                // The adapter receives the same list instance as stocks, so adapter positions
                // match the indices used on confirm.
                adapter.setNewData(stocks)
            }
        },this)
        // A tap only moves the highlight. The choice is delivered only when confirm is tapped.
        adapter.setOnItemClickListener { adapter1, view, i ->
                adapter.selectedPosition = i
            adapter.notifyDataSetChanged()
            }

        confirmButton.setClickAction {
            // Uses selectedPosition as an index into stocks. If it is -1, or the list has not
            // loaded yet, the tap does nothing.
            val stockBean = stocks.getOrNull(adapter.selectedPosition) ?: return@setClickAction
            callback(stockBean)
            dismiss()
        }
    }

    override fun initViews(view: View) {
        closeButton = view.findViewById(R.id.img_close)
        recyclerView = view.findViewById(R.id.rv_list)
        confirmButton = view.findViewById(R.id.mConfirm)
    }

    /**
     * Window attributes are set here, when the dialog window exists, to anchor it to the bottom at
     * full width.
     */
    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * If the component is null, injection is skipped.
     */
    override fun initComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectOrderChukuStockDialog(this@OrderChukuStockDialog)
    }

}
