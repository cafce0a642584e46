/*
 * Shows a popup anchored to the bottom with a single creation-time sort row, and marks that row's
 * state from sortType. The constructor and updateOrderBy both go through bindSortView, so a caller
 * can change the order on an existing popup by calling updateOrderBy instead of building a new
 * one.
 */
package com.kotlin.clientcenter.ui.client.home.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import com.kotlin.base.widgets.itemview.SortItemView
import com.kotlin.clientcenter.R
import razerdp.basepopup.BasePopupWindow

class StatementSortPopup(context: Context, var sortType:Int) :BasePopupWindow(context){

    init {
        setPopupGravity(Gravity.BOTTOM)
        val sortView=contentView
        bindSortView(sortView)
    }

    /**
     * Maps sortType to the two flags passed to setCurrentSelect: 1 gives [true,false], 2 gives
     * [false,true], and any other value, such as 0, leaves both false.
     */
    private fun getSortFlags():ArrayList<Boolean>{
        return when(sortType){
            1 -> {
                arrayListOf(true,false)
            }
            2 ->{
                arrayListOf(false,true)
            }
            else ->{
                arrayListOf(false,false)
            }
        }
    }

    private fun bindSortView(contentView:View){
        val createdAtSortView=contentView.findViewById<SortItemView>(R.id.createdAt)
        // The ?. skips all binding when the inflated layout has no createdAt view.
        createdAtSortView?.apply {
            createdAtSortView.updateView(createdAtSortView.initBaseItemBean(true))
            val flags=getSortFlags()
            setCurrentSelect(flags[0],flags[1])
        }
    }

    fun updateOrderBy(orderBy:Int){
        sortType=orderBy
        val sortView=contentView
        bindSortView(sortView)
    }


    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_statement_sort_list)
    }

    override fun onCreateShowAnimation(): Animation {
        // Show and dismiss use the same 300 ms vertical slide, with the from and to values
        // swapped.
        return getTranslateVerticalAnimation(0f,-1f,300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f,0f,300)
    }


}
