/*
 * Builds SelcectItemBean entries for SimpleListItem models through the base recycler adapter, and
 * it supplies the layout and the view holder type the base adapter needs. After the base binding
 * runs, each row's tag view is refreshed with the bean at that position. Selection changes are not
 * handled here, since updateSelection is empty.
 */
package com.kotlin.suppliercenter.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.suppliercenter.R

class SimpleListItemChooseAdapter(context: Context) : BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, SimpleListItem, SimpleListItemChooseAdapter.ViewHolder>(context) {

    /**
     * The item view is tagged with the model id, and its groupId is set to the model type. Because
     * both use string templates, a null field becomes the text "null". The final bean!! throws a
     * NullPointerException if obtainItemView returns null.
     */
    override fun createItemBean(index: Int, model: SimpleListItem): SelcectItemBean {
        val itemView = obtainItemView()
        val bean = itemView?.initBaseItemBean(true)
        bean?.data = model
        itemView?.tag = "${model.id}"
        itemView?.groupId = "${model.type}"
        bean?.value = "${model.value}"
        return bean!!
    }

    /**
     * The base binding must run first. The tag view is then updated from items[position], so items
     * and the adapter positions have to stay aligned.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        (holder.itemView.findViewById<CommonMultSelectItemView>(R.id.tagView)).updateView(items[position])
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun createViewHolder(view: View): ViewHolder {
        return SimpleListItemChooseAdapter.ViewHolder(view)
    }

    override fun createNewItem(): SimpleListItem {
        return SimpleListItem()
    }

    /**
     * This is left empty, so selecting a model causes no change in this adapter.
     */
    override fun updateSelection(model: SimpleListItem) {

    }

    override fun getLayoutResId(): Int {
        return R.layout.s_layout_tag_choose_layout
    }
}
