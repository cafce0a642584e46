/*
 * Shows the client marketing list on top of OfficialFragment and adds per-client actions:
 * promoting goods, calling the client and adding a follow-up record. When a page of clients loads,
 * their ids go to an external ClientInteractionRequester. Whoever fulfils that request calls back
 * onInteractionsLoaded, and matching results are merged into the adapter's infoMap before a full
 * redraw. Returning from the goods or follow-up screens calls refreshList(true, ...) with the
 * current search text.
 */
package com.kotlin.marketing.ui.client

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.utils.makeCall
import com.kotlin.base.widgets.ClearEditText
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.clientcenter.adapter.BaseClientListAdapter
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListReq
import com.kotlin.clientcenter.ui.client.home.OfficialFragment
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.marketing.R
import com.kotlin.marketing.adapter.ClientPromotionListAdapter
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListReq
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListResp
import com.kotlin.marketing.ui.client.detail.home.ClientPromotionDetailHomeActivity
import com.kotlin.marketing.ui.client.tracker.TracketLogSubmitActivity
import com.kotlin.marketing.ui.goods.GoodsPromotionListActivity
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import app.constants.RequestKeys
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * desc   :客户营销列表
 */
class ClientPromotionListFragment : OfficialFragment(), ClientInteractionListener {
    /**
     * These views are bound in initViews, and reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mHeaderBar: HeaderBar
    private lateinit var search_sch: ClearEditText
    private lateinit var filter_tips_layout: CommonFilterTipsView
    private lateinit var refreshLayout: TwinklingRefreshLayout

    /**
     * Holds the most recently shown action dialog so its item listener can dismiss it. Each
     * showOperateDialog call replaces it.
     */
    var operateDialog: GoodsOperateDialogFragment? = null

    /**
     * The ids here are matched by the when in showOperateDialog: 1 promotes goods, 2 calls and 3
     * adds a follow-up record.
     */
    var operateItems = listOf(
        GoodsOperateBean(1, "商品推广", R.drawable.marketing_contact_icon_sptg, true),
        GoodsOperateBean(2, "打电话联系", R.drawable.m_marketing_contact_icon_ddhlx, true),
        GoodsOperateBean(3, "添加跟进记录", R.drawable.marketing_contact_icon_tjgjjl, true)
    )

    override fun getLayoutId(): Int = R.layout.m_fragment_client_promotion

    override fun createAdapter(): BaseClientListAdapter? {
        // Action 1 opens the action dialog for that client and action 2 opens the detail screen
        // with its clientId. Any other action, including null, is ignored.
        return ClientPromotionListAdapter { data: Client?, action: Int? ->
            when (action) {
                1 ->
                    showOperateDialog(data)

                2 ->
                    startActivity<ClientPromotionDetailHomeActivity>(RequestKeys.clientId to data?.clientId)
            }
        }
    }

    override fun buildRequest(): ClientListReq {
        val req = super.buildRequest()
        // Overrides the page size from the base request with 49 per load.
        req.limit = 49
        return req
    }

    // no-op by default
    var savePhoneLog: (clientId: Long?, mobile: String?) -> Unit = { _, _ ->
    }

    override fun isLoadMoreEnabled() = true

    private fun showOperateDialog(clientInfo: Client?) {
        if (clientInfo == null) return
        operateDialog = GoodsOperateDialogFragment.newInstance(OperateDataList(operateItems))
            .withListener(object : GoodsOperateDialogFragment.OperateItemListener {
                override fun onItemClick(item: GoodsOperateBean, position: Int) {
                    when (item.id) {
                        1 -> {//商品推广
                            startActivityForResult<GoodsPromotionListActivity>(
                                goodsRequestCode
                            )
                        }
                        2 -> {//打电话联系
                            showCallDialog(clientInfo)
                        }
                        3 -> {//添加跟进记录
                            startActivityForResult<TracketLogSubmitActivity>(
                                trackLogRequestCode,
                                RequestKeys.clientId to clientInfo?.clientId
                            )
                        }
                    }
                    // Runs after every item click, so the dialog also closes when the id matched
                    // no branch.
                    operateDialog?.dismiss()
                }
            })
        operateDialog?.show(requireActivity().supportFragmentManager, "GoodsOperateDialogFragment")
    }

