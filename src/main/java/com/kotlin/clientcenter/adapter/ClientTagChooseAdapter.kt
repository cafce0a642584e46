/*
 * Multi-select list of client tags limited to four selections. Each TagBean is wrapped in a
 * SelcectItemBean in the group "ClientTagChooseAdapter", and selection counts and lookups go
 * through group-level calls on BaseSelectEventItemView, which getGroupTags also reads. On bind,
 * each row gets a first, middle or last background, an intercept that returns true when a new tag
 * would exceed four and then fires mLimitReachedListener, and a click handler that updates the
 * view, syncs the tag, writes isSelect back into the TagBean and notifies clickListener.
 * updateSelection pushes an outside TagBean's select flag onto matching rows.
 */
package com.kotlin.clientcenter.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.clientcenter.R

/**
 * 客户标签选择adapter
 */
class ClientTagChooseAdapter(context: Context) : BaseItemRecycViewAdaper<SelcectItemBean,
        BaseSelectEventItemView<SelcectItemBean>, TagBean, ClientTagChooseAdapter.ViewHolder>(context) {

    /**
     * A null model gives the string "null" for tag and value; a null select leaves isSelect
     * unchanged.
     */
    private fun fillItemBean(mSelcectItemBean: SelcectItemBean?, model: TagBean?) {
        mSelcectItemBean?.data = model
        mSelcectItemBean?.curerntTag = model?.tagId.toString()
        // Every item shares this group id, so counting in the intercept and getGroupTags see all
        // rows together.
        mSelcectItemBean?.groupId = "ClientTagChooseAdapter"
        mSelcectItemBean?.value = model?.tagName.toString()
        mSelcectItemBean?.canMultSelect = true
        model?.select?.let {
            mSelcectItemBean?.isSelect = it
        }

    }

    override fun createItemBean(index: Int, model: TagBean): SelcectItemBean {
        val select  = obtainItemView()
            ?.initBaseItemBean(true)
        fillItemBean(select, model)
        // Throws if obtainItemView returned null.
        return  select!!
    }

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, b: Int) {
        super.onBindViewHolder(holder, b)
        val data = items[b]
       val mSelectItemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        // With three items, positions 0, 1 and 2 get types 1, 2 and 3; a single item counts as
        // first, so it gets type 1 with a bottom line.
        val isFirst = b == 0
        val isLast = b == items.size - 1
        if (isFirst){
            mSelectItemView.setBackgroundType(1)
            data.showBottomLine = true
        }else if (isLast){
            mSelectItemView.setBackgroundType(3)
            data.showBottomLine = false
        }else {
            mSelectItemView.setBackgroundType(2)
            data.showBottomLine = true
        }

        mSelectItemView.mOnBaseItemInterceptEvent = object :BaseSelectEventItemView.OnItemInterceptListener<SelcectItemBean>{
            override fun intercept(view: BaseSelectEventItemView<SelcectItemBean>?, baseItemBean: SelcectItemBean?): Boolean {
                val countSelectedTags = BaseSelectEventItemView.countSelectedTags(view?.groupId as String?)
                // With four tags already selected, tapping a fifth unselected tag gives over true
                // and isContainsTag false, so the result is true; tapping one of the four gives
                // false, so it can still be deselected.
                val over = countSelectedTags >= 4
                val isContainsTag = BaseSelectEventItemView
                    .isTagSelected(baseItemBean?.groupId as String, baseItemBean!!.curerntTag as String)

                val  result = over && !isContainsTag
                if (result) {

                    if (mLimitReachedListener != null ) run { mLimitReachedListener!!.invoke() }
                }
                return  result
            }
        }

        mSelectItemView.setMOnBaseItemViewClickLinster(object : OnItemViewClickListener<SelcectItemBean>{
            override fun onItemViewClick(
                view: BaseSelectEventItemView<SelcectItemBean>?,
                baseItemBean: SelcectItemBean?
            ) {
                val mCommonSelectItemView = view  as CommonMultSelectItemView;
                mCommonSelectItemView.updateSelectState(baseItemBean);
                //这里需要更新绑定的其它类 可能是data bean，这样保持数据一致
                mCommonSelectItemView.syncTagSelect(baseItemBean?.curerntTag);
                mCommonSelectItemView.updateView(baseItemBean);
                // Copies the new state into the TagBean so the model matches the view.
                val bean = baseItemBean?.data as TagBean?
                bean?.select = baseItemBean?.isSelect

                // Reports the bound position b along with the TagBean.
                clickListener?.onItemClick(baseItemBean?.data as TagBean?, b)

            }

        })

        mSelectItemView.updateView(data);

    }

    override fun getLayoutResId(): Int {
        return R.layout.c_layout_client_tag_choose_layout;
    }

    override fun createNewItem(): TagBean {
       return TagBean()
    }

    /**
     * Only rows whose curerntTag equals the tagId change, and only when select is non-null; each
     * one is redrawn.
     */
    override fun updateSelection(simpleListItem: TagBean) {

        items.forEachIndexed {
            index, selcectItemBean ->
            if (selcectItemBean.curerntTag ==  simpleListItem.tagId){
                simpleListItem.select?.let {
                    selcectItemBean.isSelect = it
                    notifyItemChanged(index)
                }
            }

        }

    }

    fun getGroupTags(): List<String> {

        return  BaseSelectEventItemView.getSelectedTags("ClientTagChooseAdapter")
    }

    /**
     * Invoked only when the intercept returns true because the limit is reached.
     */
    var mLimitReachedListener: (() -> Unit)? = null

    /**
     * Holds no fields; onBindViewHolder looks the row view up by id each time.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
