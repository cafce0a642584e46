/*
 * Turns each SimpleListItem into a SelcectItemBean and binds it into a CommonMultSelectItemView
 * row of a multi-select role list. createItemBean copies the id, type, value, optional texts and
 * icon into the bean. It uses the id text as the tag that updateSelection matches on later.
 * onBindViewHolder styles each row by its position and sends more_Text taps to longClickListener.
 * Row taps go through bindSelectItem, write the new state back to the model, then reach
 * clickListener.
 */
package com.kotlin.usercenter.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.usercenter.R

class RoleListSelectAdapter(context: Context):BaseItemRecycViewAdaper<SelcectItemBean, BaseSelectEventItemView<SelcectItemBean>, SimpleListItem, RoleListSelectAdapter.ViewHolder>(mContext = context){


    override fun createViewHolder(view: View): ViewHolder = ViewHolder(view)
    override fun getLayoutResId(): Int = R.layout.item_role_bean_list_item
    /**
     * Throws through !! if obtainItemView or initBaseItemBean yields null. Optional model fields
     * that are null keep the bean's own defaults.
     */
    override fun createItemBean(position: Int, model: SimpleListItem): SelcectItemBean {
       return obtainItemView()?.run {
            initBaseItemBean(true)
        }?.apply {
           data = model
           // The tag is the id as text, so id 7 gives "7" and a null id gives the text "null".
           curerntTag = "${model?.id}"
           groupId = "${model.type}"
           value = "${model.value}"
           // An empty or null voiceText leaves viceText null rather than an empty string.
           if (!TextUtils.isEmpty(model?.voiceText)){
               viceText="${model.voiceText}"
           }else{
               viceText=null
           }
           if (model.moreText!=null){
               moreText="${model.moreText}"
           }
           if (model.editText!=null){
               centerText="${model.editText}"
           }
           if (model.selectLeftIcon!=null){
               selectLeftIcon=BaseApplication.appComponent.resources.getDrawable(model.selectLeftIcon!!)

           }
           isSelect =model.select
       }!!
    }
    /**
     * Every bean whose tag equals source.id takes its select flag and is redrawn. An id with no
     * match changes nothing.
     */
    override fun updateSelection(source: SimpleListItem) {
        items.forEachIndexed { index, selcectItemBean ->
            if (selcectItemBean.curerntTag==source.id){
                selcectItemBean.isSelect = source.select
                notifyItemChanged(index)
            }
        }
    }

    private fun bindSelectItem(
        itemView: BaseSelectEventItemView<SelcectItemBean>?,
        selectItem: SelcectItemBean?
    ) {
        (itemView as CommonMultSelectItemView).run {
            updateSelectState(selectItem)
            syncTagSelect(selectItem?.curerntTag)
            updateView(selectItem)
        }
        clearOtherSelections(selectItem)
    }

    override fun createNewItem(): SimpleListItem {
        return SimpleListItem()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val selectItem = items[position]
        val mSelectItemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        /**
         * With three rows the background types are 1, 2 and 3. A single row counts as first, so it
         * gets type 1 and keeps its bottom line.
         */
        val firstIndex= position == 0//如果是首项
        val lastIndex = position == items.size -1
        if (firstIndex){
            mSelectItemView.setBackgroundType(1)
            selectItem.showBottomLine=true
        }else if (lastIndex){
            mSelectItemView.setBackgroundType(3)
            selectItem.showBottomLine=false
        }else{
            mSelectItemView.setBackgroundType(2)
            selectItem.showBottomLine=true
        }
        mSelectItemView?.more_Text?.setOnClickListener {
            longClickListener?.onItemClick(null,position)
        }
        /**
         * position is captured at bind time and passed as-is to both listeners.
         */
        mSelectItemView?.setMOnBaseItemViewClickLinster(object :OnItemViewClickListener<SelcectItemBean>{
            override fun onItemViewClick(
                itemView: BaseSelectEventItemView<SelcectItemBean>?,
                selectItem: SelcectItemBean?
            ) {
                bindSelectItem(itemView,selectItem)
                // Copies the bean's new isSelect back onto the model before notifying, and throws
                // if the callback supplies a null bean.
                val simpleListItem=selectItem?.data as SimpleListItem?
                simpleListItem?.select = selectItem?.isSelect!!
                clickListener?.onItemClick(simpleListItem,position)
            }

        })
        mSelectItemView?.more_Text?.textSize = 13f
        mSelectItemView?.more_Text?.setTextColor(BaseApplication.appComponent.resources.getColor(R.color.theme_color_text_level_2_33))
        /**
         * The cast assumes viceTextView sits in a LinearLayout. Its right margin is then set to
         * dp_66.
         */
        val layoutParams = mSelectItemView?.viceTextView?.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0,0, DisplayUtils.getDimensionResPixels(R.dimen.dp_66),0)
        mSelectItemView?.viceTextView?.layoutParams = layoutParams
        /**
         * Redraws last so that the background and bottom-line changes above are shown.
         */
        mSelectItemView.updateView(selectItem)
    }
}
