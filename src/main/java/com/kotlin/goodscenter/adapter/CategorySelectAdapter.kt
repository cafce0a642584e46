/*
 * Backs a multi-select category list that allows at most four selected categories, tracking
 * selection through a store shared by group id in BaseSelectEventItemView. Each GoodsCategory is
 * wrapped in a SelcectItemBean by fillItemBean, and onBindViewHolder then attaches two listeners
 * to the row view. The intercept listener blocks new picks once the limit is hit. The click
 * listener either opens child categories or toggles the item's selection. After a toggle it writes
 * the result back to the model, notifies clickListener and posts a GoodsCateGoryTagEvent on Bus
 * carrying this adapter's level.
 */
package com.kotlin.goodscenter.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.itembean.SelcectItemBean
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.OnItemViewClickListener
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsCateGoryTagEvent
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.ui.create.category.select.BaseCategorySelectActivity

/**
 * 分类选择，只能选择4个
 */
class CategorySelectAdapter(groupId: String = "CATAGORY_GROIP_ID", context: Context, level: Int? = null) : BaseItemRecycViewAdaper<SelcectItemBean
        , BaseSelectEventItemView<SelcectItemBean>, GoodsCategory, CategorySelectAdapter.ViewHolder>(context) {

    // Key under which this adapter's selections are kept in the shared selectionStore;
    // fillItemBean copies it into every bean.
    var groupId: String = groupId
    var level: Int? = level
    // Invoked from the intercept listener each time a tap is refused because four categories are
    // already selected.
    var onLimitReached: (() -> Unit)? = null

    init {
        // Resets the shared store for this group at construction, before any row is bound.
        BaseSelectEventItemView.selectionStore.clearGroup(groupId)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getLayoutResId(): Int = R.layout.layout_catrgory_selelct_choose_layout

    override fun createNewItem(): GoodsCategory = GoodsCategory()

    private fun fillItemBean(bean: SelcectItemBean?, model: GoodsCategory?) {
        bean?.data = model
        // A null categoryId becomes the tag "null", which postSelectEvent's toLongOrNull later
        // turns back into a null id.
        bean?.curerntTag = model?.categoryId.toString()
        bean?.groupId = groupId
        bean?.value = model?.categoryName.toString()
        /**是否允许多选**/
        bean?.canMultSelect = true
        // select is copied only when non-null, so a null leaves the bean's existing isSelect
        // unchanged.
        model?.select?.let { bean?.isSelect = it }
        // Any non-null childrenCount, including 0, gives a non-null moreText, which hasMoreText
        // treats as a row with children.
        bean?.moreText = model?.childrenCount?.toString()
    }

    override fun createItemBean(index: Int, model: GoodsCategory): SelcectItemBean {
        val view = obtainItemView()
        val bean = view?.initBaseItemBean(true)
        fillItemBean(bean, model)
        // A null view from obtainItemView, or a null bean, throws here through the !!.
        return bean!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = items[position]
        val mSelectItemView = holder.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        val isTop = position == 0  //是否第一个
        val isBottom = position == items.size - 1 // 是否是最后一个
        // The order of the branches matters: with a single item, position 0 is both top and
        // bottom, so it gets background type 1 and keeps its bottom line.
        when {
            isTop -> {
                mSelectItemView.setBackgroundType(1)
                bean.showBottomLine = true
            }
            isBottom -> {
                mSelectItemView.setBackgroundType(3)
                bean.showBottomLine = false
            }
            else -> {
                mSelectItemView.setBackgroundType(2)
                bean.showBottomLine = true
            }
        }
        /**设置item点击拦截（超过规定4个） 只有许可才让选，否则不让选**/
        mSelectItemView?.mOnBaseItemInterceptEvent = object :BaseSelectEventItemView.OnItemInterceptListener<SelcectItemBean>{
            override fun intercept(view: BaseSelectEventItemView<SelcectItemBean>?, baseItemBean: SelcectItemBean?): Boolean {
                // The count comes from the activity's static selectedCategoryMap, not from this
                // adapter, so selections made in other levels also count toward the four.
                val exceedLimit = BaseCategorySelectActivity.selectedCategoryMap.size >= 4;
                val tagSelected = BaseSelectEventItemView.selectionStore.isTagSelected(baseItemBean?.groupId as String, baseItemBean?.curerntTag as String)
                // For example, with four categories already chosen, tapping an unselected leaf is
                // blocked and onLimitReached fires. Tapping an already-selected leaf still passes,
                // so it can be deselected. Rows with children are never blocked.
                val shouldIntercept = !this@CategorySelectAdapter.hasMoreText(baseItemBean) && exceedLimit && !tagSelected
                if (shouldIntercept)  onLimitReached?.invoke() // 超过上限时回调
                return shouldIntercept
            }

        }
        /**设置选择新的监听**/
        mSelectItemView?.setMOnBaseItemViewClickLinster(object : OnItemViewClickListener<SelcectItemBean> {
            override fun onItemViewClick(view: BaseSelectEventItemView<SelcectItemBean>?, baseItemBean: SelcectItemBean?) {
                // Rows with children do not toggle; their model, read back through
                // initBaseItemBean, goes to longClickListener along with the position.
                if (this@CategorySelectAdapter.hasMoreText(baseItemBean)) {
                    val mSelectItemView = view as CommonMultSelectItemView
                    val itemBean = mSelectItemView.initBaseItemBean()
                    longClickListener?.onItemClick(itemBean?.data as GoodsCategory?, position)
                } else {
                    val clickedView = view as CommonMultSelectItemView
                    // The view's state, the shared tag store and the visuals are updated first, so
                    // that isSelect is final before it is copied into the model and reported.
                    clickedView.updateSelectState(baseItemBean)
                    clickedView.syncTagSelect(baseItemBean?.curerntTag)
                    clickedView.updateView(baseItemBean)
                    (baseItemBean?.data as GoodsCategory?)?.select = baseItemBean?.isSelect
                    clickListener?.onItemClick(baseItemBean?.data as GoodsCategory?, position)
                    // Passes the bean and view captured at bind time rather than the callback
                    // arguments; postSelectEvent reads the view's post-toggle isSelect.
                    this@CategorySelectAdapter.postSelectEvent(bean, mSelectItemView)
                }
            }
        })

        /**设置初始showBottomLine**/
        mSelectItemView.updateView(bean)
    }


    // Only posts for rows without children. The event's first argument is false when the view is
    // now selected and true when it was just deselected, and it carries the level given to the
    // adapter.
    private fun postSelectEvent(model: SelcectItemBean, mSelectItemView: CommonMultSelectItemView) {
        // 防止点到添加更多点击棘子
        if (!hasMoreText(model)) {
            val isSelect = mSelectItemView.isSelect
            val tagInt = model.curerntTag?.toString()?.toLongOrNull()
            if (isSelect) {
                val event = GoodsCategory(categoryId = tagInt, categoryName = model.value)
                Bus.post(GoodsCateGoryTagEvent(false, event, level))
            } else {
                val event = GoodsCategory(categoryId = tagInt, categoryName = model.value)
                Bus.post(GoodsCateGoryTagEvent(true, event, level))
            }
        }
    }
    private fun hasMoreText(baseItemBean: SelcectItemBean?) = baseItemBean?.moreText != null

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    // Returns the tags the shared store holds as selected for this groupId.
    fun getGroupIdList() = BaseSelectEventItemView.selectionStore.getSelectedTags(groupId)


/** 兼容编辑*/
    override fun updateSelection(simpleListItem: GoodsCategory) {
        // Matches rows by comparing the tag with categoryId as a string. Every matching row is
        // updated and refreshed, and nothing changes when select is null.
        items.forEachIndexed { index, selcectItemBean ->
            if (selcectItemBean.curerntTag == simpleListItem.categoryId.toString()) simpleListItem.select?.let {
                selcectItemBean.isSelect = it
                notifyItemChanged(index)
            }
        }
    }

}
