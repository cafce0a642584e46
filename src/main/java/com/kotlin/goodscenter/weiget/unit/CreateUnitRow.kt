package com.kotlin.goodscenter.weiget.unit

import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout.UnitBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Rebuilds the unit rows on the IO dispatcher, then updates the tab view on the main dispatcher.
 */
suspend fun UnitEditTabLayout.createUnitRow(bean: UnitBean){
    // The rows must be rebuilt before the view update below can use the list.
    val list = withContext(SupervisorJob() + Dispatchers.IO){
        addUnitColumn(bean)
    }
    // The tab view is only touched on the main dispatcher.
    withContext(SupervisorJob() + Dispatchers.Main){
        resStartUpdateUnitTabView(list,bean)
    }
}