    private fun showCallDialog(clientInfo: Client?) {
        // Skips the confirmation when the client has no mobile number, since there is nothing to
        // dial.
        if ((clientInfo?.mobile).isNullOrEmpty()) return
        RedTipDialog.create(activity,
            "${clientInfo?.name ?: ""}\n${clientInfo?.mobile}",
            null,
            object :
                RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    // Spaces are stripped before dialing, so "138 0000 1111" becomes
                    // "13800001111". The unstripped client is still passed along for logging.
                    checkCallPermission(
                        (clientInfo?.mobile ?: "").replace(" ".toRegex(), ""), clientInfo
                    )
                    dailog.dismiss()
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            },
            true)
            .show()
    }

    private fun checkCallPermission(mobile: String, clientInfo: Client?) {
        requestContacts { isGranted ->
            if (isGranted) {
                // The call is logged through savePhoneLog only when makeCall returns true. A null
                // context yields null, which fails the == true test.
                if (context?.makeCall(mobile) == true) {
                    savePhoneLog(clientInfo?.clientId, clientInfo?.mobile)
                }
            } else {
                showFragmentToast("没有权限")
            }
        }
    }

    override fun updateAuthrizationView(clientListAuthorization: AuthorizationElements?) {
        super.updateAuthrizationView(clientListAuthorization)
        // This listener is reassigned on every authorization update, so the filter dialog always
        // gets the latest elements.
        mHeaderBar.getRightSecondImageView()?.setOnClickListener {
            showFilterDialog(clientListAuthorization)
        }
    }

    override fun setListeners() {
        super.setListeners()
        search_sch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // The refresh is posted rather than run inline and clears focus first, and
                // returning true consumes the action. Other actions return false to keep their
                // default handling.
                EditorInfo.IME_ACTION_SEARCH -> {
                    postDelayed(method = {
                        search_sch.clearFocus()
                        refreshList(true, search_sch.text.toString())
                    })
                    true
                }
                else -> false
            }
        }

        mHeaderBar.getRightImageView()?.setOnClickListener(this::showSortPopup)

    }

    override fun initViews(view: View) {
        super.initViews(view)
        mHeaderBar = view.findViewById(R.id.mHeaderBar)
        search_sch = view.findViewById(R.id.search_sch)
        filter_tips_layout = view.findViewById(R.id.filter_tips_layout)
        refreshLayout = view.findViewById(R.id.refreshLayout)
    }

    companion object {
        /**
         * Both codes only trigger a list refresh in onActivityResult. They are mutable vars, so
         * changing them also changes which results are recognised.
         */
        var trackLogRequestCode = 100
        var goodsRequestCode = 300
    }

    override fun onClientsLoaded(clients: MutableList<Client>?) {
        if (clients == null || clients.isEmpty()) return
        // Every loaded client must carry a non-null clientId, or the !! throws a
        // NullPointerException here.
        interactionRequester?.requestInteractions(ClientInteractionsListReq(clients.map { it.clientId!! }))
    }

    /**
     * This is set by the host. While it is null, loaded clients trigger no interaction request.
     */
    var interactionRequester: ClientInteractionRequester? = null

    override fun onInteractionsLoaded(path: String, result: ClientInteractionsListResp) {
        // Only results for this transactions path are applied, and callbacks for other paths are
        // ignored.
        if (path == "web/promotion-srv/v0/client/transactions") {
            if (!result.clients.isNullOrEmpty()) {
                // merge the loaded interactions into the adapter and refresh the list
                (recyclerView.adapter as ClientPromotionListAdapter).infoMap?.putAll(result.clients!!)
                // The whole list is redrawn because merged entries can belong to any row. If
                // infoMap is null, nothing is merged but the redraw still happens.
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes refresh with the current search text whatever the resultCode, so a
        // cancelled screen also reloads the list.
        if (requestCode == trackLogRequestCode) {
            refreshList(true, search_sch.text.toString())
        } else if (requestCode == goodsRequestCode) {
            refreshList(true, search_sch.text.toString())
        }
    }

}
