package com.kotlin.goodscenter.ui.create.fragment

import androidx.core.view.isVisible

internal suspend fun GoodsBaseMesageFragment.loadSkusOnRegister() {
    if (mUnitInputItemView.isVisible) {
        mUnitInputItemView.updateBottomLineVisibility()
    }
    // Selected SKUs load only when multi-spec is on and SKU input is ready.
    if (!isMultiSpecEnabled() || !isSkuInputReady()) return
    loadSelectSkus(goodsAddBean?.goodsAttrBean?.selectSkuList)
}
