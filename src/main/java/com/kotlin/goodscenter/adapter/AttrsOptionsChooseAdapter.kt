/*
 * Shows AttrOption values as multi-select rows tagged by optionId, and checks each tap with an
 * intercept listener before the click listener acts on it. The intercept refuses a new selection
 * once optionCount times the selected count after the tap would pass 300. In multi-select mode it
 * also refuses deselecting a tag unless GoodsCreateOrEditActivity.cache holds true for that option
 * id. The click handler updates the row, copies isSelect into the AttrOption and notifies
 * clickListener. It also records the choice in that shared cache, which is what later lets the
 * same option be deselected.
 */
package com.kotlin.goodscenter.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.AttrOption
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity

class AttrsOptionsChooseAdapter(
    val groupId: String,
    context: Context
) : BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, AttrOption, AttrsOptionsChooseAdapter.ViewHolder>(
    context
) {

    /**
     * Turns on the deselect guard in intercept. It starts false, so by default deselection is
     * allowed.
     */
    private var multiSelect = false
    /**
     * Maps tag to the select state the row had the first time it was bound. It is kept until
     * replaced through setSelectionMap.
     */
    private var selectionMap = HashMap<String, Boolean>()
    /**
     * Multiplier in the selection limit. At 0 the product stays 0 and the limit is never reached.
     */
    private var optionCount = 0

    override fun createItemBean(index: Int, model: AttrOption): SelcectItemBean {

        val itemBean = obtainItemView()?.initBaseItemBean(true)?.apply {
            data = model
            curerntTag = "${model.optionId}"
            this.groupId = this@AttrsOptionsChooseAdapter.groupId
            value = "${model.value}"
            canMultSelect = true
            model.select?.apply { isSelect = this }
        }
        return itemBean!!
    }

    /**
     * 获取已选中tags
     */
    fun getSelectedTags(): MutableList<String> {
        val itemList = items
        // Built from this adapter's own items, unlike the group registry. The cast throws if a
        // selected bean's tag is not a String.
        return itemList.filter { it.isSelect }.map { it.curerntTag as String }.toMutableList()
    }

    /**
     * 获取选中的数量
     */
    fun getSelectedCount(): Int {
        val itemList = items
        return itemList.filter { it.isSelect }.toMutableList().size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = items[position]
        // 初始化状态
        val currentItemViewTag = item.curerntTag
        if (currentItemViewTag != null && currentItemViewTag is String) {
            // Written only when the tag is absent, so later binds keep the state recorded on the
            // first bind.
            if (this.getSelectionMap()[currentItemViewTag] == null) {
                this.getSelectionMap()[currentItemViewTag] = item.isSelect
            }
        }
        // 布局
        val currentItemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        val isFirst = position == 0
        val isLast = position == items.size - 1
        if (isFirst) {
            currentItemView.setBackgroundType(2)
        } else if (isLast) {
            currentItemView.setBackgroundType(3)
        } else {
            currentItemView.setBackgroundType(2)
        }
        currentItemView.updateView(item)
        // Runs before the click listener. It returns true whenever it refuses the tap, after
        // showing a toast.
        currentItemView.mOnBaseItemInterceptEvent = object : BaseSelectEventItemView.OnItemInterceptListener<SelcectItemBean> {
            // 拦截事件处理
            override fun intercept(
                itemView: BaseSelectEventItemView<SelcectItemBean>?,
                baseItemBean: SelcectItemBean?
            ): Boolean {
                // Counts the selection this tap would add. With optionCount 10, 29 selected gives
                // 10*30=300, which is allowed, while 30 selected gives 10*31=310 and is blocked.
                var exceedMaxCount = (optionCount * (getSelectedCount() + 1)) > 300

                // True when the tapped tag is already selected in its group, so the tap is a
                // deselection. The casts throw if the bean, its groupId or its tag is null.
                val haveCurrentTag = BaseSelectEventItemView
                    .isTagSelected(baseItemBean?.groupId as String, baseItemBean.curerntTag as String)
                val currentItemViewTag = baseItemBean.curerntTag
                if (currentItemViewTag != null && currentItemViewTag is String) {
                    var tagState = getSelectionMap()[currentItemViewTag]
                }

                // 若开启多选，且拦截的是"取消选择事件"，才进行拦截处理
                if (isMultiSelect() && haveCurrentTag) {
                    // The cache key is the tag parsed as a Long, and a non-numeric tag gives a
                    // null key. Only a true entry, which the click handler writes when this option
                    // is selected, lets the deselection through.
                    val currentValue = GoodsCreateOrEditActivity.cache[(baseItemBean.curerntTag as String).toLongOrNull()]
                    if (currentValue != true) {
                        context.showContextToast("\u5546\u54c1\u7f16\u8f91\u4e2d\u4e0d\u80fd\u53d6\u6d88\u5df2\u9009\u89c4\u683c")
                        return true
                    }
                }

                // 拦截的是"选择事件"，且超出最大限制，则拦截处理
                if (exceedMaxCount && !haveCurrentTag) {
                    context.showContextToast("\u6700\u591a\u53ea\u80fd\u8bbe\u7f6e 300 \u4e2a\u89c4\u683c")
                }
                // The limit only blocks selecting. A deselection is never refused by this count.
                return exceedMaxCount && !haveCurrentTag
            }
        }
        currentItemView.setMOnBaseItemViewClickLinster(object : OnItemViewClickListener<SelcectItemBean> {
            override fun onItemViewClick(
                itemView: BaseSelectEventItemView<SelcectItemBean>?,
                baseItemBean: SelcectItemBean?
            ) {
                val newItemView = itemView as CommonMultSelectItemView
                // isSelect is read only after these three calls, so the value copied into the
                // AttrOption and the cache is the state they leave.
                newItemView.updateSelectState(baseItemBean)
                newItemView.syncTagSelect(baseItemBean?.curerntTag)
                // 同步到data数据
                newItemView.updateView(baseItemBean)
                val newItem = baseItemBean?.data as AttrOption?
                newItem?.select = baseItemBean?.isSelect
                // position is the one captured when this row was bound.
                clickListener?.onItemClick(newItem, position)
                val optionId = newItem?.optionId
                optionId?.let {
                    // Stores true on select and false on deselect, keyed by the option id as a
                    // Long. This is the entry the intercept guard checks on a later deselect.
                    GoodsCreateOrEditActivity.cache.put(it.toLong(), newItem?.select == true)
                }
            }
        })
    }

    /**
     * Matches rows by optionId. A model with a null select changes nothing, and only the matching
     * rows are redrawn.
     */
    override fun updateSelection(simpleListItem: AttrOption) {
        items.forEachIndexed { index, selcectItemBean ->
            if (selcectItemBean.curerntTag == simpleListItem.optionId && simpleListItem.select != null) {
                selcectItemBean.isSelect = simpleListItem.select!!
                notifyItemChanged(index)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.layout_attrs_options_choose_layout

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun createNewItem(): AttrOption {
        return AttrOption()
    }

    fun isMultiSelect(): Boolean {
        return this.multiSelect
    }

    fun setMultiSelect(multiSelect: Boolean) {
        this.multiSelect = multiSelect
    }

    fun getSelectionMap(): HashMap<String, Boolean> {
        return this.selectionMap
    }

    fun getOptionCount(): Int {
        return this.optionCount
    }


    /**
     * Stores the caller's map itself, so later changes from either side are seen by both.
     */
    fun setSelectionMap(selectionMap: HashMap<String, Boolean>) {
        this.selectionMap = selectionMap
    }

    /**
     * Must be set before the user taps for the 300 limit in intercept to take effect.
     */
    fun setOptionCount(optionCount: Int) {
        this.optionCount = optionCount
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
