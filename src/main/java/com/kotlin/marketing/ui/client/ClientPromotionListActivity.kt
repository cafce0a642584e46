/*
 * Hosts ClientPromotionListFragment and relays between it and the presenter. The fragment asks for
 * data through requestInteractions, and the presenter's answer comes back in
 * onClientInteractionsList, which passes it to the fragment held in callback. Phone logs take a
 * separate route: the fragment calls the submitPhoneLogCallback lambda, which sends the data to
 * presenter.savePhoneLog.
 */
package com.kotlin.marketing.ui.client

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListReq
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListResp
import com.kotlin.marketing.data.protocol.client.PhoneLogSaveReq
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.ui.base.BasePromotionMvpActivity

class ClientPromotionListActivity : BasePromotionMvpActivity(), ClientInteractionRequester {
    /**
     * Holds the fragment once initPreViews runs; results that arrive while it is null are dropped.
     */
    var callback: ClientInteractionListener? = null
    /**
     * Wraps the id and content in a PhoneLogSaveReq. The safe call skips the request when
     * presenter is null.
     */
    var submitPhoneLogCallback: ((Long?, String?) -> Unit) = { id, content ->

        presenter?.savePhoneLog("web/promotion-srv/v0/client/savePhoneLog", PhoneLogSaveReq(id, content))

    }


    /**
     * The fixed tag lets the fragment be found later. commitAllowingStateLoss avoids an exception
     * if the activity's state is already saved, but the change may then be lost on restore.
     */
    private fun showClientFragment(targetFragment: ClientPromotionListFragment) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.mClientContent,
                targetFragment,
                "ClientPromotionListFragment"
            )
            .setTransition(4099)
            .commitAllowingStateLoss()
    }


    /**
     * Both links are set before the fragment is shown, so it can request data and save logs as
     * soon as it is attached.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        val clientPromotionListFragment =
            ClientPromotionListFragment().apply {
                savePhoneLog = submitPhoneLogCallback
            }
        this.callback = clientPromotionListFragment
        clientPromotionListFragment.interactionRequester = this
        showClientFragment(clientPromotionListFragment)

    }

    /**
     * The fragment container is returned as the title bar view.
     */
    override fun getTitleBar(): View? {

        return clientContentView
    }

    private val clientContentView: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.mClientContent)
    }

    override fun requestInteractions(clientInteractionsListReq: ClientInteractionsListReq) {
        presenter.listClientInteractions(
            "web/promotion-srv/v0/client/transactions",
            clientInteractionsListReq
        )
    }


    override fun onClientInteractionsList(path: String, result: ClientInteractionsListResp) {
        callback?.onInteractionsLoaded(path, result)
    }

    override fun bindComponent(mComponent: MarketingComponent?) {
        mComponent?.injectClientPromotionListActivity(this)
    }

    override fun getLayoutResId(): Int {

        return R.layout.activity_client_promotion_list
    }
}
