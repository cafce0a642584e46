/*
 * Binds one row per print box in a swipeable list: product and terminal text, a 1-based index, a
 * swipe-to-delete menu, and either an empty hint or a nested list of that box's printers. Two
 * callbacks, block and itemDelete, carry the row's actions out to the owner. Clicking a nested
 * printer and confirming a delete are routed through these callbacks. Status 1 and status 2 each
 * choose their own tag drawable, text colour and empty-hint text.
 */
package com.kotlin.settingcenter.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.PrintDeviceInfo
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class PrintServiceListAdapter : BaseQuickAdapter<PrintDeviceInfo, BaseViewHolder>(R.layout.list_device_service_layout) {

    /**
     * Called when a printer in a row's nested list is clicked. It receives that printer, the row's
     * whole printer list and the row's id, or 0 when the row or its id is null. The default does
     * nothing until the owner assigns it.
     */
    var block: (printer: PrintDeviceInfo, printList: MutableList<PrintDeviceInfo>,productId: Int) -> Unit =
        { _: PrintDeviceInfo, _: MutableList<PrintDeviceInfo>,_:Int -> }
    /**
     * Receives the row item's id, not its adapter position; the value is 0 when the item or its id
     * is null.
     */
    var itemDelete: (position: Int) -> Unit = { }

    override fun convert(helper: BaseViewHolder, item: PrintDeviceInfo?) {
        with(helper.itemView) {
            val tvName: TextView = findViewById(R.id.tvName)
            val tvNumber: TextView = findViewById(R.id.tv_number)
            val tvStatus: TextView = findViewById(R.id.tv_status)
            val imgDelete: ImageView = findViewById(R.id.img_delete)
            val tvDelete: TextView = findViewById(R.id.tv_delete)
            val mMenu: SwipeMenuLayout = findViewById(R.id.swipeMenuLayout)
            val tvPosition: TextView = findViewById(R.id.tv_position)
            val tvPrintListTitle: TextView = findViewById(R.id.tv_print_list_title)
            val printList: RecyclerView = findViewById(R.id.print_list)
            val emptyText: TextView = findViewById(R.id.empty_text)
            val emptyView: LinearLayout = findViewById(R.id.empty_view)

            tvName.text = "产品型号：${item?.productName}"
            tvNumber.text = "终端编号：${item?.deviceName}"
            // layoutPosition is 0-based, so the first row shows "1".
            tvPosition.text = "${helper.layoutPosition + 1}"

            val printers = item?.printer

            // The delete icon only slides the menu open; the actual delete happens from tvDelete
            // inside that menu.
            imgDelete.setClickAction {
                mMenu.smoothOpenRightMenu()
            }

            tvDelete.setClickAction {
                itemDelete.invoke(item?.id ?: 0)
                mMenu.quickClose()
            }

            // Null and empty printer lists both show the empty view and hide the nested list.
            if (printers.isNullOrEmpty()) {
                emptyView.setVisibleOrGone(true)
                printList.setVisibleOrGone(false)
                // Only status 1 and status 2 assign a hint text, each with its own message.
                if (item?.status == 1) {
                    emptyText.text = "请检查打印机是否接入打印盒子"
                } else if (item?.status == 2) {
                    emptyText.text = "请检查打印盒子是否配置成功，是否接入网络"
                }
            } else {
                emptyView.setVisibleOrGone(false)
                printList.setVisibleOrGone(true)

                // A new layout manager and PrintListAdapter are created on every bind, so a
                // recycled row never keeps another row's printers.
                printList.layoutManager = LinearLayoutManager(this@PrintServiceListAdapter.mContext)
                val printListAdapter = PrintListAdapter()
                printListAdapter.setOnItemClickListener { adapter, _, position ->
                    val print = adapter.getItem(position) as PrintDeviceInfo
                    block.invoke(print,printers as MutableList<PrintDeviceInfo>, item?.id?:0)
                }
                printList.adapter = printListAdapter
                printListAdapter.setNewData(printers)
            }

            // Status 1 uses the online tag and level-1 text colour; status 2 uses the offline tag
            // and a grey colour.
            if (item?.status == 1) {
                tvStatus.setDrawableResources(R.drawable.tag_online)
                tvName.setTextColor(this@PrintServiceListAdapter.mContext!!.resources.getColor(R.color.theme_color_text_level_1_19))
                tvNumber.setTextColor(this@PrintServiceListAdapter.mContext!!.resources.getColor(R.color.theme_color_text_level_1_19))
            } else if (item?.status == 2) {
                tvStatus.setDrawableResources(R.drawable.tag_offline)
                tvName.setTextColor(this@PrintServiceListAdapter.mContext!!.resources.getColor(R.color.theme_color_text_B5B5B5))
                tvNumber.setTextColor(this@PrintServiceListAdapter.mContext!!.resources.getColor(R.color.theme_color_text_B5B5B5))
            }
        }
    }

    // Inflates the item view without a parent
    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
        val convertView = getItemView(layoutResId, null)
        return createBaseViewHolder(convertView)
    }

}
