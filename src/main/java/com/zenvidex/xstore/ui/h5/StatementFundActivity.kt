/*
 * Reads clientUserId and type from the launching intent, each defaulting to -1, then places a
 * StatementFundFragment built from them into layoutContent.
 */
package com.zenvidex.xstore.ui.h5

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ui.activity.BaseActivity
import com.zenvidex.xstore.R

@Route(path = "/main/home/statement_fund")
class StatementFundActivity : BaseActivity() {
    var clientUserId = -1L
    var type = -1

    override fun getLayoutResId(): Int {
        return R.layout.activity_statement_fund
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        clientUserId = intent.getLongExtra("clientUserId", -1)
        type = intent.getIntExtra("type", -1)

    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // initPreData must already have run, or the fragment receives the -1 defaults;
        // commitAllowingStateLoss commits even after the state has been saved.
        val fund = StatementFundFragment.newInstance(clientUserId, type)
        supportFragmentManager.beginTransaction()
            .replace(R.id.layoutContent, fund).commitAllowingStateLoss()
    }

}
