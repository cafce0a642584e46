/*
 * Shows a bottom sheet listing the user's own warehouses, preselects one, and passes the chosen
 * StockBean to callback when confirm is tapped. newInstance stores an optional warehouse id in the
 * arguments, and initData reads it back before loading the list through getOwnStocks. The loaded
 * list is cached in AppSettings.stocks and shown through the adapter. The adapter's
 * checkedPosition is the one selection state, shared by the load handler, the row click listener
 * and the confirm button. initViews has to run before initData, since initData uses the lateinit
 * views it assigns.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.service.CommonServiceImpl

import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.ChooseStockAdapter
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderDialogMvpFragment

class OrderChukuStockDialog:BaseOrderDialogMvpFragment() {
    private lateinit var closeImage:ImageView
    private lateinit var recyclerView:RecyclerView
    private lateinit var confirmButton:TextView
    val adapter by lazy {
        ChooseStockAdapter()
    }
    var stocks = mutableListOf<StockBean>()
    var viewModel =CommonServiceImpl()

    /**
     * Receives the confirmed warehouse; it defaults to a no-op, so confirming without setting it
     * just closes the dialog.
     */
    var callback:(StockBean)->Unit = {}

    /**
     * Warehouse id to preselect; 0 means none was given, and the load handler then looks for the
     * default warehouse instead.
     */
    var selectId = 0

    companion object {
        fun newInstance(warehouseId:Int?):OrderChukuStockDialog{
            val dialog = OrderChukuStockDialog()
            val bundle = Bundle()
            // A null id leaves the key out, so getInt in initData returns 0 for it.
            warehouseId?.let {
                bundle.putInt("selectid",it)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun initData() {
        super.initData()
        closeImage.setClickAction {
            dismiss()
        }
        if (arguments!=null){
            val bundle = arguments
            selectId = bundle?.getInt("selectid")?:0
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        viewModel.repository = CommonRepository()
        viewModel.getOwnStocks().subscribeWithLifecycleBinding(object :BaseObserver<List<StockBean>>(this){
            override fun onNext(t: List<StockBean>) {
                AppSettings.stocks = t.toMutableList()
                stocks.addAll(t)
                // Without a preselected warehouse, check the default one
                if(selectId==0){
                    adapter.checkedPosition=stocks.indexOfFirst {
                        it.isDefault==1
                    }
                }else{
                    adapter.checkedPosition=stocks.indexOfFirst {
                        it.warehouseId == selectId
                    }

                }
                // indexOfFirst gives -1 when nothing matches, e.g. selectId 7 absent from the
                // list, so the first row is checked instead; on an empty list this still sets 0.
                if(adapter.checkedPosition <0){
                  adapter.checkedPosition = 0
                }
                adapter.setNewData(stocks)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                ErrorUtils.showError(e)
                // On a load failure the error is shown and the dialog closes without raising a
                // state-loss exception.
                dismissAllowingStateLoss()
            }
        },this)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.checkedPosition = position
            adapter.notifyDataSetChanged()
        }
        confirmButton.setClickAction {
            // Guards against an index past the list, e.g. an empty result with checkedPosition 0:
            // size 0 is less than 1, so the dialog closes without calling callback.
            if(stocks.size<adapter.checkedPosition+1){
                dismiss()
                return@setClickAction
            }
            val stock = stocks[adapter.checkedPosition]
            callback(stock)
            dismiss()
        }
    }

    override fun initViews(view: View) {
        closeImage = view.findViewById(R.id.img_close)
        recyclerView = view.findViewById(R.id.rv_list)
        confirmButton = view.findViewById(R.id.mConfirm)
    }

    override fun onStart() {
        super.onStart()
        // Anchors the window to the bottom with full width and content height.
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun setLayoutId(): Int =R.layout.dialog_order_choose_stock
}
