/*
 * A drop-down style popup lists SimpleListItem rows through a single-choice adapter. The
 * constructor builds the list once from mDataList. A tap that leaves a row selected is passed to
 * the listener, and then the popup closes.
 */
package com.kotlin.base.widgets.itemview.spinnerselect

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.R
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import razerdp.basepopup.BasePopupWindow

/**
 * 下拉框样式的 列表窗口
 */
class SpinnerSelectPopup(var mDataList: List<SimpleListItem>,context: Context) :
    BasePopupWindow(context) {

    /**
     * Optional; when it is null, a selection still closes the popup.
     */
    var listener:ItemSelectListener?=null
    init {
        initList()
    }

    private fun initList() {
        // The adapter receives mDataList only here, so assigning a new list to mDataList later
        // does not change the rows shown.
        var mRecyclerView = findViewById(R.id.mRecyclerView) as RecyclerView
        var adaper: BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, SimpleListItem, CommonItemChooseAdapter.ViewHolder> = CommonItemChooseAdapter(context)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = adaper
        adaper.setData(mDataList)
        // Only a tap that leaves the item selected counts, and the listener runs before dismiss.
        adaper.setClickListenerNonNull { itemView ,position->
            if(itemView?.select!!){
                listener?.onItemSelected(itemView,position)
                dismiss()
            }

        }

    }
    fun setOnItemSelectListener(listener: ItemSelectListener){
        this.listener = listener
    }

    interface ItemSelectListener{
        fun onItemSelected(item:SimpleListItem,position:Int)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.spinner_select_list_item)
    }


}
