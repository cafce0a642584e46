/*
 * Left-hand list of permission groups, each with children. A row's box shows whether all, some or
 * none of its children are selected. Tapping a row marks it as the one being operated on, which
 * changes its text colour and arrow. Tapping the box also selects or clears all of the group's
 * children. Either tap redraws the whole list and passes the row to
 * selectChangeListener.onPermissionClick.
 */
package com.kotlin.usercenter.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.staff.PermissionBean

/**
 * 描述：权限管理页左菜单列表Adapter
 */
class PremissionListLeftAdapter(canModify: Boolean = true,isBoos: Boolean = false) : BaseQuickAdapter<PermissionBean, BaseViewHolder>(R.layout.item_permission_list_left_item) {

    var canModify: Boolean = true

    var isBoss: Boolean = false

    var selectChangeListener: OnPermissionSelectListener? = null

    init {
        this.canModify = canModify
        this.isBoss = isBoos
    }

    override fun convert(helper: BaseViewHolder, item: PermissionBean?) {
        val rootView = helper.itemView
        val selectTv = rootView.findViewById<TextView>(R.id.selectTv)
        val tvPermissionName = rootView.findViewById<TextView>(R.id.tvName)
        val tvMore = rootView.findViewById<TextView>(R.id.tvMore)

        // A row tap changes only which row is current, not any selection.
        helper.itemView?.setOnClickListener { v: View? -> handleItemClick(this,item, v) }
        val permissionName = item?.title ?: ""
        tvPermissionName.text = permissionName

        // After updateCurrentOperate, exactly one row, the one tapped, has this flag set.
        if (item!!.isCurrentOperate) {
            tvPermissionName.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_2_33))
            tvMore.setDrawableResources(R.drawable.arrows_left_grey)
        } else {
            tvPermissionName.setTextColor(mContext.resources.getColor(R.color.theme_color_text_vice_99))
            tvMore.setDrawableResources(R.drawable.arrows_right_grey)
        }
        if (canModify) {
            //可修改状态
            if (item!!.selectAllChildren) {
                selectTv.setDrawableResources(R.drawable.box_blue_selected)
            } else if (item!!.selectPartChildren) {
                selectTv.setDrawableResources(R.drawable.box_blue_selected2)
            } else {
                selectTv.setDrawableResources(R.drawable.box_default_translucent)
            }
            selectTv.setOnClickListener { v1 ->
                handleSelectClick(item, selectTv,this, v1)
            }
        } else {
            //不可修改状态
            if (isBoss) {
                selectTv.setDrawableResources(R.drawable.box_disabled_all)
            } else {
                if (item.selectAllChildren) {
                    selectTv.setDrawableResources(R.drawable.box_disabled_all)
                } else if (item.selectPartChildren) {
                    selectTv.setDrawableResources(R.drawable.box_disabled_half)
                } else {
                    selectTv.setDrawableResources(R.drawable.box_default_translucent)
                }
            }
        }
    }

    /**
     * Any selected state, full or partial, is cleared; only an empty group becomes fully selected.
     * For example, a group with 2 of 5 children selected is cleared entirely.
     */
    private fun handleSelectClick(item: PermissionBean?, selectTv: TextView, adapter: PremissionListLeftAdapter, v: View) {
        if (!item!!.selectAllChildren && !item!!.selectPartChildren) {
            //全未选中
            selectTv.setDrawableResources(R.drawable.box_blue_selected)
            adapter.setChildrenSelected(item, true) //设置全部选中
            // refreshSelection redraws every row from the model, which overrides the drawable set
            // just above.
            adapter!!.refreshSelection(item)
        } else {
            selectTv.setDrawableResources(R.drawable.box_default_translucent)
            adapter.setChildrenSelected(item, false)
            adapter.refreshSelection(item)
        }
    }

    /**
     * 设置选中的子项
     * @param item
     * @param select
     */
    private fun setChildrenSelected(item: PermissionBean?, select: Boolean) {
        // Selecting leaves selectPartChildren as it was, which is harmless because convert checks
        // selectAllChildren first. Clearing resets the partial flags on the group and on its
        // children.
        item!!.selectAllChildren = select
        item.children?.forEach { it.currentSelect = select }
        if (!select) {
            item.selectPartChildren = select
            item.children?.forEach { it.selectPartChildren = select }
        }
    }

    /**
     * 刷新选中状态
     */
    private fun refreshSelection(itemPraent: PermissionBean?) {
        // The current row must be marked before notifyDataSetChanged so the redraw shows it, and
        // the listener is called last, once the list is redrawn.
        updateCurrentOperate(itemPraent)
        notifyDataSetChanged()
        notifyListener(itemPraent)
    }

    /**
     * 更新当前选中状态
     * @param item
     */
    private fun updateCurrentOperate(item: PermissionBean?) {
        // Clears the flag on every row and then sets it on one; with a null item, no row is
        // current.
        mData?.forEach { it?.isCurrentOperate=false }
        item?.isCurrentOperate=true
    }

    /**
     * 处理每行的点击事件
     *
     * @param item
     * @param view
     */
    private fun handleItemClick(adapter:PremissionListLeftAdapter,item: PermissionBean?, view: View?) {
        adapter.refreshSelection(item)
    }

    /**
     * 通知监听
     * @param itemPraent
     */
    private fun notifyListener(itemPraent: PermissionBean?) {
        // Fires on every row or box tap, not only when the selection changes.
        selectChangeListener?.onPermissionClick(itemPraent)
    }

}
