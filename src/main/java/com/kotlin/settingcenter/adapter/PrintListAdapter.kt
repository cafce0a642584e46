/*
 * Renders printer devices as rows built on a CommonSimpleTextItemView, deriving a right-hand
 * widget, label text and status tag from each device's type, isSelect and status. convert first
 * picks the extra view using the private factory helpers. It then clears the row's right container
 * and attaches the extra view when allowed. Next it feeds the item view a CommonTextItemBean and
 * sets the label text, line spacing, status tag and bottom line. Because row views are recycled,
 * the right container and line spacing are reset on every bind so an earlier device's settings do
 * not linger.
 */
package com.kotlin.settingcenter.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.itembean.CommonTextItemBean
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.widgets.itemview.CommonSimpleTextItemView
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.PrintDeviceInfo
import org.jetbrains.anko.textColor
import com.kotlin.base.utils.DisplayUtils

/**
 * Desc:我的打印机列表Adapter
 */
class PrintListAdapter : BaseQuickAdapter<PrintDeviceInfo, BaseViewHolder>(R.layout.list_device_layout) {

    private fun createSelectedIcon(): ImageView {
        val selectImg = ImageView(mContext)
        // The icon is 46 by 46 raw pixels, while its right margin is converted from dp.
        var rlS = RelativeLayout.LayoutParams(46, 46)
        rlS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        rlS.setMargins(0, 0, DisplayUtils.dpToPx(10.0f, mContext), 0)
        selectImg.layoutParams = rlS
        selectImg.setImageResource(R.drawable.select_blue)
        return selectImg
    }

    /**
     * Wraps the device as the bean's data, with its type number as a string groupId, for
     * updateView.
     */
    private fun createItemBean(item: PrintDeviceInfo): CommonTextItemBean {
        val bean = CommonTextItemBean()
        bean.data = item
        bean.groupId = item.type.toString()
        return bean
    }

    /**
     * A 20dp spinner pinned to the right edge, shown while a type 1 device is still pairing.
     */
    private fun createProgressBar(): ProgressBar {
        val proRl = RelativeLayout.LayoutParams(DisplayUtils.dpToPx(20.0f, mContext), DisplayUtils.dpToPx(20.0f, mContext))
        proRl.setMargins(0, 0, DisplayUtils.dpToPx(10.0f, mContext), 0)
        proRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        val progressBar = ProgressBar(mContext)
        progressBar.layoutParams = proRl
        return progressBar
    }

    /**
     * Green label pinned to the right edge, marking a type 1 device as already paired.
     */
    private fun createPairedLabel(): TextView {
        val labelRL = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        labelRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        labelRL.setMargins(0, 0, DisplayUtils.dpToPx(10.0f, mContext), 0)
        val label = TextView(mContext)
        label.layoutParams = labelRL
        label.text = "已配对"
        label.textColor = Color.parseColor("#18AA00")
        label.textSize = DisplayUtils.dpToPx(5.0f, mContext).toFloat()
        return label
    }

    override fun convert(helper: BaseViewHolder, item: PrintDeviceInfo?) {
        val dispalyItem: CommonSimpleTextItemView = helper.itemView.findViewById(R.id.dispalyItem)
        val tv_status: TextView = helper.itemView.findViewById(R.id.tv_status)

        var extraView: View? = null

        // Type 1 gets a spinner when isSelect is 0 and the paired label otherwise; types 2, 3 and
        // 5 get the blue select icon; any other type gets no extra view.
        if (item?.type == 1) {
            extraView = when {
                item.isSelect == 0 -> createProgressBar()//说明是正在配对中
                else -> createPairedLabel()
            }
        } else if (item?.type == 2) {
            extraView = createSelectedIcon()
        } else if (item?.type == 3) {
            extraView = createSelectedIcon()
        } else if (item?.type == 5) {
            extraView = createSelectedIcon()
        }

        helper.getView<CommonSimpleTextItemView>(R.id.dispalyItem)?.let {
            // Clearing first keeps a recycled row from showing the previous device's right-hand
            // widget.
            it.getRootRightView().removeAllViews()
            val isIsSelectLoading = item?.isSelect == 2
            // No right-hand widget is attached while isSelect is 2 or status is 2.
            if (!isIsSelectLoading && item?.status != 2) {
                it.setRightView(extraView!!)
            }
            it.updateView(createItemBean(item!!))

            // Type 2 shows printerName; other types show deviceName, falling back to addr when
            // deviceName is null or empty.
            var name = if (item.type == 2) {
                item.printerName
            } else {
                if (item.deviceName.isNullOrEmpty()) {
                    item.addr
                } else {
                    item.deviceName
                }
            }

            // Type 3 shows three lines (model, check code, manufacture number) and type 5 shows
            // two (model, terminal number), both with 10dp extra line spacing.
            if (item.type == 3) {//多显示三行信息：
                name = "产品型号：$name\n校验码：${item.checkCode}\n制造编号：${item.deviceNumber}"
                it.getLeftLabel()?.setLineSpacing(DisplayUtils.dpToPx(10.0f, mContext).toFloat(), 1.0f)
            } else if (item.type == 5) {
                name = "产品型号：$name\n终端编号：${item.checkCode}"
                //当行数大于1的时候需要提高显示行高
                it.getLeftLabel()?.setLineSpacing(DisplayUtils.dpToPx(10.0f, mContext).toFloat(), 1.0f)
            } else {
                // Single-line rows reset the spacing to 0 so a recycled multi-line row does not
                // keep its extra gap.
                it.getLeftLabel()?.setLineSpacing(0f, 1.0f)
            }
            it.setLeftLabText(name)

            // Status 1 shows the online tag with dark text, status 2 shows the offline tag with
            // grey text, and any other status clears the tag without changing the text colour.
            if (item.status == 1) {
                tv_status.setDrawableResources(R.drawable.tag_online)
                it.getLeftLabel()?.setTextColor(mContext!!.resources.getColor(R.color.theme_color_text_level_1_19))
            } else if (item.status == 2) {
                tv_status.setDrawableResources(R.drawable.tag_offline)
                it.getLeftLabel()?.setTextColor(mContext!!.resources.getColor(R.color.theme_color_text_B5B5B5))
            } else {
                tv_status.setDrawableResources(null)
            }
            // The bottom divider is drawn on every row except the last.
            it.showShowBottomLine(if (helper.layoutPosition == data.size - 1)
                false
            else
                true)
        }
    }
}
