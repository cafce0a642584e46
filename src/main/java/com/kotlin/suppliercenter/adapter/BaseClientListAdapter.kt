/*
 * Base for Client list adapters built on BaseQuickAdapter. It keeps the row layout id and an
 * authorization flag as mutable properties. It also holds an optional listener that row actions
 * report to, passing the triggering view, the client and a string action type. Subclasses supply
 * the row binding.
 */
package com.kotlin.suppliercenter.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.suppliercenter.data.protocol.client.Client

/**
 * @Description    客户列表
 */
abstract class BaseClientListAdapter(
    layoutResId: Int,
    // 是否有授权相关
    hasAuthorizastion: Boolean = false,
    data: MutableList<Client> = mutableListOf()
) : BaseQuickAdapter<Client, BaseViewHolder>(
    layoutResId, data
) {
    var layoutId = layoutResId

    /**
     * Starts from the constructor flag, which defaults to false.
     */
    var isAuthorized = hasAuthorizastion

    var listener: OnClientActionListener? = null


    fun setClickListener(mLinster: OnClientActionListener) {
        this.listener = mLinster
    }


    interface OnClientActionListener {
        /**
         * 接口回调。当前type 为string。
         * @param mView 触发的View 对象。
         * @param mClient 当前Client  类型。
         * @param type 操作类型。
         */
        fun onClientAction(mView: View, mClient: Client, type: String)

    }
}
