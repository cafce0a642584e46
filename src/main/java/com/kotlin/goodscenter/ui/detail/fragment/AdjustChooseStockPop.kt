/*
 * A bottom-anchored popup lists InventoryInfo stock entries and, when selection is allowed, passes
 * the tapped entry to callBack and then closes. The init block runs initView on the inflated
 * content view. initView binds the views, attaches an AdjustStockAdaper, works out which row
 * starts selected and then loads stockList. Callers should assign callBack right after
 * construction, before the user can tap.
 */
package com.kotlin.goodscenter.ui.detail.fragment

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.detail.InventoryInfo
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.AdjustStockAdaper
import razerdp.basepopup.BasePopupWindow

class AdjustChooseStockPop(context: Context, var stockList: List<InventoryInfo>, var canSelect:Boolean = true, var selectWarehouseId : Long = -1) : BasePopupWindow(context) {    // 筛选列表弹窗
    init {
        setPopupGravity(Gravity.BOTTOM)
        initView(contentView)
    }

    override fun onCreateContentView(): View {
        return createPopupById(
            R.layout.search_filter_pop
        )
    }

    private fun bindViews(view: View) {
        filterRecycler = view.findViewById(R.id.rv_filter)
        filterFlyt = view.findViewById(R.id.flytFilter)
    }


    /**
     * Callers replace this lambda. With the default empty body, a tap only updates the highlight
     * and dismisses the popup.
     */
    var callBack: (InventoryInfo) -> Unit = {

    }

    private lateinit var filterRecycler: RecyclerView
    private lateinit var filterFlyt: FrameLayout

    /**
     * The position indexes stockList directly, so this relies on the adapter holding that same
     * list from setNewData. The highlight is refreshed before the callback runs and the popup
     * closes.
     */
    private fun onStockItemClick(adapter: AdjustStockAdaper, position:Int){
        adapter.selectedPosition = position
        adapter.notifyDataSetChanged()
        var select = stockList[position]
        callBack(select)

        dismiss()
    }

    fun initView(contentView: View) {
        bindViews(contentView)

        //初始化recyclerview相关
        filterRecycler.layoutManager = LinearLayoutManager(context)
        val adapter = AdjustStockAdaper()
        filterRecycler.adapter = adapter
        // -1 means no warehouse was passed in, so one is taken from BaseConstant by order
        // type: sales, purchase, otherwise the third field.
        if(selectWarehouseId == -1L) {
            selectWarehouseId = if (BaseConstant.orderType == OrderType.sales.key) {
                BaseConstant.cartTime
            } else if(BaseConstant.orderType == OrderType.purchase.key){
                BaseConstant.scanTime
            }else{
                BaseConstant.loginTime
            }
        }
        // When canSelect is false, no click listener is attached and selectedPosition is never
        // set, so the rows can only be viewed.
        if(canSelect) {
            var defaultIndex = stockList.indexOfFirst {
                it.warehouseId == selectWarehouseId
            }

            // For example, if selectWarehouseId is 7 and no entry has it, the first entry with
            // isDefault equal to 1 is chosen. If there is no such entry either, -1 becomes the
            // selectedPosition.
            if(defaultIndex == -1){
                defaultIndex = stockList.indexOfFirst {
                    it.isDefault == 1L
                }
            }
            adapter.selectedPosition = defaultIndex
            adapter.setOnItemClickListener { _, _, position ->
                onStockItemClick(adapter, position)
            }
        }
        adapter.setNewData(stockList)


    }


    // 显示动画
    override fun onCreateShowAnimation(): Animation {
        // The view slides vertically from -1.0 to 0 over 300 ms; dismissing runs the reverse path.
        return getTranslateVerticalAnimation(-1.0f, 0f, 300)
    }

    // 隐藏动画
    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, -1.0f, 300)
    }
}
