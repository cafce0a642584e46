/*
 * Awaits the Ref-held unit list, then adds the bar and recycler view and fires the completion
 * listener.
 */
package com.kotlin.goodscenter.weiget.unit

import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout.UnitBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred

/**
 * 等待单位数据加载完成后，添加单位栏和单位列表
 */
private suspend fun UnitEditTabLayout.showEditTabLayoutView(
    resultDeferred: Ref.ObjectRef<Deferred<ArrayList<UnitBean>?>>
) {
    val buildingBlocks = resultDeferred.element.await()
    // A null result leaves the layout unchanged and the listener uncalled.
    buildingBlocks?.let {
        addAddUnitBar()
        addView(createUnitRecyclerView(buildingBlocks), matchWrapLayoutParams())
        refreshTabLayout()
        mOnLoadCompleteListener.invoke()
    }
}
