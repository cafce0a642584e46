/*
 * Awaits the unit list held in a Ref and, only when it is non-null, builds the layout's views and
 * signals load completion.
 */
package com.kotlin.goodscenter.weiget.unit

import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout.UnitBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred

/**
 * 等待单位数据加载完成后，添加单位栏和单位列表
 */
private suspend fun UnitEditTabLayout.showAddTabLayoutView(resultDeferred: Ref.ObjectRef<Deferred<ArrayList<UnitBean>?>>) {
    val buildingBlocks = resultDeferred.element.await()
    // A null result adds no views and never invokes the completion listener.
    buildingBlocks?.let {
        addAddUnitBar()
        addView(createUnitRecyclerView(buildingBlocks), matchWrapLayoutParams())
        refreshTabLayout()
        mOnLoadCompleteListener.invoke()
    }
}
