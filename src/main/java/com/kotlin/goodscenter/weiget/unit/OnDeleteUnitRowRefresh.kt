package com.kotlin.goodscenter.weiget.unit

import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout.UnitBean

/**
 * Refreshes the unit tabs with the given list.
 */
suspend  fun UnitEditTabLayout.onDeleteUnitRowRefresh(list: ArrayList<UnitBean>) = resStartUpdateUnitTabView(list)
