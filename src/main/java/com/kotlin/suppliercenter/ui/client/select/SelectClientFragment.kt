/*
 * Lists suppliers with status "T" and hands the tapped one back to the host activity as a "Client"
 * extra with RESULT_OK, then finishes it. The base class drives loading and listing; this subclass
 * supplies the layout, path, adapter and filter wiring, and turns editing off. When arguments
 * carry a non-zero id and a non-empty name, a bar shows that name with a cancel action. That
 * action returns Client(0L) the same way.
 */
package com.kotlin.suppliercenter.ui.client.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.BaseClientListAdapter
import com.kotlin.suppliercenter.adapter.OfficialClientListAdapter
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.base.BaseClientListFragment
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

open class SelectClientFragment : BaseClientListFragment() {
    /**
     * getLong falls back to 0 when the key is absent, and 0 is treated as no current supplier.
     */
    var clientId: Long? = 0L
    var clientName: String? = null

    private lateinit var searchFilterBar: SearchFilterSubHeaderBar
    private lateinit var filterTipsView: CommonFilterTipsView
    private lateinit var currentNameView: TextView
    private lateinit var cancelSelectView: TextView
    private lateinit var selectLayout: RelativeLayout
    private lateinit var recyclerView: SwipeRecyclerView
    private lateinit var refreshLayout: TwinklingRefreshLayout

    override fun getLayoutId(): Int {
        return R.layout.s_fragment_official_select
    }

    /**
     * Always false, so editing is off whatever the authorization elements contain.
     */
    override fun canEditClients(clientListAuthorization: AuthorizationElements?): Boolean {
        return false
    }

    override val listPath: String
            get() = "web/ucenter-srv/v0/supplier/suppliers"

    override fun requestData() {
        // Passes a newly built AuthorizationElements straight to onAuthorizationElementsResult, so
        // the right filter icon is wired with that object.
        onAuthorizationElementsResult("web/ucenter-srv/v0/auth/elements", AuthorizationElements())
    }

    override fun initData(savedInstanceState: Bundle?) {
        arguments?.let {
            clientId = it.getLong("CLIENTID", 0L)
        }
        arguments?.let {
            it.getString("CLIENTNAME")?.let { name -> clientName = name }
        }
        // Set on the shared listReq, so list requests built after this carry status "T".
        listReq.status = "T"
    }

    override fun setListeners() {
        super.setListeners()
        // The search bar's callback reloads the list, forwarding its isShow flag as the second
        // argument.
        searchFilterBar.setMethod { isShow -> refreshList(true, isShow) }
        searchFilterBar.leftIcon?.setOnClickListener {
            showFilterWindow()
        }
    }

    override fun createAdapter(): BaseClientListAdapter? {
        // clientId is read when the adapter is built, so it must already be filled from the
        // arguments by then.
        return OfficialClientListAdapter(clientId, true)
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        super.onAuthorizationElementsResult(path, result)
        // Each result replaces the listener, so the dialog always gets the most recent elements.
        searchFilterBar.rightIcon?.setOnClickListener {
            showRightFilterDialog(result)
        }
    }

    override fun onItemClick(view: View?, item: Client, type: String?) {
        returnClient(item)
    }

    /**
     * If the fragment is detached, activity is null and neither the result nor finish happens.
     */
    private fun returnClient(item: Client) {
        var intent = Intent()
        intent.putExtra("Client", item)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun showFilterTips(filter: CommonFilterTipsBean) {
        filterTipsView.data = filter
    }

    override fun injectComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.injectSelectClient(this)
    }

    override fun initViews(view: View) {
        super.initViews(view)
        searchFilterBar = view.findViewById(R.id.mSearchFilterBar)
        filterTipsView = view.findViewById(R.id.filter_tips_layout)
        currentNameView = view.findViewById(R.id.tvCurrentName)
        cancelSelectView = view.findViewById(R.id.tvCencelSelelct)
        selectLayout = view.findViewById(R.id.selectLayout)
        recyclerView = view.findViewById(R.id.mRecyclerview)
        refreshLayout = view.findViewById(R.id.refreshLayout)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // The bar needs both values. For example, id 5 with a null name leaves it gone.
        selectLayout?.setVisibleOrGone(clientId != 0L && !clientName.isNullOrEmpty())
        if (clientId != 0L && !clientName.isNullOrEmpty()) {
            currentNameView?.text = "当前供应商：${clientName ?: ""}"
            cancelSelectView.setOnClickListener {
                // Sends back a client with id 0 through the normal result path, so the caller
                // receives a no-supplier choice.
                returnClient(Client(0L))
            }
        }
    }
}
