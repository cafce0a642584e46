/*
 * Runs the user-center screens end to end under Robolectric, with StandInRule opening each
 * activity and StubServer answering its requests. A test taps views on the first screen, then
 * follows each screen it starts through next and openNext, which take intents from the shadow
 * application's queue of started activities. Results are handed back with receiveResult, since
 * Robolectric does not route one activity's result to another. Assertions check what the screens
 * show and the server's state, read back with StandInSession. Tests share the StubServer
 * singleton, AccountInfoCache, BaseConstant and the app prefs, and login fills the cache before
 * each test.
 */
package com.kotlin.usercenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.itemview.CommonEditItemView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.AccountManager
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.salescenter.home.SalesHomeFragment
import com.kotlin.settingcenter.ui.SettingHomeActivity
import com.kotlin.settingcenter.ui.setting.system.CangkuSettingActivity
import com.kotlin.usercenter.adapter.StockAuthorChooseAdapter
import com.kotlin.usercenter.ui.staff.activity.StockAuthorChooseActivity
import com.kotlin.usercenter.data.protocol.company.CommonCompayReq
import com.kotlin.usercenter.ui.account.activity.BindPhoneAndEmailActivity
import com.kotlin.usercenter.ui.account.activity.UserAccountInfoActivity
import com.kotlin.usercenter.ui.account.invite.InviteRegisiterActivity
import com.kotlin.usercenter.ui.account.invite.InviteRegisterMainActivity
import com.kotlin.usercenter.ui.company.CompanyDetailActivity
import com.kotlin.usercenter.ui.company.CompanyImageUploadService
import com.kotlin.usercenter.ui.company.CompanyListSwitchFragment
import com.kotlin.usercenter.ui.company.CompanySystemUsetInfoActivity
import com.kotlin.usercenter.ui.logininfo.login.LoginActivity
import com.kotlin.usercenter.ui.logininfo.regsister.RegisterInfoActivity
import com.kotlin.usercenter.ui.logininfo.verify.PhoneAndEmailResisterActivity
import com.kotlin.usercenter.ui.staff.activity.RolePermissionSelectActivity
import com.kotlin.usercenter.ui.staff.activity.RoleSelectActivity
import com.kotlin.usercenter.ui.staff.activity.StaffUserInfoEditActivity
import com.kotlin.usercenter.ui.staff.activity.StaffUserInfoListActivity
import com.kotlin.usercenter.ui.verified.VerifiedOcrActivity
import com.kotlin.usercenter.ui.verified.VerifiedSubmitActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import testing.StandInRule
import testing.addWarehouse
import testing.onScreen
import testing.tap
import testing.Wait
import testing.onScreen
import testing.tap
import java.io.File

