/*
 * Abstract base for client list adapters on BaseQuickAdapter: it keeps the constructor's
 * authorization flag and layout id in mutable properties and holds an optional ClientClickListener
 * set through setClickListener.
 */
package com.kotlin.clientcenter.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.elritor.data.protocol.client.Client

abstract class BaseClientListAdapter(layoutResId: Int,
                            hasAuthorizastion:Boolean = false,
                            data: MutableList<Client> = ArrayList()) : BaseQuickAdapter<Client,BaseViewHolder>(layoutResId,data) {
    var hasAuthorization = false
    var listener: ClientClickListener? = null
    var layoutResId: Int = 0

    interface ClientClickListener {
        fun onClientClick(mView: View, mClient: Client, type: String)
    }

    /**
     * Copies constructor arguments into properties; without a flag, hasAuthorization stays false.
     */
    init {
        this.hasAuthorization = hasAuthorizastion
        this.layoutResId = layoutResId
    }



    fun setClickListener(mLinster:ClientClickListener){
        this.listener = mLinster
    }

}
