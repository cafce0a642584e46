package com.zenvidex.xstore.ui.home.menu

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** One module entry of the home side menu: its icon and title; shown only when the account's menu allows it. */
class ResideMenuItem(context: Context, icon: Int, title: String) : LinearLayout(context) {
    val iconView = ImageView(context)
    val titleView = TextView(context)

    /** Whether the account's menu (account/info) holds this module. */
    var isNeedShow: Boolean = false
        set(value) {
            field = value
            visibility = if (value) VISIBLE else GONE
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        iconView.setImageResource(icon)
        titleView.text = title
        titleView.setTextColor(Color.WHITE)
        titleView.setPadding(pad, 0, 0, 0)
        addView(iconView)
        addView(titleView)
        visibility = GONE
    }
}
