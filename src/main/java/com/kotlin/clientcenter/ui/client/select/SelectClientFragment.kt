/*
 * Lists clients with status T for picking one, and returns the picked Client to the host activity
 * as the Client extra with RESULT_OK, then finishes the activity. BaseClientListFragment holds the
 * list machinery. This class supplies the layout, the view lookups, the request path, the adapter
 * and the listeners, and it answers false from hasAuthorization. The incoming client id and name
 * are given to the adapter and control a current-client row that has a cancel action.
 */
package com.kotlin.clientcenter.ui.client.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.BaseClientListAdapter
import com.kotlin.clientcenter.adapter.OfficialClientListAdapter
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.base.BaseClientListFragment
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * 客户选择
 */
open class SelectClientFragment :BaseClientListFragment(){
    private lateinit var searchFilterBar:SearchFilterSubHeaderBar
    private lateinit var filterTipsView:CommonFilterTipsView
    private lateinit var currentNameView:TextView
    private lateinit var cancelSelectView:TextView
    private lateinit var selectLayout:RelativeLayout
    private lateinit var recyclerView:RecyclerView
    private lateinit var refreshLayout:TwinklingRefreshLayout
    /**
     * Read by createAdapter and restoreState. An id of 0, or a null or empty name, counts as no
     * current client.
     */
    var clientId:Long?=0L
    var clientName:String?=null



    override fun initData(savedInstanceState: Bundle?) {
        arguments?.apply {
            clientId=getLong("CLIENTID",0L)
            getString("CLIENTNAME")?.apply {
                clientName=this
            }

        }
        // Limits the shared list request to clients with status T.
        clientListReq.also {
            it.status="T"
        }
    }

    override fun hasAuthorization(clientListAuthorization:AuthorizationElements?): Boolean {
        return false
    }

    override fun setListeners() {
        super.setListeners()
        // Each search submits its text through refreshList(true, text). The left icon opens the
        // sort popup.
        searchFilterBar.setMethod { refreshList(true, it) }
        searchFilterBar.leftIcon?.setOnClickListener {  onFilterIconClick(searchFilterBar)}
    }

    override fun createAdapter(): BaseClientListAdapter {
        return  OfficialClientListAdapter(clientId,true)
    }

    override fun getRequestPath(): String {
        return "web/ucenter-srv/v0/client/clients"
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // The row shows only when the id is not 0 and the name is not empty. For example, id 5
        // with no name keeps the row hidden.
        selectLayout.setVisibleOrGone(clientId!=0L&&!clientName.isNullOrEmpty())
        if(clientId!=0L&&!clientName.isNullOrEmpty()){
            currentNameView.text="当前客户：${clientName?:""}"
            cancelSelectView.setOnClickListener {
                // Cancelling returns a Client built with id 0, through the same RESULT_OK path as
                // a normal pick.
                setResultAndFinish(Client(0L))
            }
        }
    }

    override fun loadData() {
        // Hands a newly built, default AuthorizationElements to onAuthorizationElementsResult,
        // together with the elements path.
        onAuthorizationElementsResult("web/ucenter-srv/v0/auth/elements", AuthorizationElements())

    }


    override fun onClientsLoaded(clients: MutableList<Client>?) {

    }

    override fun onClientClickItem(view: View?, item: Client, type: String?) {
        setResultAndFinish(item)
    }

    override fun updateAuthrizationView(clientListAuthorization:AuthorizationElements?) {
        super.updateAuthrizationView(clientListAuthorization)
        // The right icon's handler is set after the base class updates the view, and it passes the
        // received elements on to showFilterDialog.
        searchFilterBar.rightIcon?.setOnClickListener { onAuthorizationIconClick(clientListAuthorization)}
    }

    override fun showFilterTips(filter: CommonFilterTipsBean) {
        filterTipsView.data = filter
    }

    override fun getLayoutId(): Int {
        return R.layout.c_fragment_official_select
    }

    override fun setClientComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.inject(this)
    }

    override fun initViews(view: View) {
        searchFilterBar=view.findViewById(R.id.mSearchFilterBar)
        filterTipsView=view.findViewById(R.id.filter_tips_layout)
        currentNameView=view.findViewById(R.id.tvCurrentName)
        cancelSelectView=view.findViewById(R.id.tvCencelSelelct)
        selectLayout=view.findViewById(R.id.selectLayout)
        recyclerView=view.findViewById(R.id.mRecyclerview)
        refreshLayout=view.findViewById(R.id.refreshLayout)
    }

    private fun onFilterIconClick(bar: SearchFilterSubHeaderBar){
        showSortPopup(bar)
    }

    private fun onAuthorizationIconClick(method: AuthorizationElements?){
        showFilterDialog(method)
    }

    private fun setResultAndFinish(item:Client){
        val intent=Intent().apply {
            // Putting a Client into the intent relies on Client being Parcelable or Serializable.
            // If the fragment has no activity, no result is set and nothing is finished.
            putExtra("Client",item)
        }
        activity?.setResult(Activity.RESULT_OK,intent)
        activity?.finish()
    }

}
