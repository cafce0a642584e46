/*
 * Checks a unit from the goods unit dialog against the layout's other units, hands it to the
 * caller's callback, then closes the dialog and posts a GoodsUnitEvent.
 */
package com.kotlin.goodscenter.weiget.unit

import com.kotlin.base.data.bus.GoodsUnitEvent
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout.UnitBean

suspend fun UnitEditTabLayout.onConfirmUnit(goodsUnit: GoodsUnit?, dailog: GoodsUnitDialog, index: Int? ,item: UnitBean?,
                                            onConfirmMethod: suspend (item: UnitBean?) -> Unit) {
     var indexBean: UnitBean? = null

        var indexNumberBean: UnitBean? = null
        //validate
        getTabGoodsUnitBeanList()?.forEachIndexed { parentIndex, unit ->
            if (index == null || index != parentIndex) {

                if (unit.valueString == goodsUnit?.unitName) {
                    //已存在相同的单位
                    indexBean = unit
                }
                if (unit.goodsUnit?.conversionNumber == goodsUnit?.conversionNumber) {
                    //已存在相同的换算关系
                    indexNumberBean = unit
                }
            }
        }
        // Conversion clashes are reported before name clashes, and either return keeps the dialog
        // open and posts no event.
        if (indexNumberBean?.valueString?.isNotEmpty() == true) {
            context?.showContextToast("已经存在相同的换算关系了")
            return
        }
        if (indexBean?.valueString?.isNotEmpty() == true) {
            context?.showContextToast("已经存在相同的单位了")
            return
        }
        if (goodsUnit != null && goodsUnit.unitName != null) {
            // 换算数量为空时不确认
            goodsUnit.conversionNumber?.toDouble()?.let {
                item?.goodsUnit = goodsUnit
                onConfirmMethod(item)
            }
        }

    // Also reached when the name or conversion number is null, closing the dialog without calling
    // the callback.
    dailog.dismiss()
    Bus.post(GoodsUnitEvent())
}
