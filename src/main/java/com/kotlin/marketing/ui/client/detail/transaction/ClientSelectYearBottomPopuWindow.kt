/*
 * Shows a list of SimpleListItem choices in a popup and reports the chosen one through a callback.
 * The init block sets the gravity, looks up the RecyclerView in the content view built by
 * onCreateContentView, keeps the callback and then binds the list to an adapter. A click hands a
 * selected item to the callback and then dismisses the popup.
 */
package com.kotlin.marketing.ui.client.detail.transaction

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.marketing.R

import razerdp.basepopup.BasePopupWindow

class ClientSelectYearBottomPopuWindow(context:Context,var mDataList:ArrayList<SimpleListItem>,onHandler:(SimpleListItem?)->Unit = {}) : BasePopupWindow(context) {

    var adapter:CommonItemChooseAdapter? = null
    var mHandler:(SimpleListItem?)->Unit = {}
    var recyclerView:RecyclerView? = null

    init {
        setPopupGravity(Gravity.TOP)
        // The lookup needs the content view from onCreateContentView to exist already when init
        // runs.
        this.recyclerView = getContentView().findViewById(R.id.mRecycView)
        mHandler = onHandler
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        adapter = CommonItemChooseAdapter(getContext())
        recyclerView?.layoutManager = LinearLayoutManager(getContext())
        recyclerView?.adapter = adapter
        // The adapter gets the list held at this moment, so assigning a new list to mDataList
        // later does not change what is shown.
        adapter?.setData(mDataList)
        adapter?.setClickListenerNonNull(object: BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem>{
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // Only a selected item is passed on; the popup closes on every click
                if(item?.select!!){
                    mHandler(item)
                }
                dismiss()
            }
        })
    }

    override fun onCreateContentView(): View {
        // This layout must contain the view with id mRecycView that init looks up.
        return createPopupById(R.layout.layout_client_select_year_bottom_popp_view)
    }
}
