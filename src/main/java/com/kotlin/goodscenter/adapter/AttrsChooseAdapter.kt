/*
 * Turns AttrBean models into multi-select rows for a RecyclerView by overriding the hooks of
 * BaseItemRecycViewAdaper. Each model is wrapped in a SelcectItemBean that carries the model as
 * data, its attrId as the tag and the adapter's groupId. The group's selected tags can then be
 * read back through BaseSelectEventItemView.getSelectedTags. Binding styles the row, shows the
 * option count and forwards taps to clickListener with the row's AttrBean. updateSelection copies
 * an outside select flag onto the matching row and redraws only that row.
 */
package com.kotlin.goodscenter.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.AttrBean

class AttrsChooseAdapter(
    val groupId: String,
    mContext: Context
) : BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, AttrBean, AttrsChooseAdapter.ViewHolder>(
    mContext
) {

    /**
     * Fills a bean taken from obtainItemView with this model's values. The !! throws a
     * NullPointerException if obtainItemView or initBaseItemBean yields null. A null model.select
     * leaves the bean's initial select state in place.
     */
    override fun createItemBean(index: Int, model: AttrBean): SelcectItemBean {

        return obtainItemView()?.initBaseItemBean(true)?.apply {
            data = model
            // updateSelection matches rows by comparing this tag with attrId, so the tag must be
            // the attrId's string form, for example attrId 7 gives "7".
            curerntTag = "${model.attrId}"
            // Putting the adapter's groupId on each bean is what lets getSelectedTags(groupId)
            // find this row.
            this.groupId = this@AttrsChooseAdapter.groupId
            value = "${model.attrName}"
            canMultSelect = true
            model.select?.let {
                isSelect = it
            }
        }!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = items[position]
        val currentItemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        val isFirst = position == 0
        // In a one-row list position 0 is both first and last, and the isFirst branch wins, so
        // that row gets type 2.
        val isLast = position == items.size - 1
        if (isFirst) {
            currentItemView.setBackgroundType(2)
        } else if (isLast) {
            currentItemView.setBackgroundType(3)
        } else {
            currentItemView.setBackgroundType(2)
        }
        val attrsBean = item.data as AttrBean
        // moreText is assigned on every bind, so a count that is now null clears the text shown
        // before, while a count of 5 shows "5".
        if (attrsBean.optionsCount != null) {
            item.moreText = "${attrsBean.optionsCount}"
        } else {
            item.moreText = null
        }
        currentItemView.updateView(item)
        currentItemView.initListeners()
        // The listener is set on each bind, so it captures the position of the row now shown in
        // this recycled holder.
        currentItemView.setMOnBaseItemViewClickLinster(object : OnItemViewClickListener<SelcectItemBean> {
            override fun onItemViewClick(
                itemView: BaseSelectEventItemView<SelcectItemBean>?,
                baseItemBean: SelcectItemBean?
            ) {
                // The cast throws if the clicked view is not a CommonMultSelectItemView. position is the
                // position captured when this row was bound.
                val newItemView = itemView as CommonMultSelectItemView
                val newItem = newItemView.initBaseItemBean()
                clickListener?.onItemClick(newItem?.data as AttrBean?, position)
            }
        })
    }

    /**
     * Scans every row and updates each whose tag equals attrId. A model with a null select changes
     * nothing, and only the changed rows are redrawn.
     */
    override fun updateSelection(simpleListItem: AttrBean) {
        items.forEachIndexed { index, selcectItemBean ->
            if (selcectItemBean.curerntTag == simpleListItem.attrId && simpleListItem.select != null) {
                selcectItemBean.isSelect = simpleListItem.select!!
                notifyItemChanged(index)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.layout_attrs_choose_layout

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun createNewItem(): AttrBean {
        return AttrBean()
    }

    /**
     * Reads the group-wide tag registry kept by BaseSelectEventItemView rather than this adapter's
     * items, and returns it as a new mutable list.
     */
    fun getSelectedTags(): MutableList<String> {
        return BaseSelectEventItemView.getSelectedTags(groupId).toMutableList()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
