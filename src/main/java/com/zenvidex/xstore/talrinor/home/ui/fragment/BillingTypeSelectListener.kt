/*
 * Reacts to a billing-type pick by switching the fragment's type, title and page, then posting its
 * billingWarehouseId on the bus.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import app.state.IndexHolder
import com.kotlin.base.rx.bus.Bus

class BillingTypeSelectListener(private val fragment: BillingFragment) : (Int) -> Unit{
    override fun invoke(pos: Int) {
        // Picking the already selected position is ignored, so no reload or event fires.
        if (pos != fragment.selectedTypeIndex) {
            fragment.selectedTypeIndex = pos
            fragment.setBillingType(fragment.receiptsTypes[pos])
            fragment.tvTitle.text = fragment.billingTypeNames[pos]
            fragment.refreshPage()
            Bus.post(IndexHolder().apply { index = fragment.billingWarehouseId })
        }
    }
}
