/*
 * Shows a popup from the bottom that marks which client sort field and direction are active in a
 * ClientListReq. The request is held in clientRequest. bindSortItems resets all four SortItemView
 * rows, then marks the row that matches orderBy using the flags from getSortStates. The
 * constructor binds once from the first request, and updateRequest swaps in a new request and
 * binds again.
 */
package com.kotlin.suppliercenter.ui.client.home.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import com.kotlin.base.widgets.itemview.SortItemView
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.data.protocol.client.ClientListReq
import razerdp.basepopup.BasePopupWindow

class ClientSortPopup(context: Context, mCurrentClientReq : ClientListReq) :BasePopupWindow(context){

    private var clientRequest : ClientListReq

    init {
        clientRequest = mCurrentClientReq
        setPopupGravity(Gravity.BOTTOM)
        bindSortItems(contentView)
    }

    /**
     * Maps sort to the flags [ascending, descending]: "asc" gives [true, false], "desc" gives
     * [false, true], and null or any other value gives [false, false].
     */
    private fun getSortStates(mCurrentClientReq : ClientListReq): ArrayList<Boolean> {
        val clientViewTypes: ArrayList<Boolean>
        if(mCurrentClientReq.sort != null){
            if(mCurrentClientReq.sort  == "asc"){
                clientViewTypes  =  arrayListOf(true,false)
            }else if(mCurrentClientReq.sort  == "desc"){
                clientViewTypes  =  arrayListOf(false,true)
            }else{
                clientViewTypes  =  arrayListOf(false,false)
            }
        }else{
            clientViewTypes  =  arrayListOf(false,false)
        }
        return clientViewTypes
    }

    private fun bindSortItems(contentView: View) {
        val createdAt: SortItemView? = contentView.findViewById(R.id.createdAt)
        val nameSort: SortItemView? = contentView.findViewById(R.id.name)
        val orderTimesSort: SortItemView? = contentView.findViewById(R.id.orderTimes)
        val lastOrderAt: SortItemView? = contentView.findViewById(R.id.lastOrderAt)
        // Each row is reset first, so a row marked by an earlier bind does not stay marked after
        // orderBy changes.
        createdAt?.updateView(createdAt.initBaseItemBean(true))
        nameSort?.updateView(nameSort.initBaseItemBean(true))
        orderTimesSort?.updateView(orderTimesSort.initBaseItemBean(true))
        lastOrderAt?.updateView(lastOrderAt.initBaseItemBean(true))
        // A null orderBy, or one that matches none of the four fields, leaves view null, so no row
        // is marked.
        val view: SortItemView? = when(clientRequest.orderBy){
            "createdAt" -> {
                createdAt
            }
            "name" -> {
                nameSort
            }
            "orderTimes" -> {
                orderTimesSort
            }
            "lastOrderAt" -> {
                lastOrderAt
            }
            else -> null
        }
        view?.setCurrentSelect(getSortStates(clientRequest)[0], getSortStates(clientRequest)[1])
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.s_layout_order_client_list)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, -1f, 300)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f, 0f, 300)
    }

    /**
     * 更新数据
     */
    fun updateRequest(currentClientReq : ClientListReq = clientRequest) {
        // With no argument it keeps the current request and just redraws the rows from it.
        clientRequest = currentClientReq
        bindSortItems(contentView)
    }

    fun getClientRequest(): ClientListReq {
        return clientRequest
    }
    /**
     * Unlike updateRequest, this does not call bindSortItems, so the rows keep showing the old
     * sort until the next update.
     */
    fun setClientRequest(clientRequest: ClientListReq) {
        this.clientRequest = clientRequest
    }
}
