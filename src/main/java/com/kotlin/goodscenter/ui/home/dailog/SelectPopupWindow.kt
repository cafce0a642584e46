/*
 * Shows a list of strings in a popup anchored to the bottom and reports a tapped row to a
 * listener. The init block wires the RecyclerView once during construction, so the adapter
 * receives the list and the selected string only at that point.
 */
package com.kotlin.goodscenter.ui.home.dailog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.goodscenter.R
import razerdp.basepopup.BasePopupWindow

class SelectPopupWindow(context: Context, showList: List<String>, selectStr: String) :
    BasePopupWindow(context) {

    var items = showList
    val adapter = SelectAdapter()

    var listener: OnItemSelectListener? = null
    var selectStr = selectStr

    init {
        setPopupGravity(Gravity.BOTTOM)
        // contentView is the layout inflated from select_pop in onCreateContentView.
        initView(contentView)
    }

    fun initView(contentView: View) {
        val rv = contentView.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(getContext())
        rv.adapter = adapter
        // A tap passes the row index and the string at that index of items. If no listener is set,
        // the tap does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            listener?.onItemSelected(position, items[position])
        }
        // The adapter gets selectStr before the rows arrive, so it already holds that value when
        // they are set.
        adapter.selectedValue = selectStr
        adapter.setNewData(items)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.select_pop)
    }


    /**
     * The popup slides in vertically from -1 to 0 over 300 ms, and the dismiss animation below
     * runs the same path in reverse.
     */
    protected override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(-1.0f, 0.0f, 300)
    }

    protected override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0.0f, -1.0f, 300)
    }

    interface OnItemSelectListener {
        fun onItemSelected(pos: Int, data: String)
    }

}
