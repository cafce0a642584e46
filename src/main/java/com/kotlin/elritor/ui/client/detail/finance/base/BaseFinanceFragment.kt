/*
 * Base for the finance list fragments: it wires the client injection component and attaches itself
 * as the FinancePresenter's view. It also implements every FinanceListView result callback as a
 * no-op, so each subclass overrides only the results it requests. The current query lives in
 * commonFinanceListReq, and subclasses reload through refreshData.
 */
package com.kotlin.elritor.ui.client.detail.finance.base

import app.provider.ClientServiceProvider
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.business.data.finance.BalanceListInfo
import com.kotlin.business.data.finance.DebitListInfo
import com.kotlin.business.data.finance.ReceiptListInfo
import com.kotlin.business.data.finance.TransListInfo
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.injection.component.client.DaggerClientComponent
import com.kotlin.elritor.ui.client.detail.finance.presenter.FinancePresenter
import view.finance.FinanceListView

/**
 * 资金模块的fragment
 */
abstract class BaseFinanceFragment:BaseMvpFragment<FinancePresenter>(),FinanceListView{

    @Volatile
    var commonFinanceListReq: CommonFinanceListReq =CommonFinanceListReq()
    
    override fun injectComponent() {
        /**
         * client的api
         */
        this.setClientComponent(DaggerClientComponent.builder()
                        .activityComponent(mActivityComponent)
                        .clientServiceProvider(ClientServiceProvider())
                        .build())
        // Runs after setClientComponent, so the subclass has already received the component when
        // the presenter gets this fragment as its view.
        mPresenter.setView(this)
    }

    abstract fun setClientComponent(mClientComponent: ClientComponent?)

    abstract fun refreshData(commonFinanceListReq: CommonFinanceListReq)

    override fun onBalanceListResult(path: String, result: BalanceListInfo) {

    }

    override fun onDebitListResult(path: String, result: DebitListInfo) {
    }

    override fun onReceiptListResult(path: String, result: ReceiptListInfo) {
    }

    override fun onTransListResult(path: String, result: TransListInfo) {
    }

    override fun onOrderListResult(path: String, result: OrderListInfo) {
    }

    /**
     * Maps quickTimeTagId to its label, e.g. "week" gives 本周. Keys must match exactly as spelled,
     * including "yestaday", and a null or unknown id returns null.
     */
    protected fun getQuickTimeTagText(commonFinanceListReq: CommonFinanceListReq):String?{
        var quickTimeT:String?=null
        return when (commonFinanceListReq.quickTimeTagId){
            "today"->"今日"
            "yestaday"->"昨日"
            "week"->"本周"
            "month"->"本月"
            "year"->"本年"
            "quarter"->"本季"
            else -> quickTimeT
        }
    }
}
