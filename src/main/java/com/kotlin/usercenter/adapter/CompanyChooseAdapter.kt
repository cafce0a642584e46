/*
 * Turns SimpleListItem models into SelcectItemBean rows drawn by CommonMultSelectItemView and
 * reports taps back as SimpleListItem. createItemBean copies each model's id, type, texts, icon
 * and select flag into a bean. onBindViewHolder styles each row by its position and its default
 * flag, then wires the intercept and click handlers. A click goes through dispatchItemClick, which
 * updates the view, calls clearOtherSelections, writes the bean's new isSelect back into the model
 * and notifies clickListener. With multiSelect on, a confirm dialog comes before that step.
 */
package com.kotlin.usercenter.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.utils.DrawableUtils
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.usercenter.R

class CompanyChooseAdapter constructor(context: Context,initLayoutId:Int= R.layout.layout_company_choose_layout) :
    BaseItemRecycViewAdaper<SelcectItemBean,BaseSelectEventItemView<SelcectItemBean>,SimpleListItem, CompanyChooseAdapter.ViewHolder>(context)
{
    /**
     * Set only by enableMultiSelect; when true, each row tap first asks for confirmation in a
     * RedTipDialog titled dialogTitle.
     */
    var multiSelect = false//是否为多选

    override fun getLayoutResId(): Int {
       return this.layoutId
    }

    var layoutId=initLayoutId
    var dialogTitle=""
    fun enableMultiSelect(title:String) {
        multiSelect = true
        dialogTitle=title
    }

    /**
     * The view is cast to CommonMultSelectItemView, so this works only for rows built from that
     * view. The model's select flag is written after the view and the other rows are updated, so
     * the listener sees the state after the click.
     */
    private fun dispatchItemClick(
        itemView: BaseSelectEventItemView<SelcectItemBean>?,
        itemBean: SelcectItemBean?,
        index: Int
    ) {
        (itemView as CommonMultSelectItemView).updateSelectState(itemBean)
        itemView.syncTagSelect(itemBean?.curerntTag)
        itemView.updateView(itemBean)
        clearOtherSelections(itemBean)
        var simpleListItem = itemBean?.data as SimpleListItem?
        simpleListItem?.let {
            it.select = itemBean?.isSelect!!
        }
        clickListener?.onItemClick(simpleListItem,index)
    }

    override fun createItemBean(index: Int, model: SimpleListItem): SelcectItemBean {
        val itemView = obtainItemView()
        val itemBean=itemView?.initBaseItemBean(true)
        itemBean?.data = model

        // curerntTag holds the model id as text; updateSelection finds a row by comparing it with
        // SimpleListItem.id.
        itemBean?.curerntTag = model.id.toString()
        itemBean?.groupId = model.type.toString()
        itemBean?.value= model.value.toString()
        if(model.voiceText!=null)
            itemBean?.viceText = model.voiceText.toString()

        if(model.moreText!=null)
            itemBean?.moreText = model.moreText.toString()

        if(model.editText!=null)
            itemBean?.centerText= model.editText.toString()

        if(model.selectLeftIcon!=null) {
            itemBean?.selectLeftIcon =
                BaseApplication.context.getResources().getDrawable(model.selectLeftIcon!!.toInt())
        }

        // Copying select here makes each row's initial checked state follow its model.
        itemBean?.isSelect=model.select

        return itemBean!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val item=items[position]

        val itemView =
            ( holder.itemView.findViewById<View>(R.id.mSelectItemView) as CommonMultSelectItemView)

        // Default items get a dark label with no drawable; all other items get a gray label with
        // item_active_layout rendered as a drawable.
        if(item.data is SimpleListItem){
            if((item.data!! as SimpleListItem).isDefault) {
                itemView.setLableDrawable(null)
                itemView.setLableColor(Color.parseColor("#191919"))
            }else{
                itemView.setLableDrawable(DrawableUtils.layoutToDrawable(BaseApplication.context, R.layout.item_active_layout))
                itemView.setLableColor(Color.parseColor("#999999"))
            }
        }

        // The background type follows the row's place: first is 1, middle is 2 and last is 3. With
        // one item, position 0 is both first and last; isFirst is checked first, so that row gets
        // type 1 and a bottom line. With three items, the types are 1, 2 and 3, and only the last
        // row hides its bottom line.
        val isFirst = position == 0
        val isLast = position == (this.items.size - 1)

        when {
            isFirst -> {
                itemView.setBackgroundType(1)
                item.showBottomLine = true
            }
            isLast -> {
                itemView.setBackgroundType(3)
                item.showBottomLine = false
            }
            else -> {
                itemView.setBackgroundType(2)
                item.showBottomLine = true
            }
        }


        // Returns true only when an interceptListener is set and its onItemIntercept answers true
        // for this model and position; otherwise the event carries on.
        itemView.mOnBaseItemInterceptEvent = object :BaseSelectEventItemView.OnItemInterceptListener<SelcectItemBean>{
            override fun intercept(
                v: BaseSelectEventItemView<SelcectItemBean>?,
                itemBean: SelcectItemBean?
            ): Boolean {
                var simpleListItem = itemBean?.data as SimpleListItem?
                if (interceptListener != null) {
                    if (interceptListener!!.onItemIntercept(simpleListItem, position)!!){
                        return true
                    }
                }
                return false
            }

        }
        itemView.image_check_mulit?.setOnClickListener(::onCheckClick)
        itemView.setMOnBaseItemViewClickLinster(object : OnItemViewClickListener<SelcectItemBean> {
            override fun onItemViewClick(
                v: BaseSelectEventItemView<SelcectItemBean>?,
                itemBean: SelcectItemBean?
            ){
                // Cancel only dismisses the dialog and leaves the selection unchanged; confirm
                // dispatches the click and then dismisses the dialog.
                if (multiSelect){
                    RedTipDialog
                        .create(context, dialogTitle, null,
                            object : RedTipDialog.ConfirmCallback {
                                override fun onCancel(dailog: RedTipDialog) {
                                    dailog!!.dismiss()
                                }
                                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                                    dispatchItemClick(v, itemBean, position)
                                    dailog.dismiss()
                                }
                            }, true).show()
                }else{
                    dispatchItemClick(v, itemBean, position)
                }
            }
        })
        // Refreshes the row from the bean after showBottomLine and the handlers have been set.
        itemView.updateView(item)
    }

    /**
     * Copies the select flag into every row whose tag equals the model id and redraws only those
     * rows; if nothing matches, no row changes.
     */
    override fun updateSelection(simpleListItem: SimpleListItem) {
        items.forEachIndexed { index, selcectItemBean ->
            if(selcectItemBean.curerntTag == simpleListItem.id){
                selcectItemBean.isSelect = simpleListItem.select
                notifyItemChanged(index)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // 勾选图标的点击只做拦截，不做处理
    private fun onCheckClick(view: View?) {


    }
    override fun createViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun createNewItem(): SimpleListItem {
        return SimpleListItem()
    }
}
