/*
 * A fragment that supplies only its layout; initViews leaves the inflated view unchanged.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.view.View
import com.kotlin.base.ui.fragment.BaseFragment
import com.kotlin.settingcenter.R

class SaleTableChooseFieldFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_sale_table_choose_field

    override fun initViews(view: View) {

    }

}
