/*
 * Shows a bottom popup with six sort rows (created, order, name, price, stock, sales) rendering a
 * SorterBean. initView resets every row and then marks at most one, chosen by the first positive
 * sort field in a fixed priority order. A value of 1 sets the first flag of setCurrentSelect and 2
 * sets the second. The two apply methods push arrow icons to every collected row. updateReq swaps
 * the bean and runs initView again.
 */
package com.kotlin.goodscenter.ui.home.dailog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import com.kotlin.base.widgets.itemview.SortItemView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.SorterBean
import razerdp.basepopup.BasePopupWindow

/**
 *商品排序
 */
class SearchSortPop(context: Context,mReq:SorterBean):BasePopupWindow(context){
    var sorterReq: SorterBean
    /**
     * initView appends the six views on each call. After one updateReq, each view appears twice
     * and receives every icon call twice.
     */
    var sortItems:ArrayList<SortItemView?> = arrayListOf<SortItemView?>()
    init {
        sorterReq= mReq
        setPopupGravity(Gravity.BOTTOM)
        initView()
    }

    private fun initView() {

        val createdAt=contentView.findViewById<SortItemView>(R.id.created_at)
        val sortOrder=contentView.findViewById<SortItemView>(R.id.sort_order)
        val sortName=contentView.findViewById<SortItemView>(R.id.sort_name)
        val sortPrice=contentView.findViewById<SortItemView>(R.id.sort_price)
        val sortStock=contentView.findViewById<SortItemView>(R.id.sort_stock)
        val sortSale=contentView.findViewById<SortItemView>(R.id.sort_sale)
        sortItems.add(createdAt)
        sortItems.add(sortOrder)
        sortItems.add(sortName)
        sortItems.add(sortPrice)
        sortItems.add(sortStock)
        sortItems.add(sortSale)

        // All rows are reset so that only the row chosen below carries a mark.
        createdAt?.updateView(createdAt.initBaseItemBean(true))
        sortOrder?.updateView(sortOrder.initBaseItemBean(true))
        sortName?.updateView(sortName.initBaseItemBean(true))
        sortPrice?.updateView(sortPrice.initBaseItemBean(true))
        sortStock?.updateView(sortStock.initBaseItemBean(true))
        sortSale?.updateView(sortSale.initBaseItemBean(true))


        // Only the first positive field wins. For example, updatedSort=0, sortField=0 and
        // priceSort=2 marks the price row with (false,true). A positive value other than 1 or 2,
        // such as 3, marks its row with both flags false and stops the search.
        if (sorterReq.updatedSort > 0) {
            createdAt.setCurrentSelect(sorterReq.updatedSort== 1,sorterReq.updatedSort== 2)
        } else if (sorterReq.sortField > 0) {
            sortOrder.setCurrentSelect(sorterReq.sortField== 1,sorterReq.sortField== 2)
        } else if (sorterReq.goodsNameSort > 0) {
            sortName.setCurrentSelect(sorterReq.goodsNameSort== 1,sorterReq.goodsNameSort== 2)
        } else if (sorterReq.priceSort > 0) {
            sortPrice.setCurrentSelect(sorterReq.priceSort== 1,sorterReq.priceSort== 2)
        } else if (sorterReq.stockSort > 0) {
            sortStock.setCurrentSelect(sorterReq.stockSort== 1,sorterReq.stockSort== 2)
        } else if (sorterReq.salesSort > 0) {
            sortSale.setCurrentSelect(sorterReq.salesSort== 1,sorterReq.salesSort== 2)
        }
    }

    //上箭头
    fun applySelectIconSortHigh(resId: Int){
        sortItems.forEach {
            // Null entries from views missing in the layout are skipped.
            it?:return@forEach
            it.setSelectIconSortHigh(resId)
        }
    }

    //下箭头
    fun applySelectIconSortLow(resId: Int){
        sortItems.forEach {
            it?:return@forEach
            it.setSelectIconSortLow(resId)
        }

    }

    /**
     * 切换排序
     */

    fun updateReq(currentClientReq:SorterBean) {
        sorterReq=currentClientReq
       initView()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_sort_goods_search)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(0f,-1f,300)
    }
    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f,0f,300)
    }

}
