/*
 * A fragment that only inflates fragment_sale_downloaded_table_set; initViews binds no views.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.view.View
import com.kotlin.base.ui.fragment.BaseFragment
import com.kotlin.settingcenter.R

class SaleDownloadedTableSetFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_sale_downloaded_table_set
    }

    override fun initViews(view: View) {

    }
}
