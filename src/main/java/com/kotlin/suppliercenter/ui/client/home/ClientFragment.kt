/*
 * Hosts the supplier list home tab: a header bar plus an OfficialFragment placed in a child
 * container. initViews binds the header and container, and setListeners wires the left icon to
 * post a HomeMenuEvent on the bus. Because isLazyLoad is true, lazyLoad attaches the child list
 * and subscribes to bottom-tab clicks. The child reports list permissions back through
 * AuthorizationListener, which redraws the add icon. The list is refreshed on purchase-module
 * CLIENT or All tab clicks and on return from the add screen, and the bus subscriptions are
 * removed in onDestroy.
 */
package com.kotlin.suppliercenter.ui.client.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentTransaction
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.base.BaseClientFragment
import com.kotlin.suppliercenter.ui.client.edit.ClientManualAddActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class ClientFragment : BaseClientFragment(),
    BaseClientFragment.AuthorizationListener {
    /**
     * Created once on first use, with this fragment set as its listener before it is attached, so
     * permission updates reach the header.
     */
    private val officialFragment: OfficialFragment by lazy {
        val fragment = OfficialFragment()
        fragment.authorizationListener = this
        fragment
    }
    private lateinit var headerBar: SelectLayoutMarketHeaderBar
    private lateinit var supperContainer: FrameLayout

    override fun getLayoutId(): Int = R.layout.s_fragment_client

    fun onVisible() {
    }

    override fun isLazyLoad(): Boolean = true

    override fun setListeners() {
        setupLeftIcon()
    }

    override fun initViews(view: View) {
        headerBar = view.findViewById<SelectLayoutMarketHeaderBar>(R.id.mTabHeaderBar)
        supperContainer = view.findViewById<FrameLayout>(R.id.mContainerSupper)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        addSupperFragment()
        resisterBus()
    }

    /**
     * Only the drawable changes with permission. The click listener is set in both cases and
     * rechecks the permission itself.
     */
    private fun updateRightIcon(mClientListAuthorization: AuthorizationElements?) {
        val addable: Boolean = hasAuthorization(mClientListAuthorization, AuthorizationPages.ClientListPage.Elements.addClient)
        if (addable) {
            headerBar.rightIcon?.setDrawableResources(R.drawable.navbar_icon_add_default)
        } else {
            headerBar.rightIcon?.setDrawableResources(R.drawable.icon_add_white_disabled)
        }
        headerBar.rightIcon.setOnClickListener {
            onAddClientClick(
                mClientListAuthorization, it
            )
        }
    }

    /**
     * Repeats the permission check, so tapping the disabled icon does nothing. addRequestCode
     * routes the result back to onActivityResult.
     */
    private fun onAddClientClick(mClientListAuthorization: AuthorizationElements?, it: View?) {
        val addable: Boolean = hasAuthorization(mClientListAuthorization, AuthorizationPages.ClientListPage.Elements.addClient)
        if (addable) {
            val paramsArray = arrayOf<Pair<String, *>>(
                "title" to "新增供应商"
            )
            this.startActivityForResult<ClientManualAddActivity>(addRequestCode, *paramsArray)
        }
    }

    private fun setupLeftIcon() {
        headerBar.leftIcon.setOnClickListener { onLeftIconClick(it) }
    }

    private fun onLeftIconClick(v: View?) {
        Bus.post(HomeMenuEvent())
    }

    override fun injectComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.injectClientFragment(this)
    }

    /**
     * Guards resisterBus so repeated calls subscribe only once and each tab event is handled a
     * single time.
     */
    @Volatile
    var busRegistered: Boolean = false

    private fun resisterBus() {
        if (busRegistered) return
        busRegistered = true
        val disposable =
            Bus.observe<HomeBottomTabClickEvent>().subscribe { event ->
                onBusEvent(event)
            }
        // The disposable is filed under this fragment, the same key that onDestroy passes to
        // Bus.removeSubscriptions.
        disposable.addToBus(this)
    }

    private fun addSupperFragment() {
        // replace keeps a single list in the container. commitAllowingStateLoss lets the commit go
        // through even after the state has been saved, instead of throwing.
        childFragmentManager.beginTransaction()
            .replace(R.id.mContainerSupper, officialFragment, "SupperListFragment")
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commitAllowingStateLoss()
    }


    private fun onBusEvent(event: HomeBottomTabClickEvent) {
        // Events whose module_type is not the purchase key are ignored.
        if (event.module_type!=OrderType.purchase.key){
            return
        }
        // A null position, or any tab other than CLIENT and All, matches no branch and does
        // nothing.
        when (event.position?.toInt()) {
            HomeTabType.CLIENT.type, HomeTabType.All.type -> {
                // The refresh runs through postDelayed, and false is passed to refreshList.
                postDelayed { officialFragment.refreshList(false) }
            }
        }
    }

    override fun onUpdateClientListAuthorization(it: AuthorizationElements?) {
        updateRightIcon(it)
    }


    companion object {
        /**
         * Request codes shared with other screens; VisitorFragment uses auditRequestCode.
         */
        var addRequestCode: Int=100
        var auditRequestCode: Int=200
        var clientRequestCode: Int=300


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any return from the add screen refreshes the list,
        // including a cancel.
        when (requestCode) {
            addRequestCode -> {
                officialFragment?.apply { refreshList(false) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }
}
