package com.kotlin.marketing

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import app.elritor.ClientServiceImpl
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseApplication
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.marketing.data.protocol.client.PhoneLogSaveReq
import com.kotlin.marketing.data.respository.ClientRepository
import com.kotlin.business.utils.AccountManager
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.marketing.adapter.ClientPromotionListAdapter
import com.kotlin.marketing.ui.client.ClientInviteActivity
import com.kotlin.marketing.ui.client.ClientPromotionListActivity
import com.kotlin.marketing.ui.client.detail.home.ClientContactLogFragment
import com.kotlin.marketing.ui.client.detail.home.ClientPromotionDetailHomeActivity
import com.kotlin.marketing.ui.home.MarketingHomeFragment
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import marketingimpl.ClientService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer
import testing.Wait
import com.kotlin.elritor.data.respository.ClientRepository as ElritorClientRepository

/**
 * The marketing jobs from the marketing home (MarketingHomeFragment through MarketingPresenter and
 * MarketingComponent) against the stand-in server: J43 client engagement (figures, the client list,
 * a client's contact log) and J45 inviting clients by the store's QR code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
    instrumentedPackages = ["com.alibaba.android.arouter.core"])
class MarketingScreensTest {

    @Before
    fun login() {
        StandInSession.start()
        // what the loading screen does after login: the account and its company are cached
        AccountManager.fetchAccountInfo().await()
        ARouter.openDebug()
        ARouter.init(BaseApplication.instance)
    }

    @After
    fun stop() {
        ARouter.getInstance().destroy()
        StubServer.stop()
    }

    @Test
    fun clientEngagementFromTheMarketingHome() {
        val clients = ClientServiceImpl().apply { repository = ElritorClientRepository() }
        val id = clients.createClient(Client(companyName = "东街超市", name = "王五", mobile = "13900000001", status = "T"))
            .await().clientId!!
        clients.createClient(Client(companyName = "西街超市", name = "赵六", mobile = "13900000002", status = "T")).await()
        ClientService().apply { repository = ClientRepository() }.savePhoneLog(PhoneLogSaveReq(id, "13900000001")).await()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val home = MarketingHomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        val view = home.requireView()
        Wait.until("the figures") { view.findViewById<TextView>(R.id.tvInteractionCount).text.toString() == "2" }
        assertEquals("1", view.findViewById<TextView>(R.id.tvInteractionClient).text.toString())

        view.findViewById<View>(R.id.clientPromotion).performClick()
        val list = Robolectric.buildActivity(ClientPromotionListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerview)
        Wait.until("the clients") { rv.adapter?.itemCount == 2 }

        // a client's row opens its promotion detail, whose contact log holds the call
        val row = (rv.adapter as ClientPromotionListAdapter).data.indexOfFirst { it.name == "王五" }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(ClientPromotionDetailHomeActivity::class.java, shadowOf(list).nextStartedActivity)
            .setup().get()
        Wait.until("the contact log") {
            detail.supportFragmentManager.fragments.filterIsInstance<ClientContactLogFragment>().singleOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.mRecyclerview)?.adapter?.itemCount == 1
        }
        assertEquals("王五", detail.findViewById<TextView>(R.id.tv_client).text.toString())
    }

    @Test
    fun inviteClientsByTheStoreQrCode() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val home = MarketingHomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        home.requireView().findViewById<View>(R.id.tvClientInvent).performClick()
        val invite = Robolectric.buildActivity(ClientInviteActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val qr = invite.findViewById<ImageView>(R.id.imageQr)
        Wait.until("the store's QR code") { (qr.drawable as? BitmapDrawable)?.bitmap != null }
        assertEquals(CompanyInfoCache.loadCompanyInfo().companyName, invite.findViewById<TextView>(R.id.tv_company_name).text.toString())
    }
}
