/*
 * A popup with bottom gravity and vertical slide animations that shows four sort options for a
 * client list. At construction, and again on each updateRequest call, bindSortItems resets all
 * four options and then marks the one named by the request's orderBy. The request's sort value of
 * "asc" or "desc" sets that option's direction flags.
 */
package com.kotlin.clientcenter.ui.client.home.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import com.kotlin.base.widgets.itemview.SortItemView
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.client.ClientListReq
import razerdp.basepopup.BasePopupWindow

class SortPopupWindow(context: Context, mCurrentClientReq: ClientListReq) :
        BasePopupWindow(context) {

    var mCurrentClientReq: ClientListReq = mCurrentClientReq

    override fun onCreateDismissAnimation(): Animation {
        // Show slides from -1f to 0f and dismiss reverses it, both with 300 as the duration
        // argument.
        return getTranslateVerticalAnimation(0f, -1f, 300)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f, 0f, 300)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.c_layout_order_client_list)
    }

    /**
     * Runs after the property initializer above, so mCurrentClientReq is set before bindSortItems
     * reads it.
     */
    init {
        setPopupGravity(Gravity.BOTTOM)
        bindSortItems(contentView)
    }

    /**
     * Maps sort to two flags: "asc" gives (true, false), "desc" gives (false, true), and null or
     * any other value gives (false, false).
     */
    private fun getSortBoolean(mCurrentClientReq: ClientListReq): ArrayList<Boolean> {
        with(mCurrentClientReq){
            if (sort != null) {
                if (sort == "asc") {
                    return arrayListOf(true, false)
                } else if (sort == "desc") {
                    return arrayListOf(false, true)
                }
            }
            return arrayListOf(false, false)
        }
    }


    private fun bindSortItems(contentView: View) {
        val createdAt = contentView.findViewById<SortItemView>(R.id.createdAt)
        val name = contentView.findViewById<SortItemView>(R.id.name)
        val orderTimes = contentView.findViewById<SortItemView>(R.id.orderTimes)
        val lastOrderAt = contentView.findViewById<SortItemView>(R.id.lastOrderAt)

        // Each found item is reset first, so a previously marked option clears when the request
        // changes; the null checks skip ids missing from the layout.
        createdAt?.let { it.updateView(it.initBaseItemBean(true)) }
        name?.let { it.updateView(it.initBaseItemBean(true)) }
        orderTimes?.let { it.updateView(it.initBaseItemBean(true)) }
        lastOrderAt?.let { it.updateView(it.initBaseItemBean(true)) }

        // An orderBy value that matches none of the four names yields null, which leaves every
        // item in its reset state.
        when(mCurrentClientReq.orderBy) {
            "createdAt" -> {
                createdAt
            }
            "name" -> {
                name
            }
            "orderTimes" -> {
                orderTimes
            }
            "lastOrderAt" -> {
                lastOrderAt
            }
            else -> {
                null
            }
        }?.let {
            // The first flag marks ascending and the second marks descending.
            it.setCurrentSelect(getSortBoolean(mCurrentClientReq)[0], getSortBoolean(mCurrentClientReq)[1])
        }
    }

    /**
     * With no argument it rebinds from the current request.
     */
    fun updateRequest(currentClientReq: ClientListReq = mCurrentClientReq){
        mCurrentClientReq = currentClientReq
        bindSortItems(contentView)
    }

}
