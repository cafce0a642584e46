package com.kotlin.marketing

import com.kotlin.marketing.ui.client.detail.transaction.ClientTransactionsDetailActivity
import com.kotlin.marketing.ui.client.detail.transaction.ClientTransactionsDetailFragment
import com.kotlin.marketing.ui.client.detail.transaction.ClientSelectYearBottomPopuWindow
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar
import com.kotlin.marketing.adapter.ClientTransctionListAdapter
import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.kotlin.base.permissions.Permission
import com.kotlin.base.widgets.RedTipDialog
import org.robolectric.shadows.ShadowDialog
import android.graphics.Bitmap
import android.widget.EditText
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.marketing.ui.client.tracker.TracketImageUploadService
import com.kotlin.marketing.ui.client.tracker.TracketLogSubmitActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import org.robolectric.Robolectric
import android.graphics.BitmapFactory
import android.graphics.Rect
import com.kotlin.marketing.adapter.CompanyPromotionListAdapter
import com.kotlin.marketing.data.protocol.company.CompanyClientBean
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.kotlin.marketing.ui.company.CompanyPromotionActivity
import android.os.Environment
import android.os.Looper
import android.view.ViewGroup
import android.view.MotionEvent
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment
import com.kotlin.marketing.adapter.GoodsPromotionListAdapter
import com.kotlin.marketing.ui.goods.GoodsPromotionListActivity
import com.kotlin.marketing.ui.goods.GoodsPromotionListFragment
import com.kotlin.marketing.ui.goods.GoodsPromotionSelectedActivity
import com.kotlin.marketing.ui.goods.poster.GoodsPosterSelectActivity
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import android.graphics.Color
import com.kotlin.business.data.share.MiniShareData
import com.zenvidex.xstore.wxapi.WXManager
import org.robolectric.annotation.GraphicsMode
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import javax.imageio.ImageIO
import sharing.WxShareManager
import sharing.WxShareService
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import app.elritor.ClientServiceImpl
import app.constants.RequestKeys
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
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.StandInRule
import testing.Wait
import testing.onScreen
import server.StubServer
import testing.tap
import testing.slideIn
import testing.withText
import testing.savedPicture
import com.kotlin.marketing.ui.client.detail.home.ClientDynamicLogFragment
import com.kotlin.marketing.ui.goods.ShareGoodsStaffsDialogFrament
import com.kotlin.marketing.ui.goods.ShareGoodsClientsDialogFrament
import com.kotlin.elritor.data.respository.ClientRepository as ElritorClientRepository

