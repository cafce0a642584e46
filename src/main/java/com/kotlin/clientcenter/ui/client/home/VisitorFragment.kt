/*
 * Shows the visitor list tab: guest clients are requested from the guests path through the base
 * list fragment, and loadData requests the visit-list page's authorization elements. Tapping an
 * item opens the audit screen. Returning from it posts a CLIENT bottom-tab event, which
 * ClientFragment acts on only when the event's module_type is the sales key. A sales-only reload
 * listener is added to AuthorizationRepository in onPause and removed in onDestroy.
 */
package com.kotlin.clientcenter.ui.client.home

import android.content.Intent
import android.view.View
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.BaseClientListAdapter
import com.kotlin.clientcenter.adapter.VisitorClientListAdapter
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.base.BaseClientListFragment
import com.kotlin.clientcenter.ui.client.edit.ClientAduitActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class VisitorFragment : BaseClientListFragment() {
    /**
     * Reloads and returns true only when the current order type is sales; otherwise it returns
     * false without loading.
     */
    val salesListener: AuthorizationRepository.AuthListener =  (object : AuthorizationRepository.AuthListener() {
        override fun isAuthorized(): Boolean {
            return if (BaseConstant.orderType == OrderType.sales.key) {
                loadData()
                true
            } else
                false
        }
    })

    override fun getLayoutId(): Int {
        return R.layout.c_fragment_visitor;
    }

    /**
     * Tests the visit list page's check element against the fragment's authorizationElements.
     */
    override fun hasAuthorization(clientListAuthorization: AuthorizationElements?): Boolean {
        return hasAuthorization(
            authorizationElements,
            AuthorizationPages.VisitListPage.Elements.check
        )
    }

    /**
     * Left empty, so this tab shows no filter tips.
     */
    override fun showFilterTips(filter: CommonFilterTipsBean) {

    }

    override fun onPause() {
        super.onPause()
        AuthorizationRepository.addListener(salesListener)
    }
    /**
     * The authorization flag is fixed when the adapter is built, and the list starts empty.
     */
    override fun createAdapter(): BaseClientListAdapter? {
        return VisitorClientListAdapter(
            hasAuthorization(authorizationElements),
            mutableListOf<Client>()
        )
    }

    override fun getRequestPath(): String {
        return "web/ucenter-srv/v0/client/guests"
    }

    override fun loadData() {
        // Skips the presenter call when the fragment is not attached, for example when the sales
        // listener fires after detachment.
        if (isAdded) {
            mPresenter?.loadAuthorizationElements(
                "web/ucenter-srv/v0/auth/elements",
                AuthorizationPages.VisitListPage.pageName,
                false
            )
        }
    }

    override fun onClientsLoaded(clients: MutableList<Client>?) {

    }

    override fun onClientClickItem(view: View?, item: Client, type: String?) {
        // Passes the client id as a string along with the audit screen title.
        startActivityForResult<ClientAduitActivity>(ClientFragment.auditRequestCode, "clientId" to item.clientId.toString(), "title" to "审核客户")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ClientFragment.auditRequestCode) {
            // Uses isReLoad false, so ClientFragment calls loadData on both lists instead of
            // refreshList.
            Bus.post(HomeBottomTabClickEvent(HomeTabType.CLIENT.type, isReLoad = false))
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        AuthorizationRepository.removeListener(salesListener)
    }

/**
 * Overrides the base initViews with an empty body and does not call super.
 */
override fun initViews(view: View) {
    }

    override fun setClientComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.inject(this)
    }
}
