/*
 * Base for selectable item views that share selection through an event bus. While attached to a
 * window, each instance subscribes to BaseSelectItemBean events and passes to the subclass's
 * onReceiveEvent only those whose groupId equals its own. The subscription is tied to this view
 * through addToBus and removed on detach. The isRisister flag stops repeated attaches from
 * subscribing twice. The companion object keeps one map from group id to tag id to selected flag,
 * shared by every instance and subclass, which callers read and clear apart from the bus.
 */
package com.kotlin.base.widgets.itemview

import android.content.Context
import android.util.AttributeSet
import com.kotlin.base.data.protocol.itembean.BaseSelectItemBean
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus

abstract class BaseSelectEventItemView<T : BaseSelectItemBean> @JvmOverloads constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : BaseCommonItemView<T>(mContext, attrs, defStyleAttr) {

    var isRisister = false
    var isSelect = false

    var mOnBaseItemInterceptEvent: OnItemInterceptListener<T> = object : OnItemInterceptListener<T> {
        override fun intercept(view: BaseSelectEventItemView<T>?, baseItemBean: T?): Boolean {
            return false
        }
    }

    override fun onBindItem(baseItemBean: T?) {
        isSelect = baseItemBean?.isSelect!!
    }

    /**
     * Called on each attach, so the isRisister flag is what keeps a second attach from adding a
     * second subscription. Events from other groups are ignored.
     */
    protected fun registerBus() {
        if (isRisister) return
        Bus.bus.ofType(BaseSelectItemBean::class.java)
                .subscribe {
                    if (it.groupId == groupId) {
                        onReceiveEvent(it)
                    }
                }
                .addToBus(this)
        isRisister = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerBus()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops every subscription registered under this view. The flag is then reset so the next
        // attach subscribes again.
        Bus.removeSubscriptions(this)
        isRisister = false
    }

    abstract fun onReceiveEvent(event: BaseSelectItemBean)

    companion object selectionStore {
        // 存储选中状态的 Map
        var selectionGroups: MutableMap<String, MutableMap<String, Boolean>> = mutableMapOf()

        var boundObject: Any? = null

        fun putSelection(groupId: String? = null, tagId: String? = null, isSelect: Boolean? = null) {
            // A call with any null argument changes nothing. Otherwise the group's inner map is
            // created on first use.
            if (groupId == null || tagId == null || isSelect == null) return
            selectionGroups.getOrPut(groupId) {
                mutableMapOf()
            }[tagId] = isSelect
        }

        fun getGroupTags(groupId: String): MutableMap<String, Boolean>? {
            return selectionGroups[groupId]
        }

        fun isTagSelected(groupId: String?, tagId: String?): Boolean {
            if (groupId == null) return false
            // False for a null group, an unknown group or a tag never stored.
            return getGroupTags(groupId)?.get(tagId) ?: false
        }

        /**
         * 获取指定组内所有选中的标签ID
         */
        fun getSelectedTags(groupId: String): List<String> {
            val groupTags = getGroupTags(groupId)
            // With {"a": true, "b": false} this returns ["a"].
            return groupTags?.filterValues { it }?.keys?.toList() ?: emptyList()
        }

        /**
         * 获取指定组内选中标签的数量
         */
        fun countSelectedTags(groupId: String?): Int {
            if(groupId==null)return 0
            // With {"a": true, "b": false} this returns 1. A null or unknown group gives 0.
            return getGroupTags(groupId)?.count { it.value } ?: 0
        }

        fun clearAll() {
            boundObject = null
            selectionGroups.clear()
        }

        fun clearGroup(groupId: String?) {
            if(groupId==null)return
            // Empties the group's tags but keeps the group key itself in the map.
            getGroupTags(groupId)?.clear()
        }
    }

    interface OnItemInterceptListener<T: BaseSelectItemBean> {
        fun intercept(view: BaseSelectEventItemView<T>?, baseItemBean: T?):Boolean
    }


}
