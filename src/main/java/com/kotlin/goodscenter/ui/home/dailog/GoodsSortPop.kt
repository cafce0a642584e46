/*
 * Shows a bottom popup with two sort rows, creation time and order, whose marks mirror a
 * GoodsDetailBeanListReq. tempOrderBy picks the row, and tempSort picks which of the two arrow
 * flags is set. initView resets both rows and then marks the chosen one. updateReq replaces the
 * request and runs initView again. The class only renders the state and registers no click
 * handling.
 */
package com.kotlin.goodscenter.ui.home.dailog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.detail.GoodsSearchOrderBy
import com.kotlin.base.widgets.itemview.SortItemView
import com.kotlin.goodscenter.R
import razerdp.basepopup.BasePopupWindow

/**
 *商品排序
 */
class GoodsSortPop(context: Context,mCurrentGoodsReq: GoodsDetailBeanListReq):BasePopupWindow(context){
    var currentGoodsReq: GoodsDetailBeanListReq
    init {
        currentGoodsReq=mCurrentGoodsReq
        setPopupGravity(Gravity.BOTTOM)
        initView()
    }

    /**
     * Returns the two flags passed to setCurrentSelect, compared case-insensitively. "asc" gives
     * [true,false], "Desc" gives [false,true], and null or any other text gives [false,false].
     */
    private fun getSortBoolean(mCurrentGoodsReq:GoodsDetailBeanListReq):ArrayList<Boolean>{
        if(mCurrentGoodsReq.tempSort!=null){
            if(mCurrentGoodsReq.tempSort?.toLowerCase() == "ASC".toLowerCase() ){
                return arrayListOf<Boolean>(true,false)
            }else if(mCurrentGoodsReq.tempSort?.toLowerCase() == "DESC".toLowerCase()){
                return arrayListOf<Boolean>(false,true)
            }
        }
        return arrayListOf<Boolean>(false,false)
    }
    private fun initView() {
        val createdAt=contentView.findViewById<SortItemView>(R.id.created_at)
        val sortOrder=contentView.findViewById<SortItemView>(R.id.sort_order)

        // Both rows are reset first so that a mark left by an earlier updateReq is cleared.
        createdAt?.updateView(createdAt.initBaseItemBean(true))
        sortOrder?.updateView(sortOrder.initBaseItemBean(true))

        var selectView:SortItemView?=null
        // An orderBy matching neither key leaves selectView null, so both rows stay unmarked.
        when (currentGoodsReq.tempOrderBy) {
            GoodsSearchOrderBy.createdAt.key -> {
                        selectView=createdAt
            }
            GoodsSearchOrderBy.order.key -> {
                        selectView=sortOrder
            }
        }
        // getSortBoolean runs twice on the same request and returns the same pair each time.
        if(selectView!=null)selectView?.setCurrentSelect(getSortBoolean(currentGoodsReq).get(0),getSortBoolean(currentGoodsReq).get(1))

    }

    /**
     * 切换排序
     */

    fun updateReq(currentClientReq:GoodsDetailBeanListReq) {
        currentGoodsReq=currentClientReq
       initView()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_sort_goods)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(0f,-1f,300)
    }
    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f,0f,300)
    }

}