/**
 * Registering, switching store, my account, invites, the store profile, staff and
 * verification, each from where the app opens it, through its presenter and Dagger component, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class UserCenterJobsTest {

    /**
     * A bare activity with the app theme that hosts the fragments under test. The theme is set
     * before super.onCreate so that AppCompat finds its theme when it builds the window.
     */
    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * Read on each access, so it always returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @get:Rule val standIn = StandInRule()

    @Before
    fun login() {
        // what the loading screen leaves in the account cache
        AccountInfoCache.saveAccountInfo(AccountManager.fetchAccountInfo().await())
    }

    /** The next screen the app starts (directly or through ARouter). */
    private fun next(what: String): Intent {
        // Written inside the polling lambda and returned once it holds an intent. Each poll
        // removes an intent from the queue, so each call takes exactly one started screen, and it
        // must follow the tap that starts it.
        var intent: Intent? = null
        Wait.until(what) { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun <A : Activity> openNext(what: String, cls: Class<A>): Pair<A, Intent> {
        val intent = next(what)
        // A started screen of another class fails here with both names, before anything is opened.
        assertEquals(cls.name, intent.component!!.className)
        // The intent is returned as well, because receiveResult needs it to pass a result back to
        // the caller.
        return standIn.open(cls, intent) to intent
    }

    private fun item(a: Activity, id: Int) = a.findViewById<CommonTextItemView>(id)

    /** Clicks row [index] of a list once it is bound. */
    private fun clickRow(list: RecyclerView, index: Int, id: Int) {
        // Scrolling the list onto the screen lets it lay out and bind; the holder is null until
        // its row is bound.
        onScreen(list)
        Wait.until("row $index") { list.findViewHolderForAdapterPosition(index) != null }
        // Taps the child with the given id inside the row, not the row view itself.
        tap(list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(id))
    }

    /** The login screen's register path: phone, captcha and SMS code, then the store; the new store is on trial. */
    @Test
    fun registerAccountAndStore() {
        // the login screen opens with no session (first run, or after logging out)
        com.kotlin.usercenter.utils.UserLoginHelper.clearLoginInfo()
        // Opened after clearing the login info, so it starts with no session.
        val login = standIn.open(LoginActivity::class.java)
        tap(login.findViewById<View>(R.id.checkBtn))
        tap(login.findViewById<View>(R.id.quick_register))
        // the carrier's one-tap check can't be had: it answers that it failed, and the login screen moves on
        val carrierIntent = next("the carrier check")
        // The carrier screen is opened by its class name from the intent, so that it sets its own
        // result. That code and intent are then handed to the login screen, which goes on to the
        // register screen.
        val carrier = standIn.open(Class.forName(carrierIntent.component!!.className).asSubclass(Activity::class.java), carrierIntent)
        shadowOf(login).receiveResult(carrierIntent, shadowOf(carrier).resultCode, shadowOf(carrier).resultIntent)
        val (verify, _) = openNext("the register screen", PhoneAndEmailResisterActivity::class.java)

        val phone = "13900000009"
        val captcha = verify.findViewById<CommonEditItemView>(R.id.mverifyImg)
        // The view's tag is the key StubServer uses for the captcha's text, so the test waits for
        // it before reading the answer.
        Wait.until("the image captcha") { captcha.tag != null }
        verify.findViewById<CommonEditItemView>(R.id.mAcount).editText!!.also { onScreen(it) }.setText(phone)
        captcha.editText!!.also { onScreen(it) }.setText(StubServer.get().captchaText(captcha.tag.toString()))
        val code = verify.findViewById<CommonEditItemView>(R.id.mverifyCode)
        // Asking for a code makes the server record one for this number. The wait makes sure it
        // exists before it is typed.
        tap(code.findViewById<View>(com.kotlin.base.R.id.mVerifyCodeBtn))
        Wait.until("the SMS code") { StubServer.get().lastSmsCode(phone) != null }
        code.editText!!.also { onScreen(it) }.setText(StubServer.get().lastSmsCode(phone))
        tap(verify.findViewById<Button>(R.id.mRegisterBtn))

        val (info, _) = openNext("the store form", RegisterInfoActivity::class.java)
        info.findViewById<EditText>(R.id.et_company_name).also { onScreen(it) }.setText("南街便利店")
        info.findViewById<EditText>(R.id.et_contact).also { onScreen(it) }.setText("周七")
        tap(info.findViewById<Button>(R.id.btn_register_submit))
        // Submitting the store form starts the loading screen, checked by class name.
        assertEquals("com.zenvidex.xstore.ui.home.activity.LoadingDataActivity", next("the loading screen").component!!.className)

        // the app now holds the new account's session, whose store is new and on trial
        val account = StandInSession.get("web/ucenter-srv/v0/account/info").asJsonObject
        assertEquals(phone, account["mobile"].asString)
        val store = StandInSession.get("web/ucenter-srv/v0/company/get/${account["companyId"].asLong}").asJsonObject
        assertEquals("南街便利店", store["companyName"].asString)
        assertEquals(StubServer.TRIAL_DAYS.toLong(), store["dueDays"].asLong)
    }

    /** The drawer's store list names the account's stores; choosing one switches to it. */
    @Test
    fun switchStore() {
        // The store that the account cached in login belongs to, passed to the list as the current
        // one.
        val current = AccountInfoCache.getAccountInfo()!!.companyId!!.toLong()
        // A second store gives the list two rows: the current store, and this one at index 1.
        StandInSession.post("web/ucenter-srv/v0/company/create", """{"companyName":"二号店"}""")
        val host = standIn.open(Host::class.java)
        var chosen: CompanyInfoBean? = null
        val list = CompanyListSwitchFragment.newInstance(current, object : CompanyListSwitchFragment.SwitchCallback {
            override fun onCompanySelected(company: CompanyInfoBean) { chosen = company }
        })
        list.show(host.supportFragmentManager, "SelectStoreListFragment")
        Wait.until("the store names") { list.adapter?.itemCount == 2 }
        assertEquals("二号店", list.items[1].value)
        clickRow(list.requireView().findViewById(R.id.mRecyclerView), 1, R.id.mSelectItemView)
        Wait.until("the chosen store") { chosen != null }
        assertEquals(list.items[1].id, chosen!!.companyId)
        // the home's switch listener switches through the store service and keeps the new session's token
        val switched = list.mPresenter.companyService.submitCompany(CommonCompayReq(chosen!!.companyId)).await()
        // Stores the new token, so the account read below is made under the switched session and
        // names the chosen store.
        AppPrefsUtils.putString(BaseConstant.TOKEN_KEY, switched.token!!)
        assertEquals(chosen!!.companyId, StandInSession.get("web/ucenter-srv/v0/account/info").asJsonObject["companyId"].asString)
    }

    /** Settings -> my account shows the account; an e-mail is bound with its code; a new name is saved on leaving. */
    @Test
    fun myAccount() {
        val settings = standIn.open(SettingHomeActivity::class.java)
        standIn.tapOn(settings.findViewById<View>(com.kotlin.settingcenter.R.id.mAccount))
        val (account, _) = openNext("my account", UserAccountInfoActivity::class.java)
        // The row fills in asynchronously, after the account loads.
        Wait.until("the account") { item(account, R.id.mobile).rightText == "13800000000" }

        standIn.tapOn(item(account, R.id.email))
        val (bind, bindIntent) = openNext("the e-mail binding", BindPhoneAndEmailActivity::class.java)
        val mail = "boss@shop.example"
        bind.findViewById<CommonEditItemView>(R.id.mAcount).editText!!.also { onScreen(it) }.setText(mail)
        val code = bind.findViewById<CommonEditItemView>(R.id.mverifyCode)
        tap(code.findViewById<View>(com.kotlin.base.R.id.mVerifyCodeBtn))
        Wait.until("the e-mail code") { StubServer.get().lastSmsCode(mail) != null }
        code.editText!!.also { onScreen(it) }.setText(StubServer.get().lastSmsCode(mail))
        tap(bind.findViewById<Button>(R.id.mSaveBtn))
        // The binding screen finishes once its save is answered. Only after that are its result
        // code and data complete enough to deliver to the account screen, which then shows the
        // bound e-mail.
        Wait.until("the binding") { bind.isFinishing }
        shadowOf(account).receiveResult(bindIntent, shadowOf(bind).resultCode, shadowOf(bind).resultIntent)
        Wait.until("the bound e-mail") { item(account, R.id.email).rightText == mail }

        // The edited name is sent when the screen finishes, so the test finishes it instead of
        // tapping a save button.
        item(account, R.id.username).getRightEditView()!!.also { onScreen(it) }.setText("老板")
        account.finish()
        Wait.until("the saved name") { account.isFinishing }
        assertEquals("老板", StandInSession.get("web/ucenter-srv/v0/account/info").asJsonObject["name"].asString)
    }

    /** The drawer's invite page opens the friends' invite, which counts the accounts registered through it. */
    @Test
    fun inviteFriends() {
        val main = standIn.open(InviteRegisterMainActivity::class.java)
        tap(main.findViewById<View>(R.id.imgViewInviteFriends))
        val (invite, _) = openNext("the friends' invite", InviteRegisiterActivity::class.java)
        val count = invite.findViewById<TextView>(R.id.inviteNumTv)
        // Before any friend registers, the count is 0.
        Wait.until("the invite") { count.text.toString() == "0" }
        // 面对面邀请 shows the invite's QR code: a picture of dark modules on white
        tap(invite.findViewById<View>(R.id.codeinvite))
        val qr = onScreen(invite.popup!!.qrCodeImage!!) as ImageView
        val code = (qr.drawable as? BitmapDrawable)?.bitmap
        assertTrue("the invite's QR code", code != null && code.width > 0 && code.height > 0)
        // Reads the whole bitmap into one array, row by row with a stride equal to its width; a
        // 40-by-30 bitmap would give 1200 entries.
        val pixels = IntArray(code!!.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) }
        // Needing both pure black and pure white checks that a code was drawn and the picture is
        // not blank.
        assertTrue("dark and white modules", pixels.any { it == Color.BLACK } && pixels.any { it == Color.WHITE })

        // a friend registers through the invite (the register page on the friend's phone)
        val me = StandInSession.get("web/ucenter-srv/v0/account/info").asJsonObject["userId"].asString
        val friend = "13900000010"
        val captcha = StandInSession.get("v0/register/captcha").asJsonObject["requestId"].asString
        StandInSession.post("v0/register/sendCode", """{"user":"$friend","requestId":"$captcha","captcha":"${StubServer.get().captchaText(captcha)}"}""")
        val info = StandInSession.post("v0/register/checkCode", """{"user":"$friend","code":"${StubServer.get().lastSmsCode(friend)}"}""")
        StandInSession.post("v0/register/company", """{"token":"${info.asJsonObject["token"].asString}","companyName":"友店","referrerUid":$me}""")

        // A freshly opened invite screen reloads the count, which now includes the friend.
        val again = standIn.open(InviteRegisiterActivity::class.java)
        Wait.until("the invited friend") { again.findViewById<TextView>(R.id.inviteNumTv).text.toString() == "1" }
    }

    /** Settings -> store detail shows the trial's days left by the server's clock; its banner opens the system usage. */
    @Test
    fun storeProfileAndTrial() {
        // Moves the server clock forward four days, so the trial's remaining days drop by four.
        StubServer.get().advanceClockDays(4)
        val settings = standIn.open(SettingHomeActivity::class.java)
        standIn.tapOn(settings.findViewById<View>(com.kotlin.settingcenter.R.id.companyMessage))
        val (detail, _) = openNext("the store detail", CompanyDetailActivity::class.java)
        // TRIAL_DAYS minus the four days passed; for a 15-day trial the screen would show 11.
        val days = (StubServer.TRIAL_DAYS - 4).toString()
        Wait.until("the days left") { detail.findViewById<TextView>(R.id.tv_day).text.toString() == days }

        // a new name is saved through the upload service the screen starts
        Wait.until("the store's rights") { detail.authorizationElements != null }
        item(detail, R.id.companyName).getRightEditView()!!.also { onScreen(it) }.setText("我的便利店")
        tap(detail.findViewById<Button>(R.id.mButtonSave))
        // Robolectric does not run started services. The test therefore builds the upload service
        // from the intent the save started and runs one start command, with flags 0 and start id
        // 1.
        Robolectric.buildIntentService(CompanyImageUploadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val id = AccountInfoCache.getAccountInfo()!!.companyId
        Wait.until("the saved store") { StandInSession.get("web/ucenter-srv/v0/company/get/$id").asJsonObject["companyName"].asString == "我的便利店" }

        // The first child of the banner container is the one that opens the system usage.
        tap(detail.findViewById<android.view.ViewGroup>(R.id.mBannerContainer).getChildAt(0))
        val (usage, _) = openNext("the system usage", CompanySystemUsetInfoActivity::class.java)
        // The usage screen shows the same remaining days as the detail screen.
        Wait.until("the usage") { usage.findViewById<TextView>(R.id.tvLastTime).text.toString() == "还有${days}天到期" }
        // Only one staff account exists at this point, the logged-in one.
        Wait.until("the staff count") { usage.findViewById<TextView>(R.id.tvAccount).text.toString() == "1/5" }

        // 所属行业's picker shows the industry list's two levels, no empty third wheel
        standIn.tapOn(item(detail, R.id.industry))
        Wait.until("the industry picker's two wheels") {
            // The picker is found by its fragment tag in the detail screen's fragment manager. Its
            // third wheel must be GONE because the industry list has two levels.
            val picker = (detail.supportFragmentManager.findFragmentByTag("CityPickerDialogFragment") as DialogFragment?)?.dialog?.findViewById<ViewGroup>(R.id.mOptionsPickerView)
            picker != null && (0 until picker.childCount).map { picker.getChildAt(it).visibility } == listOf(View.VISIBLE, View.VISIBLE, View.GONE)
        }
    }

    /**
     * Settings -> accounts: a staff member is added with a role and shows in the list; a second warehouse made in
     * 仓库设置 (which the sales home's cart finds as it loads) is given to them by the form's 仓库权限 row.
     */
    @Test
    fun addStaff() {
        // Creates the second warehouse through the warehouse settings screen.
        standIn.addWarehouse(standIn.open(CangkuSettingActivity::class.java), "二号仓")
        // The order type is set to sales before the sales home fragment is added.
        BaseConstant.orderType = OrderType.sales.key
        standIn.open(Host::class.java).supportFragmentManager.beginTransaction().add(android.R.id.content, SalesHomeFragment()).commitNow()
        // The flag is set once the cart has loaded its warehouses. After that, the warehouse
        // chooser can list both of them.
        Wait.until("the cart's two warehouses") { BaseConstant.initialized }

        val settings = standIn.open(SettingHomeActivity::class.java)
        standIn.tapOn(settings.findViewById<View>(com.kotlin.settingcenter.R.id.AccountAuthority))
        val (list, _) = openNext("the staff list", StaffUserInfoListActivity::class.java)
        // The quota line reports one opened account before the new staff member is added.
        Wait.until("the quota") { list.findViewById<TextView>(R.id.used_tips).text.contains("已开通1个") }

        // The header's right text opens an empty staff form.
        tap(list.findViewById<HeaderBar>(R.id.tabBar).getRightTextView())
        val (edit, editIntent) = openNext("the staff form", StaffUserInfoEditActivity::class.java)
        item(edit, R.id.staffName).getRightEditView()!!.also { onScreen(it) }.setText("小王")
        item(edit, R.id.mobile).getRightEditView()!!.also { onScreen(it) }.setText("13900000011")
        standIn.tapOn(item(edit, R.id.authority))
        val (roles, rolesIntent) = openNext("the roles", RoleSelectActivity::class.java)
        // Chooses the first system role. Its screen finishes, and its result fills the form's role
        // row.
        clickRow(roles.findViewById(R.id.mRecyclerViewSystem), 0, R.id.mSelectItemView)
        Wait.until("the chosen role") { roles.isFinishing }
        shadowOf(edit).receiveResult(rolesIntent, shadowOf(roles).resultCode, shadowOf(roles).resultIntent)
        tap(edit.findViewById<View>(R.id.ll_stock))
        val (stocks, stocksIntent) = openNext("the warehouses to choose", StockAuthorChooseActivity::class.java)
        val stockRows = stocks.findViewById<RecyclerView>(R.id.rv_list)
        Wait.until("both warehouses") { stockRows.adapter!!.itemCount == 2 }
        onScreen(stockRows)
        // The row is found by name, because the test does not depend on the order the warehouses
        // are listed in.
        val second = (stockRows.adapter as StockAuthorChooseAdapter).data.indexOfFirst { it.name == "二号仓" }
        Wait.until("二号仓's row") { stockRows.findViewHolderForAdapterPosition(second) != null }
        tap(stockRows.findViewHolderForAdapterPosition(second)!!.itemView)
        tap(stocks.findViewById<Button>(R.id.mSaveBtn))
        shadowOf(edit).receiveResult(stocksIntent, shadowOf(stocks).resultCode, shadowOf(stocks).resultIntent)
        // The form shows only the chosen warehouse's name once the chooser's result arrives.
        assertEquals("二号仓", edit.findViewById<TextView>(R.id.authority_stock).also { onScreen(it) }.text.toString())
        tap(edit.findViewById<Button>(R.id.mSaveBtn))
        Wait.until("the saved staff") { edit.isFinishing }

        // The form's result is delivered with no data; the list reloads its staff on receiving it.
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).resultCode, null)
        Wait.until("the new staff in the list") { list.normalStaffs.any { it.staffName == "小王" } }
        // The saved staff member holds exactly the one chosen warehouse.
        assertEquals(listOf("二号仓"), list.normalStaffs.single { it.staffName == "小王" }.warehouses!!.map { it.name })
        assertTrue(list.findViewById<TextView>(R.id.used_tips).text.contains("已开通2个"))
    }

    /** 保存 tapped twice on a new role while its save is on its way (held at the stand-in) sends one save; its answer closes the screen with the role. */
    @Test
    fun aNewRoleIsSavedOnceWhenSaveIsTappedTwice() {
        val roles = standIn.open(RoleSelectActivity::class.java)
        tap(roles.findViewById<HeaderBar>(R.id.tabBar).getRightTextView())
        val (edit, _) = openNext("the new role", RolePermissionSelectActivity::class.java)
        Wait.until("the permissions") { edit.permissionList.isNotEmpty() }
        item(edit, R.id.roleName).getRightEditView()!!.also { onScreen(it) }.setText("收银员")
        val save = edit.findViewById<HeaderBar>(R.id.mHeaderBar).getRightTextView()
        // StubServer holds the next role-create request unanswered until release is called. Both
        // taps therefore land while the first save is still pending.
        StubServer.get().holdNext("web/ucenter-srv/v0/staff/roleCreate")
        tap(save)
        // each save the screen sends shows its loading
        val saves = ShadowDialog.getShownDialogs().size
        tap(save)
        // An unchanged count means the second tap sent no second save.
        assertEquals("saves sent", saves, ShadowDialog.getShownDialogs().size)
        // Letting the held answer through makes the screen finish with the new role.
        StubServer.get().release()
        Wait.until("the saved role") { edit.isFinishing }
        // Exactly one role with this title proves the server received one create.
        assertEquals(1, StandInSession.get("web/ucenter-srv/v0/staff/roles").asJsonArray.count { it.asJsonObject["title"].asString == "收银员" })
    }

    /** The drawer's verification: a licence photo is chosen, uploaded and read; the filled-in licence goes for review. */
    @Test
    fun verification() {
        val ocr = standIn.open(VerifiedOcrActivity::class.java)
        // Writes a small 40-by-30 PNG to the cache directory, to act as the licence photo picked
        // from the gallery.
        val photo = File(app.cacheDir, "licence.png")
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // Builds the result that the picture selector would return, holding that one image.
        val picked = Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION,
            arrayListOf(LocalMedia.generateLocalMedia(photo.absolutePath, "image/png")))
        // Granting these permissions lets the screen's permission checks pass without a prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the user reads the sample tip before tapping (the gallery refuses taps within 0.8 s of the clock's start)
        Wait.until("the sample tip") { ocr.sampleTipDialog != null }
        // Advancing the main looper one second lets the 0.8-second tap guard pass before
        // imageUpload is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        tap(ocr.findViewById<View>(R.id.imageUpload))
        // The gallery's result is handed back with RESULT_OK and the picked photo. The OCR screen
        // then starts the licence form.
        shadowOf(ocr).receiveResult(next("the gallery"), Activity.RESULT_OK, picked)
        val (submit, _) = openNext("the licence form", VerifiedSubmitActivity::class.java)
        // the licence is uploaded, then read: its 上传识别中 dialog closes on the reading, which fills the fields
        Wait.until("the uploaded licence read") { submit.businessLicens?.imageUrl != null && submit.loadingDialog1?.isShowing == false }
        listOf(R.id.certNo to "91330000123456789X", R.id.companyName to "南街便利店", R.id.address to "南街1号",
            R.id.legalPerson to "周七", R.id.establishDate to "2020-01-01", R.id.validPeriod to "长期", R.id.business to "日用百货")
            .forEach { (id, text) -> item(submit, id).getRightEditView()!!.also { onScreen(it) }.setText(text) }
        // Submitting sends the licence for review and finishes the form.
        tap(submit.findViewById<Button>(R.id.mSumbitButton))
        Wait.until("the submitted licence") { submit.isFinishing }
        // The review record must carry the typed store name and the uploaded image's URL.
        val review = StandInSession.get("web/manager-srv/v0/verified/query").asJsonObject
        assertEquals("南街便利店", review["companyName"].asString)
        assertTrue(review["imageUrl"].asString.isNotEmpty())
    }
}
