/*
 * Lists visitor clients waiting for review, on top of the shared client list fragment. requestData
 * asks the presenter for the VisitListPage authorization elements, and listPath gives the endpoint
 * that the base class loads the list from. The adapter's edit flag comes from the page's check
 * element. Tapping a row opens the audit screen. On return, a CLIENT-tab event is posted on the
 * bus, the same event ClientFragment listens to for reloading its list.
 */
package com.kotlin.suppliercenter.ui.client.home

import android.content.Intent
import android.view.View
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.rx.bus.Bus
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.BaseClientListAdapter
import com.kotlin.suppliercenter.adapter.VisitorClientListAdapter
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.base.BaseClientListFragment
import com.kotlin.suppliercenter.ui.client.edit.ClientAduitActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class VisitorFragment : BaseClientListFragment() {
    override fun injectComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.injectVisitorFragment(this)
    }

    override fun requestData() {
        mPresenter?.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.VisitListPage.pageName, false)
    }
    override fun createAdapter(): BaseClientListAdapter? {
        // The adapter starts empty, and its edit flag is computed from the permissions held when
        // it is created.
        return VisitorClientListAdapter(canEditClients(authorizationElements), ArrayList())
    }

    override fun getLayoutId(): Int = R.layout.s_fragment_visitor
    override val listPath: String get() = "web/ucenter-srv/v0/client/guests"

    override fun onItemClick(view: View?, item: Client, type: String?) {
        val paramsArray = arrayOf<Pair<String, String>>(
            "clientId" to item.userId.toString(), "title" to "审核供应商"
        )
        startActivityForResult<ClientAduitActivity>(ClientFragment.auditRequestCode, *paramsArray)
    }


    /**
     * Left empty, so filter tips are not shown on this list.
     */
    override fun showFilterTips(filter: CommonFilterTipsBean) {
    }

    override fun canEditClients(clientListAuthorization: AuthorizationElements?): Boolean {
        // Reads the fragment's own authorizationElements and tests the VisitListPage check
        // element; the passed-in argument is not used.
        return hasAuthorization(authorizationElements, AuthorizationPages.VisitListPage.Elements.check)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any return from the audit screen posts the event, whatever its resultCode.
            ClientFragment.auditRequestCode -> {
                Bus.post(
                    HomeBottomTabClickEvent(
                        HomeTabType.CLIENT.type, isReLoad = false
                    )
                )
            }
        }
    }
}
