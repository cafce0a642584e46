package com.kotlin.goodscenter.ui.create.fragment

import androidx.core.view.isVisible
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment

internal class UnitLogSelectListener(
    private val fragment: GoodsBaseMesageFragment,
    private val deliveryList: GoodsUnitGroupInfo?
) : BaseBottomSelectDialogFragment.ItemSelectListener {
    override fun onSelect(id: String?, value: String?) {
        // Runs even for a null id; a non-numeric id makes toLong throw.
        fragment.setDraftId(id?.toLong())
        if (id != null) {
            // The id doubles as a list index; a non-numeric or out-of-range id throws.
            deliveryList?.list?.get(id.toInt())?.units?.let { units ->
                units.firstOrNull()?.default = true
                // The first unit is marked default before the tabs are rebuilt from these units.
                fragment.mTabPriceTabLayout.refreshTabs(
                    ArrayList(fragment.priceTypes),
                    fragment.getIsLoad(),
                    securityKeyboard = fragment.securityKeyboard,
                    infoVisible = fragment::setInfoVisible,
                    units = fragment.findPriceUnits(units)
                )
            }
        }
        if (fragment.mUnitInputItemView.isVisible) {
            fragment.mUnitInputItemView.updateBottomLineVisibility()
        }
    }
}
