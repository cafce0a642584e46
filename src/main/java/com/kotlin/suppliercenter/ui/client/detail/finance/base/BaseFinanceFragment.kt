/*
 * Base class for the client finance list fragments. It builds the client Dagger component, hands
 * it to the subclass for injection, and then registers itself with the FinanceListPresenter as
 * that presenter's view. Each FinanceListView list callback has an empty default here, so a
 * subclass overrides only the one its presenter call produces. Subclasses load data through
 * fetchList with a CommonFinanceListReq, and quickTimeTagText turns that request's quick time tag
 * into a display label.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance.base

import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.business.data.finance.BalanceListInfo
import com.kotlin.business.data.finance.DebitListInfo
import com.kotlin.business.data.finance.ReceiptListInfo
import com.kotlin.business.data.finance.TransListInfo
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.injection.component.client.DaggerClientComponent
import com.kotlin.suppliercenter.ui.client.detail.finance.presenter.FinanceListPresenter
import app.finance.view.FinanceListView
import supplier.module.ClientServiceModule

abstract class BaseFinanceFragment : BaseMvpFragment<FinanceListPresenter>(),FinanceListView {
    /**
     * Volatile makes a newly assigned request object visible to reads on other threads, but it
     * gives no such guarantee for the object's own fields.
     */
    @Volatile
    var commonFinanceListReq: CommonFinanceListReq = CommonFinanceListReq()

    override fun injectComponent() {
        injectComponent(
            DaggerClientComponent.builder()
                .activityComponent(mActivityComponent)
                .clientServiceModule(ClientServiceModule())
                .build()

        )
        // This runs after the subclass's injectComponent(ClientComponent?), so mPresenter must
        // already be set by that hook.
        mPresenter.setView(this)
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onDebitListLoaded(path: String, result: DebitListInfo) {
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onBalanceListLoaded(path: String, result: BalanceListInfo) {
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onReceiptListLoaded(path: String, result: ReceiptListInfo) {
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onTransListLoaded(path: String, result: TransListInfo) {
    }

    abstract fun injectComponent(mClientComponent: ClientComponent?)

    /**
     * 获取列表数据
     */
    abstract fun fetchList(commonFinanceListReq: CommonFinanceListReq)


    override fun onOrderListLoaded(path: String, result: OrderListInfo) {
    }

    /**
     * The match is exact and case-sensitive: "month" gives "本月", while "day" or a null tag gives
     * null.
     */
    protected fun quickTimeTagText(commonFinanceListReq: CommonFinanceListReq) :String?{
        return when(commonFinanceListReq.quickTimeTagId){
            "today" -> "今日"
            "yestaday" -> "昨日"
            "week" -> "本周"
            "month" -> "本月"
            "quarter" -> "本季"
            "year" -> "本年"
            else ->null
        }
    }
}
