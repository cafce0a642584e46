/*
 * Update prompt built once in init from a string map, with missing values shown as empty. A force
 * flag hides the later button and blocks cancelling with Back.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.kotlin.base.R

/**
 * 新版本提示：info 里的 version / size / content 显示版本、大小和更新说明；force 为 "1" 或 "true" 时强制更新（没有稍后按钮，不能取消）。
 * 点立即更新关闭本框并调用 onUpdate
 */
class UpdatePromptDialog(
    context: Context,
    theme: Int,
    private val onUpdate: () -> Unit,
    private val info: Map<String, String?>
) : BaseDialog(context, theme) {

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_update_prompt_dialog, null)
        root.findViewById<TextView>(R.id.tvVersion).text = "发现新版本 ${info["version"] ?: ""}"
        root.findViewById<TextView>(R.id.tvSize).text = "大小：${info["size"] ?: ""}"
        root.findViewById<TextView>(R.id.tvContent).text = info["content"] ?: ""
        // Any other value, including a missing key or "TRUE", counts as not forced.
        val force = info["force"] == "1" || info["force"] == "true"
        val later = root.findViewById<Button>(R.id.cancel)
        later.visibility = if (force) View.GONE else View.VISIBLE
        later.setOnClickListener { dismiss() }
        root.findViewById<Button>(R.id.confirm).setOnClickListener {
            // Dismisses first, so this prompt is already closing when onUpdate runs.
            dismiss()
            onUpdate()
        }
        setContentView(root)
        setCancelable(!force)
        // Outside touches never close it, whether forced or not.
        setCanceledOnTouchOutside(false)
    }
}
