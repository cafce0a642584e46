/*
 * Adapter for a grouped single-choice list. It turns SimpleListItem models into SelcectItemBean
 * rows shown by CommonMultSelectItemView. Binding styles each row by its place in the list and
 * wires an intercept hook and a click handler. A click either applies the selection at once or,
 * after enableConfirmTip, only once a dialog is confirmed; the dialog type depends on
 * BaseConstant.orderType. Rows with field_type 6 take their own enabled or disabled styling, and
 * updateSelection pushes model selection changes back into the matching rows.
 */
package com.kotlin.base.adapter

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.R
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener

class PayMethodChooseAdapter(context: Context, initLayoutId: Int = R.layout.layout_common_choose_layout) :
    BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, SimpleListItem, PayMethodChooseAdapter.ViewHolder>(
        context
    ) {
    /**
     * Returned by getLayoutResId. It starts as the constructor value and can be reassigned.
     */
    var layoutId: Int = initLayoutId
    var hintText: String = ""
    /**
     * Set only by enableConfirmTip. While it is true, a row click waits for a dialog showing
     * hintText instead of selecting at once.
     */
    var textOverridden: Boolean = false



    override fun getLayoutResId(): Int {
        return layoutId
    }

    /**
     * 设置确认提示文本，之后点击列表项会先弹出确认框。
     */
    fun enableConfirmTip(text: String) {
        textOverridden = true
        hintText = text
    }

    override fun createItemBean(index: Int, model: SimpleListItem): SelcectItemBean {
        val itemBean = obtainItemView()
            ?.initBaseItemBean(true)

        itemBean?.data = model

        // The model id becomes the row's tag as a string, which updateSelection and the field_type
        // 6 check read back later.
        itemBean?.curerntTag = model.id.toString()
        itemBean?.groupId = model.type.toString()

        itemBean?.value = model.value.toString()
        // Optional texts are copied only when present, so the bean keeps its defaults for any that
        // are absent.
        if (model.voiceText != null) {
            itemBean?.viceText = model.voiceText.toString()
        }

        if (model.moreText != null) {
            itemBean?.moreText = model.moreText.toString()
        }

        if (model.editText != null) {
            itemBean?.centerText = model.editText.toString()
        }

        model.selectLeftIcon?.let {
            // selectLeftIcon is used as a drawable resource id and resolved through the
            // application context.
            itemBean?.selectLeftIcon = BaseApplication.context.resources.getDrawable(it)
        }

        itemBean?.isSelect = model.select
        // Throws NullPointerException if obtainItemView or initBaseItemBean returned null.
        return itemBean!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val itemBean = items[position]

        val selectItemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        val isFirst = (position == 0)
        val isLast = (position == items.size - 1)
        // Background types 1, 2 and 3 mark the top, middle and bottom of the group. Because
        // isFirst is checked before isLast, a single-item list gets type 1 and keeps its bottom
        // line.
        when {
            isFirst -> {
                selectItemView.setBackgroundType(1)
                itemBean.showBottomLine = true
            }
            isLast -> {
                selectItemView.setBackgroundType(3)
                itemBean.showBottomLine = false
            }


            else -> {
                selectItemView.setBackgroundType(2)
                itemBean.showBottomLine = true
            }
        }

        // Reports an intercept only when interceptListener exists and its onItemIntercept returns
        // true for this model and position. With no listener, the result is always false.
        selectItemView?.mOnBaseItemInterceptEvent =
            object : BaseSelectEventItemView.OnItemInterceptListener<SelcectItemBean> {
                override fun intercept(
                    view: BaseSelectEventItemView<SelcectItemBean>?, baseItemBean: SelcectItemBean?
                ): Boolean {
                    val modle = baseItemBean?.data as SimpleListItem?
                    if (interceptListener != null) {
                        if (interceptListener?.onItemIntercept(modle, position)!!) {
                            return true
                        }
                    }
                    return false
                }

            }
        selectItemView?.image_check_mulit?.setOnClickListener {
            // 空实现，仅消费点击事件
        }
        selectItemView?.setMOnBaseItemViewClickLinster(
            object : OnItemViewClickListener<SelcectItemBean> {
                override fun onItemViewClick(
                    clickedView: BaseSelectEventItemView<SelcectItemBean>?, baseItemBean: SelcectItemBean?
                ) {
                    // With a confirm tip set, sales orders get the red dialog and purchase orders
                    // the input dialog; any other orderType makes the click do nothing. Without a
                    // tip, the selection applies immediately.
                    if (textOverridden) {
                        when {
                            BaseConstant.orderType == OrderType.sales.key -> {
                                showSecondaryConfirmDialog(clickedView, baseItemBean, position)
                            }
                            BaseConstant.orderType == OrderType.purchase.key -> {
                                showConfirmDialog(clickedView, baseItemBean, position)
                            }
                        }
                    } else {
                        applySelection(clickedView, baseItemBean, position)
                    }
                }

            })
        if (itemBean.data is SimpleListItem) {
            if ((itemBean.data as SimpleListItem).field_type == 6) {
                selectItemView.updateView(itemBean)
                // isOpen is false only when the tag parses to -10101001. A non-numeric tag parses
                // to null and therefore counts as open.
                val isOpen = (itemBean.curerntTag as String).toLongOrNull() != -10101001L
                updatePaymentEnabledState(selectItemView, isOpen)
                // Returning here skips the default styling below, which would otherwise re-enable
                // the row.
                return
            }
        }


        // Default styling for all other rows. Setting it explicitly resets any disabled state a
        // recycled view kept from an earlier field_type 6 row.
        selectItemView.more_Edit?.setEnabled(false)
        selectItemView.setEnabled(true)

        selectItemView.tv_key?.setTextColor(Color.parseColor("#FF191919"))

        selectItemView.updateView(itemBean)
    }

    /**
     * 同步列表项选中态并回调点击监听。
     */
    private fun applySelection(
        clickedView: BaseSelectEventItemView<SelcectItemBean>?,
        baseItemBean: SelcectItemBean?,
        position: Int
    ) {
        val selectItemView = clickedView as CommonMultSelectItemView
        // Order matters: the view updates the bean's select state, then its tags and display, then
        // other rows are cleared. Only after that is isSelect copied back to the model, so the
        // click listener sees the new value.
        selectItemView.updateSelectState(baseItemBean)
        selectItemView.syncTagSelect(baseItemBean?.curerntTag)
        selectItemView.updateView(baseItemBean)
        clearOtherSelections(baseItemBean)
        val modle = baseItemBean?.data as SimpleListItem?
        if (modle != null) {
            modle.select = baseItemBean?.isSelect!!
        }

        // The listener receives the model, which may be null, and the position captured when the
        // row was bound.
        clickListener?.onItemClick(modle, position)
    }

    /**
     * 弹出确认框，确认后执行选中逻辑。
     */
    private fun showConfirmDialog(
        clickedView: BaseSelectEventItemView<SelcectItemBean>?,
        baseItemBean: SelcectItemBean?,
        position: Int
    ) {
        // The selection is applied only on confirm. Cancel just dismisses the dialog and leaves
        // the row unchanged.
        InputTipDialog.create(context, hintText, null, object : InputTipDialog.InputTipListener {
            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                applySelection(clickedView, baseItemBean, position)
                dailog.dismiss()
            }

            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }

        }, true).show()
    }

    /**
     * 弹出销售单确认框，确认后执行选中逻辑。
     */
    private fun showSecondaryConfirmDialog(
        clickedView: BaseSelectEventItemView<SelcectItemBean>?,
        baseItemBean: SelcectItemBean?,
        position: Int
    ) {
        // Same confirm-then-select flow as showConfirmDialog, but using RedTipDialog; it is
        // reached only for sales orders.
        RedTipDialog.create(context, hintText, null, object : RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                applySelection(clickedView, baseItemBean, position)
                dailog.dismiss()
            }
            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }
        }, true).show()
    }

    /**
     * 按 id 同步对应列表项的选中态并刷新。
     */
    override fun updateSelection(simpleListItem: SimpleListItem) {
        // Matches rows by tag against the model id and refreshes each match in place. index is
        // tracked by hand because forEach gives no position. Every row with a matching tag is
        // updated, and no match means no change.
        var index = 0
        items.forEach {
            if (it.curerntTag == simpleListItem.id) {
                it.isSelect = simpleListItem.select
                notifyItemChanged(index)
            }
            index++
        }
    }

    /**
     * 根据扫码收款是否开通更新列表项视觉与可编辑状态。
     */
    private fun updatePaymentEnabledState(
        selectItemView: CommonMultSelectItemView,
        isOpen: Boolean
    ) {
        if (isOpen) {
            selectItemView.tv_key?.setTextColor(Color.parseColor("#FF191919"))
            selectItemView.more_Edit?.setEnabled(false)
            selectItemView.setEnabled(true)
            // The open state restores dark text and the full scan-payment label.
            selectItemView.tv_key?.text = Html.fromHtml("&ensp 扫码收款<font size=14px color='#666666'>（微信/支付宝）</font>")

        } else {
            selectItemView.tv_key?.setTextColor(Color.parseColor("#D1D1D1"))
            selectItemView.tv_key?.text = Html.fromHtml("&ensp 扫码收款<font size=14px color='#D1D1D1'>（微信/支付宝）</font>")
            selectItemView.more_Edit?.setEnabled(true)
            selectItemView.more_Edit?.setText("未开通")
            selectItemView.more_Edit?.setTextColor(Color.parseColor("#D1D1D1"))
            // This overrides the earlier setEnabled(true), so the trailing field shows its label
            // but stays disabled.
            selectItemView.more_Edit?.isEnabled = false
            selectItemView.setEnabled(false)
        }
    }

    /**
     * Base adapter hooks: a plain holder wraps the inflated view, and createNewItem supplies an
     * empty SimpleListItem.
     */
    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun createNewItem(): SimpleListItem {
        return SimpleListItem()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
