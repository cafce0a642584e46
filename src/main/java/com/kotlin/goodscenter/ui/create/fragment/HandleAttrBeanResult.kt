package com.kotlin.goodscenter.ui.create.fragment

import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import java.io.Serializable

internal suspend fun GoodsBaseMesageFragment.handleAttrBeanResult(data: Serializable) {
    // Throws ClassCastException unless data is an AttrBeanInfo.
    val attrBeaninfo = data as AttrBeanInfo
    applyAttrBeanInfo(attrBeaninfo)
    refreshUnitViews()
    refreshPriceViews()
}
