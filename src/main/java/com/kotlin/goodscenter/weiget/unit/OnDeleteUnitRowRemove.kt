package com.kotlin.goodscenter.weiget.unit

/**
 * Removes the unit column at the given position and returns the remaining units.
 */
suspend fun UnitEditTabLayout.onDeleteUnitRowRemove(position: Int) = removeUnitColumn(position)
