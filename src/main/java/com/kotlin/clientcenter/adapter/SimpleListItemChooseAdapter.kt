/*
 * Adapts SimpleListItem models into a multi-select tag list on top of BaseItemRecycViewAdaper,
 * which provides items and obtainItemView. createNewItem, createItemBean, createViewHolder and
 * getLayoutResId are overrides of that base. createItemBean builds a SelcectItemBean from the item
 * view and copies the model into it. Binding lets the base run first, then refreshes the row's
 * CommonMultSelectItemView.
 */
package com.kotlin.clientcenter.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.clientcenter.R

class SimpleListItemChooseAdapter(context: Context) :
    BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, SimpleListItem, SimpleListItemChooseAdapter.ViewHolder>(context) {
    override fun updateSelection(simpleListItem: SimpleListItem) {}

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The base binding runs first, then the tag view is refreshed with the item at this
        // position.
        super.onBindViewHolder(holder, position)
        val item = items[position]
        val box = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.tagView)
        box.updateView(item)
    }

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun createNewItem(): SimpleListItem {
        return SimpleListItem()
    }

    override fun createItemBean(index: Int, model: SimpleListItem): SelcectItemBean {
        // The item view returned by obtainItemView creates the bean through
        // initBaseItemBean(true). The view takes the model's id as its tag and its type as its
        // groupId, and the bean gets the model and its value as a string.
        var itemBean = obtainItemView()
        var bean: SelcectItemBean? = null
        if (itemBean != null) {
            bean = itemBean.initBaseItemBean(true) as SelcectItemBean
        }
        if (bean != null) {
            bean.data = model;
        }
        if (itemBean != null) itemBean.tag = model.id.toString()
        if (itemBean != null) itemBean.groupId = model.type.toString()
        if (bean != null) bean.value = model.value.toString()
        return bean!!
    }

    override fun getLayoutResId(): Int {
        return R.layout.c_layout_tag_choose_layout
    }


    /**
     * A bare holder; the tag view is looked up from itemView on each bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
