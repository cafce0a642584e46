/*
 * Manages selection in the right-hand list, where each row is a big category that may hold small
 * ones. selectItem gets the tapped row and the tapped bean. If the bean is the row itself, the row
 * becomes selected. Otherwise the child with the matching id does. In both cases the previously
 * selected row and its children are cleared first, so the old selection does not linger. The old
 * and new rows are then redrawn.
 */
package com.kotlin.goodscenter.adapter.tworecycleview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.base.SimpleRecyclerAdapter
import com.kotlin.goodscenter.base.SimpleViewHolder
import com.kotlin.goodscenter.data.protocol.tworecycleview.SortBean

class RightAdapter : SimpleRecyclerAdapter<SortBean>() {
    private var selectedPosition = 0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder<SortBean> {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_item_right_sort, parent, false)
        return RightSortViewHolder(view, this)
    }

    /**
     * @param position 当前点击的位置
     * @param clikSortBean 点击的bean
     */
    fun selectItem(position: Int, clikSortBean: SortBean) {
        // If the list has shrunk since the last tap, the remembered index is pulled back to the
        // last row; e.g. with 3 rows an index of 5 becomes 2.
        if (selectedPosition >= items.size) {
            if (items.isNotEmpty()) {
                selectedPosition = items.size - 1
            }
        }
        val curentBigBean = items[selectedPosition]
        val clikBigBean = items[position]

        if (clikBigBean != null) {

            // Comparison is by bigSortId only, so a child sharing its parent's id counts as a tap
            // on the parent.
            if (isSameBigSort(clikBigBean, clikSortBean)) { //如果点击的是一个大分类 则大分类选中 并把他下面的小分类设置为未选中
                curentBigBean.isSelected = false //设置上一个大分类背景设置为未选中
                if (hasChildren(curentBigBean)) { //对于有子分类的说 把里面的小分类设置为未选中
                    curentBigBean.list.forEach { sortBean -> sortBean.isSelected = false }
                }
                clikBigBean.isSelected = true //设置当前大分类为选中
                if (hasChildren(clikBigBean)) { //如果有子分类的话 把里面的小分类设置为未选中
                    clikBigBean.list.forEach { sortBean -> sortBean.isSelected = false }
                }
            } else { //如果点击的是一个小分类
                curentBigBean.isSelected = false //设置上一个大分类背景设置为未选中
                if (hasChildren(curentBigBean)) { //对于有子分类的说 把里面的小分类设置为未选中
                    curentBigBean.list.forEach { sortBean -> sortBean.isSelected = false }
                }
                // When the tapped child is in the previously selected row, both variables hold the
                // same object, so its children are reset above and then re-marked here.
                clikBigBean.isSelected = false //设置当前大分类为未选中
                if (hasChildren(clikBigBean)) { //设置有子分类小分类
                    for (tempSmallSortBean in clikBigBean.list) {
                        if (tempSmallSortBean.bigSortId == clikSortBean.bigSortId) {
                            tempSmallSortBean.isSelected = true //当 点击的小分类的id 和当前循环的列表小分类的id相同 默认选中
                        } else {
                            tempSmallSortBean.isSelected = false
                        }
                    }
                }
            }

            notifyItemChanged(selectedPosition) //刷新旧的条目
            notifyItemChanged(position) //刷新新的条目
            this.selectedPosition = position
        }
    }

    private fun hasChildren(clikSortBean: SortBean): Boolean {
        return clikSortBean.list != null && clikSortBean.list.size > 0
    }

    private fun isSameBigSort(curentBigBean: SortBean, clikSortBean: SortBean): Boolean {
        return curentBigBean.bigSortId == clikSortBean.bigSortId
    }
}
