package com.kotlin.business.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zy.multistatepage.MultiState
import com.zy.multistatepage.MultiStateContainer

/**
 * 加载失败页：提示文字和“重新加载”，点击时执行 setRetryListener 设置的回调
 */
class ErrorState : MultiState() {

    private var retry: (() -> Unit)? = null

    fun setRetryListener(retry: () -> Unit) {
        this.retry = retry
    }

    override fun onCreateMultiStateView(context: Context, inflater: LayoutInflater, container: MultiStateContainer): View =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply { text = "加载失败" })
            addView(TextView(context).apply {
                text = "重新加载"
                setOnClickListener { retry?.invoke() }
            })
        }

    override fun onMultiStateViewCreate(view: View) {}
}