/**
 * Marketing from the marketing home (MarketingHomeFragment through MarketingPresenter and
 * MarketingComponent) against the stand-in server: client engagement (figures, the client list,
 * a client's contact log), promoting goods with a poster and inviting clients by the store's QR code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
    instrumentedPackages = ["com.alibaba.android.arouter.core"])
class MarketingScreensTest {

    @get:Rule val standIn = StandInRule()

    @Before
    fun login() {
        // what the loading screen does after login: the account and its company are cached
        AccountManager.fetchAccountInfo().await()
    }

    /** The row at [position] of [list], shown on the screen (the list first, then scrolled to the row as a finger does). */
    private fun rowOf(list: RecyclerView, position: Int): View {
        onScreen(list)
        var row: View? = null
        Wait.until("row $position of the list") {
            list.scrollToPosition(position)
            row = list.findViewHolderForAdapterPosition(position)?.itemView
            row != null
        }
        return onScreen(row!!)
    }

    /** A finger's pull down the screen from where [from] shows, released 200dp lower (past the refresh header's height), as its window routes it. */
    private fun pullDown(from: View) {
        onScreen(from)
        val at = IntArray(2).also { from.getLocationInWindow(it) }
        val x = at[0] + from.width / 2f
        val y = at[1] + from.height / 2f
        val step = 20 * from.resources.displayMetrics.density
        from.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) from.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 10L * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0))
        from.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x, y + step * 10, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Whether most of [part]'s pixels in [picture] (a capture of [whole]) are white, as the window shows what has no background. */
    private fun mostlyWhite(picture: Bitmap, part: View, whole: View): Boolean {
        val at = IntArray(2).also { part.getLocationInWindow(it) }
        val origin = IntArray(2).also { whole.getLocationInWindow(it) }
        val pixels = (0 until part.width * part.height).map { picture.getPixel(at[0] - origin[0] + it % part.width, at[1] - origin[1] + it / part.width) }
        return pixels.count { Color.red(it) > 240 && Color.green(it) > 240 && Color.blue(it) > 240 } * 2 > pixels.size
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun clientEngagementFromTheMarketingHome() {
        val clients = ClientServiceImpl().apply { repository = ElritorClientRepository() }
        val id = clients.createClient(Client(companyName = "东街超市", name = "王五", mobile = "13900000001", status = "T"))
            .await().clientId!!
        clients.createClient(Client(companyName = "西街超市", name = "赵六", mobile = "13900000002", status = "T")).await()
        ClientService().apply { repository = ClientRepository() }.savePhoneLog(PhoneLogSaveReq(id, "13900000001")).await()
        // the counter's order for 王五: one goods, 6 of it
        val rice = StandInSession.post("web/goods-srv/v1/Goods/Create", """{"goodsName":"大米","units":[{"unitName":"袋","conversionNumber":1}]}""").asJsonObject
        StandInSession.post("web/order-srv/v1/Cart/SwitchClient", """{"businessId":$id}""")
        StandInSession.post("web/order-srv/v3/Cart/SaveGoods", """{"goodsId":${rice["goodsId"].asLong},"price":"5",
            "numbers":[{"number":6,"skuId":${rice.getAsJsonArray("skus")[0].asJsonObject["skuId"].asLong}}],"orderType":"sales"}""")
        StandInSession.post("web/order-srv/v1/Order/Submit", "{}")

        val activity = standIn.open(FragmentActivity::class.java)
        val home = MarketingHomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        val view = home.requireView()
        // 互动次数: the one call logged (of the store's two clients), with one client
        Wait.until("the figures") { view.findViewById<TextView>(R.id.tvAllClientCount).text.toString() == "2" }
        assertEquals(listOf("1", "1"), listOf(R.id.tvInteractionCount, R.id.tvInteractionClient).map { view.findViewById<TextView>(it).text.toString() })

        // 店铺推广 lists the clients the server answers
        standIn.tapOn(view.findViewById(R.id.companyPromotion))
        val company = standIn.open(CompanyPromotionActivity::class.java, shadowOf(activity).nextStartedActivity)
        var all: SwipeRecyclerView? = null
        var shown: List<CompanyClientBean>? = null
        Wait.until("the store's clients") {
            all = company.allFragment?.view?.findViewById(R.id.mRecyclerview)
            shown = (all?.originAdapter as? CompanyPromotionListAdapter)?.data; shown?.size == 2
        }
        assertEquals(setOf("王五", "赵六"), shown!!.map { it.name }.toSet())
        rowOf(all!!, 1)
        // 去邀请 shares the store's card to WeChat (not on this machine: the test keeps what goes to it); its cover,
        // captured off the screen, is a card (5:4) covered to its edges, and no band of it shows over the list
        var shared: MiniShareData? = null
        WxShareManager.setManager(object : WxShareService by WXManager {
            override fun shareMiniDataToSession(miniShareData: MiniShareData) { shared = miniShareData }
        })
        standIn.tapOn(rowOf(all!!, 0).findViewById(R.id.invent_order))
        Wait.until("the shared card") { shared != null }
        val cover = shared!!.corverImgBitmap!!
        assertFalse("no band of the card over the list", company.allFragment!!.requireView().findViewById<View>(R.id.shareLayout).isShown)
        assertEquals("a card of 5:4", cover.width * 4, cover.height * 5)
        assertTrue("a cover with no see-through (black once sent) part", (0 until cover.width * cover.height).all { Color.alpha(cover.getPixel(it % cover.width, it / cover.width)) == 255 })

        // the user taps the engagement figures, which open the clients' promotion list
        standIn.tapOn(view.findViewById(R.id.tvInteractionCount))
        val list = standIn.open(ClientPromotionListActivity::class.java, shadowOf(activity).nextStartedActivity)
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerview)
        Wait.until("the clients") { rv.adapter?.itemCount == 2 }

        // three days on (the server's clock), the clients have been with the store for three days
        StubServer.get().advanceClockDays(3)
        // a client's row opens its promotion detail, whose contact log holds the call
        val row = (rv.adapter as ClientPromotionListAdapter).data.indexOfFirst { it.name == "王五" }
        tap(rowOf(rv, row))
        val detail = standIn.open(ClientPromotionDetailHomeActivity::class.java, shadowOf(list).nextStartedActivity)
        Wait.until("the contact log") {
            detail.supportFragmentManager.fragments.filterIsInstance<ClientContactLogFragment>().singleOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.mRecyclerview)?.adapter?.itemCount == 1
        }
        onScreen(detail.supportFragmentManager.fragments.filterIsInstance<ClientContactLogFragment>().single().requireView().findViewById(R.id.mRecyclerview))
        assertEquals("王五", detail.findViewById<TextView>(R.id.tv_client).text.toString())
        // the days since the client was made
        val days = detail.findViewById<TextView>(R.id.tvcop)
        Wait.until("the days with the client") { days.text.toString() == "已合作3天" }
        onScreen(days)

        // 添加跟进记录 with a picture from the gallery: its upload service uploads it and saves the log, which the contact log then shows
        tap(detail.findViewById<View>(R.id.openOrder))
        var operate: GoodsOperateDialogFragment? = null
        Wait.until("the operations") { operate = detail.supportFragmentManager.findFragmentByTag("GoodsOperateDialogFragment") as GoodsOperateDialogFragment?; operate?.view != null }
        val items = operate!!.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        tap(rowOf(items, operate!!.dataList.indexOfFirst { it.title == "添加跟进记录" }))
        Wait.until("the operations closed") { detail.supportFragmentManager.findFragmentByTag("GoodsOperateDialogFragment") == null }
        val logIntent = shadowOf(detail).nextStartedActivityForResult.intent
        val log = standIn.open(TracketLogSubmitActivity::class.java, logIntent)
        val photo = File(log.cacheDir, "visit.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(log.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the gallery refuses taps within 0.8 s of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val pictures = log.findViewById<RecyclerView>(R.id.mRecyclerView)
        tap(rowOf(pictures, 0).findViewById<View>(R.id.fiv))
        shadowOf(log).receiveResult(shadowOf(log).nextStartedActivity, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia.generateLocalMedia(photo.absolutePath, "image/png"))))
        (onScreen(log.findViewById<EditText>(R.id.edit)) as EditText).setText("送货上门, 店面照片")
        tap(log.findViewById<HeaderBar>(R.id.mHeaderBar).rightTextView)
        var upload: Intent? = null
        Wait.until("the upload service") { upload = shadowOf(log.application).nextStartedService; upload != null }
        Robolectric.buildIntentService(TracketImageUploadService::class.java, upload).create().startCommand(0, 1)
        Wait.until("the saved log") { log.isFinishing }
        shadowOf(detail).receiveResult(logIntent, shadowOf(log).resultCode, null)
        Wait.until("the follow-up in the contact log") {
            detail.supportFragmentManager.fragments.filterIsInstance<ClientContactLogFragment>().single()
                .requireView().findViewById<RecyclerView>(R.id.mRecyclerview).adapter?.itemCount == 2
        }
        val follow = StandInSession.get("web/promotion-srv/v0/client/interactionLogs?clientId=$id&mode=CONTACT").asJsonObject["logs"]
            .asJsonArray[0].asJsonObject["detail"].asJsonObject["follow"].asJsonObject
        assertEquals("送货上门, 店面照片", follow["remark"].asString)
        assertEquals(1, follow["images"].asJsonArray.size())
        // the picture is saved at the address the store's files are served from
        assertTrue(java.net.URL(follow["images"].asJsonArray[0].asString).readBytes().isNotEmpty())
        // no tag picked (the store has none for follow-ups): its row names no tag
        val contactRows = detail.supportFragmentManager.fragments.filterIsInstance<ClientContactLogFragment>().single().requireView().findViewById<RecyclerView>(R.id.mRecyclerview)
        assertEquals("", rowOf(contactRows, 0).findViewById<TextView>(R.id.tvOne).text.toString())
        // a pull on the marketing home reloads its figures: 互动次数 now the call and the follow-up
        pullDown(view.findViewById(R.id.tvInteractionCount))
        Wait.until("互动次数 2 after the pull") { view.findViewById<TextView>(R.id.tvInteractionCount).text.toString() == "2" }

        // 客户动态: the order's row reads its goods (one kind) and their number (6)
        val dynamic = detail.supportFragmentManager.fragments.filterIsInstance<ClientDynamicLogFragment>().single()
        slideIn(detail, withText(detail.findViewById(R.id.magic_indicator), "客户动态")!!, dynamic)
        val orderRows = dynamic.requireView().findViewById<RecyclerView>(R.id.mRecyclerview)
        Wait.until("the order on the client's dynamics") { orderRows.adapter?.itemCount == 1 }
        assertEquals(" 商品：1 数量：6", rowOf(orderRows, 0).findViewById<TextView>(R.id.tvTwo).text.toString())

        // 交易: the client's year month by month, each row labelled by its month, this month's (its one sale) with a full bar
        StandInSession.order(id, "30", "30")
        tap(detail.findViewById<View>(R.id.relayoutOrder))
        val trans = standIn.open(ClientTransactionsDetailActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent)
        val transDays = trans.findViewById<TextView>(R.id.tvcop)
        Wait.until("the days with the client on its transactions") { transDays.text.toString() == "已合作3天" }
        onScreen(transDays)
        var months: RecyclerView? = null
        Wait.until("the months") { months = trans.findViewById(R.id.recyclerView); (months?.adapter as? ClientTransctionListAdapter)?.data?.size == 12 }
        assertEquals("03月", rowOf(months!!, 2).findViewById<TextView>(R.id.tv_month).text.toString())
        onScreen(rowOf(months!!, (months!!.adapter as ClientTransctionListAdapter).data.indexOfFirst { it.precent == 1.0 }).findViewById(R.id.viewPrecentBg))

        // the year chooser: last year's months
        tap(trans.findViewById<View>(R.id.layoutYear))
        val transFragment = trans.supportFragmentManager.fragments.filterIsInstance<ClientTransactionsDetailFragment>().single()
        var years: ClientSelectYearBottomPopuWindow? = null
        Wait.until("the years") { years = ReflectionHelpers.getField(transFragment, "yearPopup"); years?.isShowing == true }
        val yearRows = years!!.recyclerView!!
        tap(rowOf(yearRows, 1))
        val lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1
        assertEquals("${lastYear}年", trans.findViewById<TextView>(R.id.tvYear).text.toString())
        Wait.until("last year's months") { (months?.adapter as? ClientTransctionListAdapter)?.data?.size == 12 && years?.isShowing == false }
    }

    /** A client's contact log of 21 calls shows its first page of 20, and the 21st once scrolled to its end. */
    @Test
    fun aContactLogLongerThanAPageLoadsTheRest() {
        val id = ClientServiceImpl().apply { repository = ElritorClientRepository() }
            .createClient(Client(companyName = "东街超市", name = "王五", mobile = "13900000001", status = "T")).await().clientId!!
        repeat(21) { ClientService().apply { repository = ClientRepository() }.savePhoneLog(PhoneLogSaveReq(id, "13900000001")).await() }
        val detail = standIn.open(ClientPromotionDetailHomeActivity::class.java, Intent().putExtra(RequestKeys.clientId, id))
        var rows: RecyclerView? = null
        Wait.until("the contact log's first page") {
            rows = detail.supportFragmentManager.fragments.filterIsInstance<ClientContactLogFragment>().singleOrNull()?.view?.findViewById(R.id.mRecyclerview)
            rows?.adapter?.itemCount == 20
        }
        onScreen(rows!!)
        Wait.until("the 21st call, scrolled to the end") { rows!!.scrollBy(0, rows!!.height); rows!!.adapter?.itemCount == 21 }
    }

    /** On a client's transactions, 商品推广 picked from the 下单 sheet opens the promotion goods and closes the sheet. */
    @Test
    fun aPickOnTheTransactionsSheetClosesIt() {
        val id = ClientServiceImpl().apply { repository = ElritorClientRepository() }
            .createClient(Client(companyName = "东街超市", name = "王五", mobile = "13900000001", status = "T")).await().clientId!!
        val trans = standIn.open(ClientTransactionsDetailActivity::class.java, Intent().putExtra(RequestKeys.clientId, id))
        Wait.until("the client") { trans.findViewById<TextView>(R.id.tv_client).text.toString() == "王五" }
        tap(trans.findViewById<View>(R.id.openOrder))
        var operate: GoodsOperateDialogFragment? = null
        Wait.until("the operations") { operate = trans.supportFragmentManager.findFragmentByTag("GoodsOperateDialogFragment") as GoodsOperateDialogFragment?; operate?.view != null }
        tap(rowOf(operate!!.requireView().findViewById(R.id.recyclerview), operate!!.dataList.indexOfFirst { it.title == "商品推广" }))
        assertEquals(GoodsPromotionListActivity::class.java.name, shadowOf(trans).nextStartedActivity.component?.className)
        Wait.until("the operations closed") { trans.supportFragmentManager.findFragmentByTag("GoodsOperateDialogFragment") == null }
    }

    /** On a client's transactions, 打电话联系 confirmed with the phone permission granted dials the client. */
    @Test
    fun aCallFromTheTransactionsSheetDialsTheClient() {
        val id = ClientServiceImpl().apply { repository = ElritorClientRepository() }
            .createClient(Client(companyName = "东街超市", name = "王五", mobile = "13900000001", status = "T")).await().clientId!!
        val trans = standIn.open(ClientTransactionsDetailActivity::class.java, Intent().putExtra(RequestKeys.clientId, id))
        shadowOf(trans.application).grantPermissions(*Permission.PHONE)
        ComponentName("dialer", "Dialer").let { shadowOf(trans.packageManager).addActivityIfNotPresent(it)
            shadowOf(trans.packageManager).addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") }) }
        Wait.until("the client") { trans.findViewById<TextView>(R.id.tv_client).text.toString() == "王五" }
        tap(trans.findViewById<View>(R.id.openOrder))
        var operate: GoodsOperateDialogFragment? = null
        Wait.until("the operations") { operate = trans.supportFragmentManager.findFragmentByTag("GoodsOperateDialogFragment") as GoodsOperateDialogFragment?; operate?.view != null }
        tap(rowOf(operate!!.requireView().findViewById(R.id.recyclerview), operate!!.dataList.indexOfFirst { it.title == "打电话联系" }))
        Wait.until("the call dialog") { (ShadowDialog.getLatestDialog() as? RedTipDialog)?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById<View>(com.kotlin.base.R.id.confirm))
        var dial: Intent? = null
        Wait.until("the dialer") { dial = generateSequence { shadowOf(trans).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_DIAL }; dial != null }
        assertEquals("tel:13900000001", dial!!.dataString)
    }


    /** The promotion goods list (with share counts), picking goods, the selected goods, a poster of them saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun promoteGoodsWithAPoster() {
        // what the loading screen keeps and preloads for the goods screens
        standIn.preload()
        val client = StandInSession.post("web/ucenter-srv/v0/client/create", """{"companyName":"张记超市","name":"张三","status":"T"}""").asJsonObject["clientId"].asLong
        val companyId = StandInSession.get("web/ucenter-srv/v0/account/info").asJsonObject["companyId"].asLong
        var viewedAt = ""
        for (name in listOf("可乐", "橙汁")) {
            val goodsId = StandInSession.post("web/goods-srv/v1/Goods/Create", """{"goodsName":"$name","units":[{"unitName":"瓶","conversionNumber":1}]}""")
                .asJsonObject["goodsId"].asLong
            // 可乐 shared once from the store's counter
            if (name == "可乐") StandInSession.get("web/share-srv/v0/goods/qrcode?goodsId=$goodsId")
            // the client 张三 opened 可乐's shared page twice
            if (name == "可乐") repeat(2) { viewedAt = StubServer.get().recordGoodsView(companyId, client, goodsId) }
        }

        val activity = standIn.open(FragmentActivity::class.java)
        val home = MarketingHomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        val shares = home.requireView().findViewById<TextView>(R.id.tvShareCount)
        Wait.until("the share figures") { shares.text.isNotEmpty() }
        // 分享商品数: the one goods shared (of the two on sale)
        assertEquals("1", home.requireView().findViewById<TextView>(R.id.tvShareGoodCount).text.toString())
        standIn.tapOn(shares)
        val list = standIn.open(GoodsPromotionListActivity::class.java, shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        val goods = list.supportFragmentManager.fragments.filterIsInstance<GoodsPromotionListFragment>().single()
        Wait.until("the goods with their share counts") {
            goods.adapter?.data?.size == 2 && (goods.adapter as GoodsPromotionListAdapter).goods?.size == 2
        }

        // a tap on a row's picture picks it; the share bar opens the picked goods
        val rv = goods.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // 橙汁's share count opens its own share figures: no staff shared it (可乐's share is not its)
        standIn.tapOn(rowOf(rv, goods.adapter!!.data.indexOfFirst { it.goodsName == "橙汁" }).findViewById(R.id.shareCount))
        var staffs: ShareGoodsStaffsDialogFrament? = null
        Wait.until("橙汁's share figures") {
            staffs = goods.childFragmentManager.findFragmentByTag("ShareGoodsStaffsDialogFrament") as ShareGoodsStaffsDialogFrament?
            staffs?.view?.findViewById<TextView>(R.id.tvShareStaff)?.text?.isNotEmpty() == true
        }
        assertEquals("分享员工：0 ，分享次数：0", staffs!!.requireView().findViewById<TextView>(R.id.tvShareStaff).text.toString())
        tap(staffs!!.requireView().findViewById(R.id.iamgeClose))
        Wait.until("the share figures closed") { goods.childFragmentManager.findFragmentByTag("ShareGoodsStaffsDialogFrament") == null }
        // a row's view count (its goods' views: 0 for 橙汁, 2 for 可乐) opens the clients who viewed the goods: none for 橙汁;
        // for 可乐 张三, twice, last at his second view
        for ((name, figures) in listOf("橙汁" to "浏览客户：0 ，浏览次数：0", "可乐" to "浏览客户：1 ，浏览次数：2")) {
            val goodsRow = { rowOf(rv, goods.adapter!!.data.indexOfFirst { it.goodsName == name }) }
            val views = figures.substringAfterLast("：")
            Wait.until("$name's row's view count $views") { goodsRow().findViewById<TextView>(R.id.tvBlowCount).text.toString() == views }
            standIn.tapOn(goodsRow().findViewById(R.id.shareBlowCount))
            var viewers: ShareGoodsClientsDialogFrament? = null
            Wait.until("$name's viewers") {
                viewers = goods.childFragmentManager.findFragmentByTag("ShareGoodsClientsDialogFrament") as ShareGoodsClientsDialogFrament?
                viewers?.view?.findViewById<TextView>(R.id.mTvshareClient)?.text?.isNotEmpty() == true
            }
            assertEquals(figures, (onScreen(viewers!!.requireView().findViewById(R.id.mTvshareClient)) as TextView).text.toString())
            if (name == "可乐") {
                val row = rowOf(viewers!!.requireView().findViewById(R.id.mRecyclerview), 0)
                assertEquals(listOf("张三", "浏览 2 次", "最近浏览 ${viewedAt.substring(0, 16)}"),
                    listOf(R.id.clientName, R.id.tvShareMount, R.id.tvShareTime).map { row.findViewById<TextView>(it).text.toString() })
            }
            tap(viewers!!.requireView().findViewById(R.id.iamgeClose))
            Wait.until("the viewers closed") { goods.childFragmentManager.findFragmentByTag("ShareGoodsClientsDialogFrament") == null }
        }
        // 橙汁 shared from the counter too: a pull on the marketing home shows 分享商品数 2
        StandInSession.get("web/share-srv/v0/goods/qrcode?goodsId=${goods.adapter!!.data.first { it.goodsName == "橙汁" }.goodsId}")
        pullDown(home.requireView().findViewById(R.id.tvShareGoodCount))
        Wait.until("分享商品数 2 after the pull") { home.requireView().findViewById<TextView>(R.id.tvShareGoodCount).text.toString() == "2" }
        tap(rowOf(rv, goods.adapter!!.data.indexOfFirst { it.goodsName == "可乐" }).findViewById<View>(R.id.image))
        assertEquals("1", goods.requireView().findViewById<TextView>(R.id.tvSelectGoodsMount).text.toString())
        // the 商品数 row under the header, its caption before its number
        val at = { v: View -> IntArray(2).also { onScreen(v).getLocationInWindow(it) } }
        val header = goods.requireView().findViewById<View>(R.id.mHeaderBar)
        val caption = at(goods.requireView().findViewById(R.id.custom_count_txt))
        assertTrue(caption[1] >= at(header)[1] + header.height && caption[0] < at(goods.requireView().findViewById(R.id.custom_count))[0])
        // the whole share bar shows
        val bar = goods.requireView().findViewById<View>(R.id.bottomShareLayout)
        assertEquals(bar.height, Rect().also { onScreen(bar).getGlobalVisibleRect(it) }.height())
        tap(goods.requireView().findViewById<View>(R.id.shareLayout))
        val selected = standIn.open(GoodsPromotionSelectedActivity::class.java, shadowOf(list).nextStartedActivity)
        assertEquals("已选商品（1）", selected.findViewById<TextView>(R.id.tvTitle).text.toString())

        // the QR code poster of the picked goods, saved to the pictures
        tap(selected.findViewById<View>(R.id.tvShareQRCodePoster))
        var next: android.content.Intent? = null
        Wait.until("the poster screen") { next = shadowOf(selected).peekNextStartedActivity(); next != null }
        val poster = standIn.open(GoodsPosterSelectActivity::class.java, next)
        shadowOf(Looper.getMainLooper()).idle()
        val rows = onScreen(poster.findViewById<ViewGroup>(R.id.mGoodsPosterListView)) as ViewGroup
        assertEquals(1, rows.childCount)
        // the row shows what it is handed (the name, no price it was not given)
        val row = rows.getChildAt(0) as ViewGroup
        assertEquals(listOf("可乐"), (0 until row.childCount).mapNotNull { (row.getChildAt(it) as? TextView)?.text?.toString() })

        shadowOf(poster.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(poster.findViewById<HeaderBar>(R.id.mHeaderBar).rightTextView)
        var share: GoodsShareBottomDialogFragment? = null
        Wait.until("the share choices") { share = poster.supportFragmentManager.fragments.filterIsInstance<GoodsShareBottomDialogFragment>().firstOrNull(); share?.view != null }
        val choices = share!!.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        tap(rowOf(choices, share!!.dataList.indexOfFirst { it.title == "保存到相册" }))
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val saved = pictures.listFiles { f -> f.name.endsWith(".jpg") }.orEmpty()
        assertEquals(1, saved.size)
        // saved as the screen shows it, on the window's white: the goods name's part (no background of its own) is not black
        assertTrue(mostlyWhite(saved[0].inputStream().use(BitmapFactory::decodeStream), row.getChildAt(1), poster.findViewById(R.id.mContainerPost)))
        // the poster's code, shown round, reads from the saved poster as the picked goods' page
        val picture = ImageIO.read(saved[0])
        val pixels = picture.getRGB(0, 0, picture.width, picture.height, null, 0, picture.width)
        val read = runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(picture.width, picture.height, pixels))),
            mapOf(DecodeHintType.TRY_HARDER to true)).text }.getOrNull()
        assertTrue("$read", read.orEmpty().matches(Regex(Regex.escape(StubServer.get().baseUrl() + "share/goods/") + "\\d+")))
    }

    @Test
    fun inviteClientsByTheStoreQrCode() {
        val activity = standIn.open(FragmentActivity::class.java)
        val home = MarketingHomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        tap(home.requireView().findViewById<View>(R.id.tvClientInvent))
        val invite = standIn.open(ClientInviteActivity::class.java, shadowOf(activity).nextStartedActivity)
        val qr = invite.findViewById<ImageView>(R.id.imageQr)
        Wait.until("the store's QR code") { (qr.drawable as? BitmapDrawable)?.bitmap != null }
        assertEquals(CompanyInfoCache.loadCompanyInfo().companyName, invite.findViewById<TextView>(R.id.tv_company_name).text.toString())

        // 保存图片 saves the card as shown: the name, the store and the QR code
        shadowOf(invite.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(invite.findViewById<View>(R.id.savePic))
        val picture = BitmapFactory.decodeFile(savedPicture().path)
        assertTrue(picture.height > qr.drawable.intrinsicHeight)
        // on the window's white: the store's name (no background of its own) is not black
        assertTrue(mostlyWhite(picture, invite.findViewById(R.id.tv_company_name), invite.findViewById(R.id.shareLayout)))
    }
}
