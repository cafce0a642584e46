/*
 * Draws each SkuProperty as a chip in a flow layout by inflating a frame that holds a text view
 * and a check icon. A property that can be selected is shown as selected, with the theme colour,
 * the select background and a visible check, or unselected, with dark text and no check. Any other
 * property, including a null one, is disabled with gray text and no check.
 */
package com.kotlin.ordercenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.data.protocol.goods.detail.SkuProperty
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.ordercenter.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class SkuPropertyFlowAdapter(list: List<SkuProperty>) : TagAdapter<SkuProperty>(list) {

    override fun getView(parent: FlowLayout?, position: Int, t: SkuProperty?): View {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_text_select_layout, parent, false) as FrameLayout
        val textView = view.findViewById<TextView>(R.id.content)
        val checkImg = view.findViewById<ImageView>(R.id.check_img)
        textView.text = t?.optionName
        val mResources = view.context.resources
        // canSelect == true is false for a null property, so null falls to the disabled branch.
        if(t?.canSelect == true){
            //判断当前状态是否选中
            view.isEnabled =true
            if (t?.select == true) {//选中
                textView.setTextColor(
                    mResources.getColor(R.color.theme_color_tag_text_o)
                )
                view.setBackgroundResource(R.drawable.shape_switch_tab_select)
                checkImg.setVisibleOrGone(true)
            } else {
                textView.setTextColor(
                    mResources.getColor(R.color.text_dark)
                )
                checkImg.setVisibleOrGone(false)
                view.setBackgroundResource(R.drawable.bg_gray_round)
            }
        }else{
            textView.setTextColor(
                mResources.getColor(R.color.theme_color_bg_D9D9D9)
            )
            view.isEnabled=false
            checkImg.setVisibleOrGone( false)
            view.setBackgroundResource(R.drawable.bg_gray_round)
        }
        return view
    }
}
