/*
 * Turns TemplateInfo records into single-select CommonMultSelectItemView rows for choosing a print
 * template. createItemBean wraps each template in a SelcectItemBean that is tagged with its
 * template id and with groupId, and groupValues reads the selected tags of that group back.
 * onBindViewHolder draws each bean and sets the row background from its position. It sends row
 * taps to clickListener and check image taps to longClickListener, each with the TemplateInfo and
 * the position. updateSelection moves the selection to one template by comparing each bean's tag
 * with its id.
 */
package com.kotlin.settingcenter.adapter

import com.kotlin.base.ext.setVisibleOrGone
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.business.utils.PrintTemplateUtils
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.TemplateInfo

/**
 * desc   : 选择模板列表适配器
 */
class TemplateChooseAdapter(val groupId: String, mContext: Context) : BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, TemplateInfo, TemplateChooseAdapter.ViewHolder>(
    mContext
) {
    /**
     * 创建ViewHolder
     *
     * @param view  视图实例
     * @return ViewHolder
     */
    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * 创建新数据
     *
     * @return 新数据对象
     */
    override fun createNewItem(): TemplateInfo {
        return TemplateInfo()
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_tmplate_choose_layout
    }

    /**
     * Read only when createItemBean builds a label, so it must be set before the beans are built
     * to change their text.
     */
    var showPageSize = true

    /**
     * 创建列表item对应的beanData
     */
    override fun createItemBean(position: Int, item: TemplateInfo): SelcectItemBean {
        // If obtainItemView returns null, the !! on the returned bean throws a
        // NullPointerException.
        val selcectItemBean = obtainItemView()?.initBaseItemBean(true)
        selcectItemBean?.data = item
        selcectItemBean?.curerntTag = item.templateId.toString()
        selcectItemBean?.groupId = groupId
        // With showPageSize on, a template named A gets the label A followed by its formatted page
        // size in full-width parentheses; otherwise the label is just A.
        selcectItemBean?.value =
            if (showPageSize)
                "${item.name}（${PrintTemplateUtils.formatSizeLabel(item.pageSize)}）"
            else
                item.name
        selcectItemBean?.canMultSelect = false
        selcectItemBean?.moreText = ""
        // Only an isSelect of 1 starts the row selected; 0 or null leave it unselected.
        selcectItemBean?.isSelect = item.isSelect == 1
        item.isSelect?.let {
            selcectItemBean?.isSelect
        }
        return selcectItemBean!!
    }

    /**
     * 返回对应的选项id集合，就是模板的id信息
     */
    val groupValues: List<String>?
        get() = BaseSelectEventItemView.getSelectedTags(groupId)

    /**
     * 图片控件的点击事件（把这个方法内部的点击事件往给编辑设置的点击事件也透传出去）
     */
    private fun onImageCheckClick(
        mSelectItemView: CommonMultSelectItemView,
        selectItemAdapter: TemplateChooseAdapter,
        position: Int,
        view: View
    ) {
        // Casts the data in the row's bean back to TemplateInfo and forwards it with the bound
        // position to longClickListener, if one is set.
        val mBaseSelectItemBean = mSelectItemView.getSelcectItemBean()
        selectItemAdapter.longClickListener?.onItemClick(mBaseSelectItemBean?.data as TemplateInfo?, position)
    }

    /**
     * 刷新选中状态
     */
    override fun updateSelection(simpleListItem: TemplateInfo) {
        run {
            // items must be non-null here. A bean is selected only when its tag, the template id
            // string set in createItemBean, equals simpleListItem.templateId; every other bean is
            // cleared.
            items!!.forEach {
                if (it.curerntTag == simpleListItem.templateId) {
                    simpleListItem.isSelect
                    it.isSelect = true
                } else {
                    simpleListItem.isSelect
                    it.isSelect = false
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * 实现此方法，用于将 [holder] 中的数据绑定到页面显示，如填充数据、设置监听器等操作
     * @param holder VH 实例，即 [createViewHolder] 方法返回的实例
     * @param position 位置
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val mSelectItemBean =
            items!![position]
        val mSelectItemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        // Background types: a list of three rows gets 2, 2, 3. A single row counts as first, so it
        // gets 2, not 3.
        val isFirst = position == 0
        val isLast = position == items!!.size - 1
        if (isFirst) {
            mSelectItemView.setBackgroundType(2)
        } else if (isLast) {
            mSelectItemView.setBackgroundType(3)
        } else {
            mSelectItemView.setBackgroundType(2)
        }
        mSelectItemView.updateView(mSelectItemBean)
        // The check image is shown on every row, even though each bean is built with canMultSelect
        // false.
        mSelectItemView.image_check_mulit?.setVisibleOrGone(true)
        // position is captured at bind time, so this listener reports the index the row had when
        // it was last bound.
        mSelectItemView.image_check_mulit?.setOnClickListener { view: View ->
            onImageCheckClick(
                mSelectItemView,
                this,
                position,
                view
            )
        }
        // A row tap reads the bean back from the view and passes its TemplateInfo to
        // clickListener, if one is set.
        mSelectItemView.setMOnBaseItemViewClickLinster(object : OnItemViewClickListener<SelcectItemBean> {
            override fun onItemViewClick(view: BaseSelectEventItemView<SelcectItemBean>?, baseItemBean: SelcectItemBean?) {
                val mSelectItemBean1 =
                    (view as CommonMultSelectItemView).getSelcectItemBean()
                clickListener?.onItemClick(mSelectItemBean1?.data as TemplateInfo?, position)
            }
        })
    }

    /**
     * ViewHolder
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
