/*
 * Shows SimpleListItem entries as selectable rows, where selecting one row deselects rows with
 * another tag. createItemBean copies each SimpleListItem into a SelcectItemBean built from the
 * shared item view. onBindViewHolder picks each row's background and top margin from the
 * field_type of its neighbours and wires the row's listeners. A row click runs handleItemClick,
 * which updates the row view, deselects the other rows, writes the selection back into the
 * SimpleListItem and calls clickListener. After enableSearchMode, a click first shows a confirm
 * dialog titled dialogTitle, and handleItemClick runs only on confirm.
 */
package com.kotlin.base.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.R
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener

/**
 * 通用选择列表适配器
 */
class CommonItemChooseAdapter constructor(
    context: Context,
    initLayoutId: Int = R.layout.layout_common_choose_layout
) :
    BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, SimpleListItem, CommonItemChooseAdapter.ViewHolder>(
        context
    ) {
    /**
     * Set by enableSearchMode. When true, row clicks go through a confirm dialog first.
     */
    var isSearchMode: Boolean = false
    var dialogTitle: String = ""
    var layoutId = initLayoutId
    /**
     * When set, applied to every row at bind time; null leaves the row's image as it is.
     */
    var singImage: Drawable? = null
    private fun handleItemClick(
        view: BaseSelectEventItemView<SelcectItemBean>?,
        baseItemBean: SelcectItemBean?,
        position: Int
    ) {
        // The cast requires the row view to be a CommonMultSelectItemView. The view is updated
        // before clearOtherSelections, which deselects every item with another tag and refreshes
        // all rows.
        val itemView = view as CommonMultSelectItemView
        itemView.updateSelectState(baseItemBean)
        itemView.syncTagSelect(baseItemBean?.curerntTag)
        itemView.updateView(baseItemBean)
        clearOtherSelections(baseItemBean)

        // The bean's select state, as left by the steps above, is copied back into the source item
        // before clickListener gets it with the bound position.
        val item = baseItemBean?.data as SimpleListItem?
        item?.select = baseItemBean?.isSelect!!
        clickListener?.onItemClick(
            item,
            position
        )
    }

    /**
     * 弹出确认框，确认后再处理点击
     */
    private fun showCommonDialog(
        view: BaseSelectEventItemView<SelcectItemBean>?,
        bean: SelcectItemBean?,
        position: Int
    ) {
        // The dialog's text argument is not used. Confirm runs the click and then dismisses;
        // cancel only dismisses, leaving the selection unchanged.
        val dialog = InputTipDialog.create(context, dialogTitle, null, callBack = object :
            InputTipDialog.InputTipListener {
            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                handleItemClick(view, bean, position)
                dailog.dismiss()
            }

            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }

        }, isTipType = true)
        dialog.show()
    }

    /**
     * 弹出红色确认框，确认后再处理点击
     */
    private fun showCommonDialogWithFlag(
        view: BaseSelectEventItemView<SelcectItemBean>?,
        bean: SelcectItemBean?,
        position: Int
    ) {
        // Same flow as showCommonDialog but with a RedTipDialog; the click handler picks it for
        // sales orders.
        val dialog = RedTipDialog.create(context, dialogTitle, null,
            callBack = object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    handleItemClick(view, bean, position)
                    dailog.dismiss()
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }

            }, isTipType = true)
        dialog.show()
    }

    override fun createItemBean(index: Int, model: SimpleListItem): SelcectItemBean {
        // Each bean is built through the shared view from obtainItemView, so the first call
        // inflates it and clears the selection store. Id, type and value are stored as strings
        // through templates, so a null among them becomes the text null.
        val itemBean: SelcectItemBean? = obtainItemView()?.initBaseItemBean(true)
        itemBean?.data = model
        itemBean?.curerntTag = "${model.id}"
        itemBean?.groupId = "${model.type}"
        itemBean?.value = "${model.value}"
        if (model.voiceText != null) {
            itemBean?.viceText = "${model.voiceText}"
        }
        if (model.moreText != null) {
            itemBean?.moreText = "${model.moreText}"
        }
        if (model.editText != null) {
            // Trimmed edit text that passes StringValidator.isNumeric is formatted to
            // AppSettings.priceDecimal places; any other text is kept trimmed as it is.
            var editValue = "${model.editText}".trim()
            if (StringValidator.isNumeric(editValue)) {
                editValue = editValue.formatDecimal(AppSettings.priceDecimal)
            }
            itemBean?.centerText = editValue
        }
        model.selectLeftIcon?.let {
            // selectLeftIcon holds a drawable resource id as text, parsed with toInt; text that is
            // not a number throws NumberFormatException.
            itemBean?.selectLeftIcon = BaseApplication.instance.resources.getDrawable(it.toInt())
        }
        val select = model.select
        itemBean?.isSelect = select
        return itemBean!!
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = items[position]
        /**
         * The row layout must contain a CommonMultSelectItemView with id mSelectItemView.
         */
        val view = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        this.singImage?.let {
            view.setSingImage(it)
        }
        /**
         * Type 1 starts a group, 2 is a middle row and 3 ends a group. For field_type A, A, B, B,
         * B: position 0 gets 1, position 1 gets 3 because the next row differs, position 2 gets 1
         * with a 35 px top margin because the previous row differs, position 3 gets 2 with margin
         * 0, and position 4, the last, gets 3.
         */
        val isFirstItem = position == 0
        val isLastItem = position == items.size - 1

        /**
         * A single item is both first and last and takes type 1 with a bottom line.
         */
        if (isFirstItem) {
            view.setBackgroundType(1)
            bean.showBottomLine = true
        } else if (isLastItem) {
            view.setBackgroundType(3)
            bean.showBottomLine = false
        } else {
            val nextIndex = position + 1
            var updateBgNext = false
            if (nextIndex < items.size) {
                val nextItem = items[nextIndex]
                // Rows are compared only when both beans hold a SimpleListItem; otherwise the
                // neighbour counts as the same group.
                val conditionNext =
                    (nextItem.data is SimpleListItem && bean.data is SimpleListItem) && ((nextItem.data as SimpleListItem).field_type != (bean.data as SimpleListItem).field_type)
                if (conditionNext) {
                    updateBgNext = true
                    view.setBackgroundType(3)
                    bean.showBottomLine = false
                }
            }
            val prevIndex = position - 1
            var updateBgPrev = false
            // The previous row is checked only when the next one did not end the group, so a row
            // that differs from both neighbours gets type 3 and its top margin is left as it was.
            if (prevIndex >= 0 && !updateBgNext) {
                val prevItem = items[prevIndex]
                val conditionPrev =
                    (prevItem.data is SimpleListItem && bean.data is SimpleListItem) && ((prevItem.data as SimpleListItem).field_type != (bean.data as SimpleListItem).field_type)
                if (conditionPrev) {
                    updateBgPrev = true
                    val lp = view.layoutParams as ViewGroup.MarginLayoutParams
                    // topMargin is in pixels. It is set back to 0 when the previous row has the
                    // same field_type, because bound views are reused.
                    lp.topMargin = 35
                    view.layoutParams = lp
                    view.setBackgroundType(1)
                    bean.showBottomLine = true
                } else {
                    val lp = view.layoutParams as ViewGroup.MarginLayoutParams
                    lp.topMargin = 0
                    view.layoutParams = lp
                }
            }
            if (!updateBgNext && !updateBgPrev) {
                view.setBackgroundType(2)
                bean.showBottomLine = true
            }
        }

        /**
         * Set again on every bind. It returns true only when interceptListener exists and answers
         * true for the item and the bound position; the !! requires that listener to return
         * non-null.
         */
        view?.mOnBaseItemInterceptEvent = object :
            BaseSelectEventItemView.OnItemInterceptListener<SelcectItemBean> {
            override fun intercept(
                view: BaseSelectEventItemView<SelcectItemBean>?,
                baseItemBean: SelcectItemBean?
            ): Boolean {
                val item = baseItemBean?.data as SimpleListItem?
                if (this@CommonItemChooseAdapter.interceptListener != null) {
                    val intercept = interceptListener?.onItemIntercept(item, position)!!
                    if (intercept) {
                        return true
                    }
                }
                return false
            }

        }

        view?.image_check_mulit?.setOnClickListener { v -> onCheckClick(v) }
        view?.setMOnBaseItemViewClickLinster(object :
            OnItemViewClickListener<SelcectItemBean> {
            override fun onItemViewClick(
                view: BaseSelectEventItemView<SelcectItemBean>?,
                baseItemBean: SelcectItemBean?
            ) {
                // In search mode a click waits for confirmation: the red dialog when
                // BaseConstant.orderType equals OrderType.sales.key, and the plain one otherwise.
                // position is the value captured at this bind.
                if (this@CommonItemChooseAdapter.isSearchMode) {
                    if (BaseConstant.orderType == OrderType.sales.key) {
                        showCommonDialogWithFlag(view, baseItemBean, position)
                    } else {
                        showCommonDialog(view, baseItemBean, position)
                    }
                } else {
                    handleItemClick(view, baseItemBean, position)
                }
            }
        })
        /**
         * Draws the row after the bean's bottom line, the background type and the listeners are
         * set.
         */
        view.updateView(bean)
    }

    /**
     * text becomes the title of both confirm dialogs; nothing here turns search mode off again.
     */
    fun enableSearchMode(text: String) {
        this.isSearchMode = true
        this.dialogTitle = text
    }

    /**
     * Matches curerntTag against the item id and does not stop at the first match, so every bean
     * with that tag takes the new state and each is refreshed at its own position.
     */
    override fun updateSelection(simpleListItem: SimpleListItem) {
        var index = 0
        for (baseItemBean in items) {
            if (baseItemBean.curerntTag == simpleListItem.id) {
                baseItemBean.isSelect = simpleListItem.select
                notifyItemChanged(index)
            }
            ++index
        }
    }

    private fun onCheckClick(v: View) {
    }

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Returns a SimpleListItem with its default values.
     */
    override fun createNewItem(): SimpleListItem {
        return SimpleListItem()
    }

    /**
     * Read by both onCreateViewHolder and obtainItemView. Changing layoutId after the shared view
     * was inflated affects only newly created rows.
     */
    override fun getLayoutResId(): Int {
        return this.layoutId
    }
}
