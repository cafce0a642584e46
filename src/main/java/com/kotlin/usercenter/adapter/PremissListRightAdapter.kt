/*
 * Right-hand permission list in which each row toggles a PermissionBean's currentSelect. When
 * canModify is false, rows are drawn read-only with no click handler. Two permissions are linked:
 * selecting the fund-manage slug also selects the fund-journal slug, and fund-journal cannot be
 * cleared while fund-manage is selected. After each change, selectChangeListener receives whether
 * any items and all items are selected.
 */
package com.kotlin.usercenter.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.showContextToast
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.staff.PermissionBean
import com.kotlin.usercenter.data.protocol.staff.SLUG_FUND_JOURNAL
import com.kotlin.usercenter.data.protocol.staff.SLUG_FUND_MANAGE

/**
 * 描述：权限管理页右菜单列表Adapter
 */
class PremissListRightAdapter(canModify: Boolean = true,isBoos: Boolean = false) : BaseQuickAdapter<PermissionBean, BaseViewHolder>(R.layout.item_permission_list_right_item) {

    var canModify: Boolean = true

    /**
     * Only matters when canModify is false; then every row shows the disabled half-selected box,
     * whatever its selection.
     */
    var isBoss: Boolean = false

    var selectChangeListener: OnPermissionSelectListener? = null

    /**
     * The constructor flags are copied into vars so they can be changed later; a change takes
     * effect the next time rows are bound.
     */
    init {
        this.canModify = canModify
        this.isBoss = isBoos
    }

    override fun convert(helper: BaseViewHolder, item: PermissionBean?) {
        val rootView = helper.itemView
        val tvName = rootView.findViewById<TextView>(R.id.tvName)
        val selectTv = rootView.findViewById<TextView>(R.id.selectTv)
        val permissionName = item?.title ?: ""
        tvName.text = permissionName
        if (canModify) {
            //可修改状态
            if (item!!.currentSelect) {
                selectTv.setDrawableResources(R.drawable.box_blue_selected2)
            } else {
                selectTv.setDrawableResources(R.drawable.box_default_translucent)
            }
            // Clicks are handled only in modifiable mode.
            helper.itemView.setOnClickListener { v: View? -> handleItemClick(this,item, helper, v) }
        } else {
            if (isBoss) {
                selectTv.setDrawableResources(R.drawable.box_disabled_half)
            } else {
                selectTv.setDrawableResources(if (item!!.currentSelect) R.drawable.box_disabled_half else R.drawable.box_default_translucent)
            }
        }
    }

    private fun handleItemClick(adapter:PremissListRightAdapter,item: PermissionBean, helper: BaseViewHolder, view: View?) {
        val journalPermission = adapter.fundJournalPermission
        val fundManagePermission = adapter.fundManagePermission
        // Turning fund-manage on also forces fund-journal on. That row is redrawn through
        // notifyItemChanged, because toggleSelect redraws only the clicked row.
        if (item.slug == SLUG_FUND_MANAGE && !item.currentSelect) {   //选中账户管理权限
            adapter.toggleSelect(item, helper)
            if (journalPermission != null) {
                journalPermission.currentSelect = true    //资金流水权限必须选中
                adapter.notifyItemChanged(mData.indexOf(journalPermission))
            }
            notifySelectChanged(item)
            return
        } else if (item.slug == SLUG_FUND_JOURNAL && item.currentSelect) {
            if (fundManagePermission != null && fundManagePermission.currentSelect) {
                mContext.showContextToast("选择了账户管理权限，必须选择资金流水权限")
                return
            }
        }
        // Every other case simply flips the clicked item.
        adapter.toggleSelect(item, helper)
        notifySelectChanged(item)
    }


    /**
     * Updates the model and the clicked row's drawable directly, without notifying the adapter.
     */
    private fun toggleSelect(item: PermissionBean, helper: BaseViewHolder) {
        val holderView = helper.itemView
        val selectTv = holderView.findViewById<TextView>(R.id.selectTv)
        if (item.currentSelect){
            item.currentSelect = false
            selectTv.setDrawableResources(R.drawable.box_default_translucent)
        }else{
            selectTv.setDrawableResources(R.drawable.box_blue_selected2)
            item.currentSelect = true
        }
    }



    /**
     * 获取资金流水权限数据
     * @return
     */
    private val fundJournalPermission: PermissionBean?
        get() = mData?.firstOrNull { it.slug == SLUG_FUND_JOURNAL }


    /**
     * 获取账户管理权限数据
     * @return
     */
    private val fundManagePermission: PermissionBean?
        get() = mData?.firstOrNull { it.slug == SLUG_FUND_MANAGE }



    private fun notifySelectChanged(item: PermissionBean) {
        // For 3 items with 1 selected, the listener gets hasChecked true and checkAll false. For
        // an empty list, any gives false and all gives true. A null mData gives false for both.
        val hasChecked = mData?.any { it.currentSelect } ?: false
        val checkAll = mData?.all { it.currentSelect } ?: false
        selectChangeListener?.onSelectChanged(hasChecked, checkAll)
    }
}
