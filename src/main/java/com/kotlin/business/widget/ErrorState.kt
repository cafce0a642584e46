/*
 * Error page for a multi-state container. It inflates the empty/retry layout, sets the default
 * image and a fixed failure message, shows the retry button and sends its clicks to the callback
 * stored by setOnRetry.
 */
package com.kotlin.business.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.DefaultImages
import com.kotlin.business.R
import com.zy.multistatepage.MultiState
import com.zy.multistatepage.MultiStateContainer

/**
 * 加载失败页：图片、提示和重试按钮；重试时执行 setOnRetry 传入的回调
 */
class ErrorState : MultiState() {

    private var retry: (() -> Unit)? = null

    override fun onCreateMultiStateView(context: Context, inflater: LayoutInflater, container: MultiStateContainer): View {
        return inflater.inflate(R.layout.layout_common_list_empty_retry_view, container, false)
    }

    override fun onMultiStateViewCreate(view: View) {
        view.findViewById<ImageView>(R.id.image_default).setBackgroundResource(DefaultImages.emptyPageImageRes)
        view.findViewById<TextView>(R.id.tv_desc).text = "加载失败，请重试"
        view.findViewById<TextView>(R.id.tv_retry).apply {
            visibility = View.VISIBLE
            // The field is read on each click, so setOnRetry works before or after the view is
            // built; with no callback set, a click does nothing.
            setOnClickListener { retry?.invoke() }
        }
    }

    fun setOnRetry(retry: () -> Unit) {
        this.retry = retry
    }
}
