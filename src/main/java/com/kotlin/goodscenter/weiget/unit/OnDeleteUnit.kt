/*
 * Runs the caller's delete callback for a unit, then closes the dialog and posts a GoodsUnitEvent.
 */
package com.kotlin.goodscenter.weiget.unit

import com.kotlin.base.data.bus.GoodsUnitEvent
import com.kotlin.base.rx.bus.Bus
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout.UnitBean

suspend fun UnitEditTabLayout.onDeleteUnit( item: UnitBean?,onDeleteMethod: suspend (item: UnitBean?) -> Unit,dailog: GoodsUnitDialog){
    // The callback suspends, so the dialog stays open until it returns.
    onDeleteMethod(item)
    dailog.dismiss()
    Bus.post(GoodsUnitEvent())
}
