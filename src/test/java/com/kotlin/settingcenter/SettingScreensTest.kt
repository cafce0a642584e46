package com.kotlin.settingcenter

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.data.utils.isEnable
import com.kotlin.base.ext.formatPrice
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.print.BluetoothPrinter
import com.kotlin.base.utils.print.PrinterManager
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.itemview.BaseSelectEventItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.itemview.CommonMultTextSingleSelectItemView
import com.kotlin.base.widgets.itemview.CommonSimpleTextItemView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.itemview.InputEditItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.AccountManager
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.settingcenter.ui.SettingHomeActivity
import com.kotlin.usercenter.ui.company.AboutOutActivity
import com.kotlin.settingcenter.ui.setting.about.ContactUsActivity
import com.kotlin.settingcenter.ui.setting.about.HelpActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.BarCodeCreateRuleActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.CustomPropertyListActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.CustomPropertySettingActivity
import com.kotlin.settingcenter.ui.setting.goodsproerty.FieldOptionAdapter
import com.kotlin.settingcenter.ui.setting.goodsproerty.GoodsPropertySettingActivity
import com.kotlin.settingcenter.ui.setting.operate.GoodsSearchModeActivity
import com.kotlin.settingcenter.ui.setting.operate.OperateSettingActivity
import com.kotlin.settingcenter.ui.setting.operate.OrderNumSettingActivity
import com.kotlin.settingcenter.ui.setting.operate.ScanSettingActivity
import com.kotlin.settingcenter.ui.setting.operate.ScanUnitModeActivity
import com.kotlin.settingcenter.ui.setting.pay.BankFilterRightDialogFragment
import com.kotlin.settingcenter.ui.setting.pay.BindBankCardActivity
import com.kotlin.settingcenter.ui.setting.pay.OpenAccountExtraInfoActivity
import com.kotlin.settingcenter.ui.setting.pay.OpenPaymentAccountActivity
import com.kotlin.settingcenter.ui.setting.pay.OpenPaymentAccountH5Activity
import com.kotlin.settingcenter.ui.setting.pay.PaymentInfoActivity
import com.kotlin.settingcenter.ui.setting.price.PriceSettingActivity
import com.kotlin.settingcenter.ui.setting.price.PriceTypeListActivity
import com.kotlin.settingcenter.ui.setting.print.BarcodeSetActivity
import com.kotlin.settingcenter.ui.setting.print.BuleToothPrintSettingFragment
import com.kotlin.settingcenter.ui.setting.print.CloudPrintSettingFragment
import com.kotlin.settingcenter.ui.setting.print.CloudPrintTabFragment
import com.kotlin.settingcenter.ui.setting.print.CloudTagPrintSettingFragment
import com.kotlin.settingcenter.ui.setting.print.ConfigPrintActivity
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.ordercenter.ui.order.cashier.PayStatusActivity
import com.kotlin.ordercenter.ui.order.detail.BluetoothPrintService
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.itemview.CommonEditItemView
import com.kotlin.settingcenter.ui.setting.print.CustomPrintQRCodeActivity
import com.kotlin.settingcenter.ui.setting.print.PrintSettingActivity
import com.kotlin.settingcenter.ui.setting.print.PrintSettingHomeActivity
import com.kotlin.settingcenter.ui.setting.print.PrintSettingHomeFragment
import com.kotlin.settingcenter.ui.setting.print.PrintServiceSettingFragment
import com.kotlin.settingcenter.ui.setting.print.TagPrinterTemplateActivity
import com.kotlin.settingcenter.ui.setting.print.PrintQRCodeSetActivity
import com.kotlin.settingcenter.ui.setting.print.PrintTemplateActivity
import com.kotlin.settingcenter.ui.setting.print.TemplateContentConfigFragment
import com.kotlin.settingcenter.ui.setting.print.TemplateConfigSelectFragment
import com.kotlin.settingcenter.ui.setting.store.NoticeAddActivity
import com.kotlin.settingcenter.ui.setting.store.ShowPriceActivity
import com.kotlin.settingcenter.ui.setting.store.StoreSettingActivity
import com.kotlin.settingcenter.ui.setting.system.CangkuSettingActivity
import com.kotlin.settingcenter.ui.setting.system.CostingMethodSettingActivity
import com.kotlin.settingcenter.ui.setting.system.PriceDecimalSettingActivity
import com.kotlin.settingcenter.ui.setting.system.PurchaseSettingActivity
import com.kotlin.settingcenter.ui.setting.system.PushSettingActivity
import com.kotlin.settingcenter.ui.setting.system.SaleSettingActivity
import com.kotlin.settingcenter.ui.setting.system.SalePriceLimitActivity
import com.kotlin.settingcenter.ui.setting.system.StockSettingActivity
import com.kotlin.settingcenter.ui.setting.system.SystemSettingActivity
import com.kotlin.usercenter.ui.staff.activity.SelectReceiverActivity
import com.zenvidex.xstore.launch.ShadowLogisticsCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import razerdp.basepopup.BasePopupWindow
import server.StubServer
import testing.StandInRule
import testing.returnTo
import testing.addWarehouse
import testing.onScreen
import testing.tap
import testing.Wait
import testing.slideIn
import testing.withText
import testing.onScreen
import testing.tap

/** The settings screens from the settings home (opened by its route, as home's drawer opens it), through SettingComponent and the settings presenters, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, shadows = [ShadowLogisticsCenter::class, SettingScreensTest.PrinterDevice::class],
        instrumentedPackages = ["com.alibaba.android.arouter.core"])
class SettingScreensTest {

    /** The Bluetooth printer, a device stand-in: Robolectric's device whose serial (SPP) sockets are kept, so a test reads what the app wrote to it; each connection gets a socket of its own, as on a phone (Robolectric's device hands out one socket to all). */
    @Implements(BluetoothDevice::class)
    class PrinterDevice : ShadowBluetoothDevice() {
        @Implementation
        override fun createRfcommSocketToServiceRecord(uuid: java.util.UUID): BluetoothSocket =
                super.createRfcommSocketToServiceRecord(uuid).also { sockets += it; ShadowBluetoothDevice.reset() }

        companion object {
            val sockets = java.util.concurrent.CopyOnWriteArrayList<BluetoothSocket>()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableMapOf<Activity, ActivityController<*>>()

    @get:Rule val standIn = StandInRule()

    /** The screen an intent names, started as the system starts it. */
    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = standIn.launch(type, intent)
        return controller.get().also { controllers[it] = controller }
    }

    /** The next screen started, checked to be [type]: its intent. */
    private fun started(type: Class<*>): Intent {
        var intent: Intent? = null
        Wait.until("${type.simpleName} started") { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(type.name, intent!!.component!!.className)
        return intent!!
    }

    /** Taps [id] once it listens (some rows get their listeners when the screen's rights are in): the intent of the screen it starts, checked to be [type]. */
    private fun tapTo(screen: Activity, id: Int, type: Class<*>): Intent {
        val view = screen.findViewById<View>(id)
        Wait.until("${type.simpleName}'s row to listen") { view.hasOnClickListeners() }
        standIn.tapOn(view)
        return started(type)
    }

    private fun <A : Activity> openTapped(screen: Activity, id: Int, type: Class<A>): A = type.cast(open(tapTo(screen, id, type)))!!

    private fun settingsHome(): SettingHomeActivity {
        ARouter.getInstance().build("/altaRia/home/activity").navigation()
        return open(started(SettingHomeActivity::class.java)) as SettingHomeActivity
    }

    private fun section(path: String, key: String): JsonObject =
        JsonParser.parseString(StandInSession.get("web/config-srv/v0/company/$path").asJsonObject[key].asString).asJsonObject

    private fun item(screen: Activity, id: Int) = screen.findViewById<CommonTextItemView>(id)

    /** Turns a row's switch on as a tap does (once the screen has enabled it); a user taps only a switch shown. */
    private fun switchOn(row: CommonTextItemView) = row.getMSwitchButton()!!.let { switch ->
        onScreen(switch)
        Wait.until("the switch on") { if (switch.isShown && !switch.isChecked) switch.toggle(false); switch.isChecked }
    }

    /** Whether a single-choice option shows its check mark. */
    private fun marked(option: CommonMultSelectItemView) = option.image_check_singe!!.let { it.isShown && it.compoundDrawables[0] != null }

    /** Taps the option [id] of a single-choice screen: it is the one chosen, and the one of its screen showing the check mark. */
    private fun choose(screen: Activity, id: Int) = screen.findViewById<View>(id).let { option ->
        tap(option)
        Wait.until("the choice made") { BaseSelectEventItemView.selectionStore.boundObject == option.tag }
        val options = (option.parent as android.view.ViewGroup).let { box -> (0 until box.childCount).map { box.getChildAt(it) } }
                .filterIsInstance<CommonMultSelectItemView>()
        Wait.until("the check mark on the choice alone") { options.all { marked(it) == (it === option) } }
    }

    /** The home's items open their settings; a store with no open payment account gets the payment info page. */
    @Test
    fun settingsHomeOpensItsSettings() {
        val home = settingsHome()
        listOf(R.id.StoreSetting to StoreSettingActivity::class.java, R.id.PrintSetting to PrintSettingHomeActivity::class.java,
                R.id.setting_system to SystemSettingActivity::class.java, R.id.goodsProperty to GoodsPropertySettingActivity::class.java,
                R.id.OperateSetting to OperateSettingActivity::class.java, R.id.paySetting to PaymentInfoActivity::class.java)
                .forEach { (id, screen) -> tapTo(home, id, screen) }
        // 关于我们 shows the store's number (店铺编号)
        AccountInfoCache.saveAccountInfo(AccountManager.fetchAccountInfo().await())
        val about = openTapped(home, R.id.aboutUs, AboutOutActivity::class.java)
        val number = StandInSession.get("web/ucenter-srv/v0/account/info").asJsonObject["companyCode"].asString
        Wait.until("the store's number") { item(about, R.id.CompanyCode).getRightValueText() == number }
    }

    /** The payment info page opens the account page at the url the server gives, with the login token. */
    @Test
    fun openPaymentAccountPage() {
        val info = openTapped(settingsHome(), R.id.paySetting, PaymentInfoActivity::class.java)
        val page = openTapped(info, R.id.btn_open_account, OpenPaymentAccountH5Activity::class.java)
        val web = shadowOf(page.webView.view as android.webkit.WebView)
        Wait.until("the account page") { web.lastLoadedUrl != null }
        val token = AppPrefsUtils.getString(BaseConstant.TOKEN_KEY)
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith(StubServer.get().baseUrl() + "h5/cash?company="))
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.endsWith("&token=$token"))
    }

    /** 开户银行 on the bind-card form lists the banks the server gives; the bank tapped there becomes the card's bank. */
    @Test
    fun bankIsChosenForTheCard() {
        val form = open(Intent(app, BindBankCardActivity::class.java).putExtra("apply_id", 1L))
        standIn.tapOn(item(form, R.id.bankName))
        var row: View? = null
        Wait.until("the banks") {
            val banks = (form as AppCompatActivity).supportFragmentManager.findFragmentByTag("bank_list") as BankFilterRightDialogFragment?
            row = banks?.view?.findViewById<RecyclerView>(R.id.mTagRv)?.findViewHolderForAdapterPosition(1)?.itemView
            row != null
        }
        onScreen(row!!.parent as View)
        tap(row!!)
        Wait.until("the chosen bank") { item(form, R.id.bankName).getRightValueText() == "中国农业银行" }
    }

    /** 开户银行 lists the server's banks by name, one a row; the bank tapped there shows on the form as the card's bank. */
    @Test
    fun banksAreListedByName() {
        val form = open(Intent(app, BindBankCardActivity::class.java).putExtra("apply_id", 1L))
        standIn.tapOn(item(form, R.id.bankName))
        var list: RecyclerView? = null
        Wait.until("the banks") {
            val banks = (form as AppCompatActivity).supportFragmentManager.findFragmentByTag("bank_list") as BankFilterRightDialogFragment?
            list = banks?.view?.findViewById(R.id.mTagRv)
            list?.adapter?.itemCount == 7
        }
        onScreen(list!!)
        val names = listOf("中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行", "中国邮政储蓄银行")
        names.forEachIndexed { i, name ->
            list!!.scrollToPosition(i)
            var row: CommonMultSelectItemView? = null
            Wait.until("the row of $name") { row = list!!.findViewHolderForAdapterPosition(i)?.itemView as CommonMultSelectItemView?; row != null }
            assertEquals(name, (onScreen(row!!.getTvKey()!!) as TextView).text.toString())
        }
        list!!.scrollToPosition(2)
        var boc: View? = null
        Wait.until("the row of 中国银行") { boc = list!!.findViewHolderForAdapterPosition(2)?.itemView; boc != null }
        tap(boc!!)
        Wait.until("the chosen bank on the form") { item(form, R.id.bankName).getRightValueText() == "中国银行" }
        onScreen(item(form, R.id.bankName))
    }

    /** On the account application's contact page a province is picked, then 所在市 lists that province's cities and the city picked shows on the form. */
    @Test
    fun cityOfThePickedProvinceIsPicked() {
        val account = open(Intent(app, OpenPaymentAccountActivity::class.java))
        Wait.until("the application loaded") { item(account, R.id.bcxx_layout).getRightValueText() == "未填写" }
        val extra = openTapped(account, R.id.bcxx_layout, OpenAccountExtraInfoActivity::class.java)
        fun pick(row: Int, picker: String, shown: String) {
            standIn.tapOn(item(extra, row))
            var ok: View? = null
            Wait.until("the $picker picker") { ok = extra.supportFragmentManager.findFragmentByTag(picker)?.view?.findViewById(R.id.btn_ok); ok != null }
            tap(ok!!)
            Wait.until("$shown on the form") { item(extra, row).getRightValueText() == shown }
        }
        pick(R.id.area_provence, "showProvence", "北京市")
        pick(R.id.area_city, "showCity", "北京市")
    }

    /** A city picked on the contact page is cleared when another province is picked, so no city of the old province stays on the form. */
    @Test
    fun cityIsClearedWhenAnotherProvinceIsPicked() {
        val account = open(Intent(app, OpenPaymentAccountActivity::class.java))
        Wait.until("the application loaded") { item(account, R.id.bcxx_layout).getRightValueText() == "未填写" }
        val extra = openTapped(account, R.id.bcxx_layout, OpenAccountExtraInfoActivity::class.java)
        fun pick(row: Int, picker: String, choice: String) {
            standIn.tapOn(item(extra, row))
            var dialog: View? = null
            Wait.until("the $picker picker") { dialog = extra.supportFragmentManager.findFragmentByTag(picker)?.view; withText(dialog ?: return@until false, choice) != null }
            tap(withText(dialog!!, choice)!!)
            tap(dialog!!.findViewById(R.id.btn_ok))
            Wait.until("the $picker picker closed") { extra.supportFragmentManager.findFragmentByTag(picker) == null }
        }
        pick(R.id.area_provence, "showProvence", "北京市")
        pick(R.id.area_city, "showCity", "北京市")
        Wait.until("北京市 as the city") { item(extra, R.id.area_city).getRightValueText() == "北京市" }
        pick(R.id.area_provence, "showProvence", "上海市")
        Wait.until("上海市 as the province") { item(extra, R.id.area_provence).getRightValueText() == "上海市" }
        assertEquals("", item(extra, R.id.area_city).getRightValueText())
    }

    /** The store settings load, and what is set on them is saved as the page closes. */
    @Test
    fun storeSettingsAreSaved() {
        val store = openTapped(settingsHome(), R.id.StoreSetting, StoreSettingActivity::class.java)
        Wait.until("the store settings") { store.settingResultInfo != null }
        switchOn(item(store, R.id.openToTourists))
        item(store, R.id.initialAmountV).getRightEditView()!!.also { onScreen(it) }.setText("100")
        tap(store.findViewById<View>(R.id.mSaveBtn))
        Wait.until("the store page to close on saving") { store.isFinishing }
        // The page closes on the first answer of its two saves, which may be the contact's.
        Wait.until("the store settings saved") { section("store", "storeSetting")["openToTourists"]?.asString == "T" }
        val saved = section("store", "storeSetting")
        assertEquals("100", saved["initialAmount"].asString)
    }

    /** A notice (公告) typed and saved before the store's notice has come in (held at the stand-in) is saved as typed. */
    @Test
    fun noticeSavedBeforeItsLoadIsSavedAsTyped() {
        val store = openTapped(settingsHome(), R.id.StoreSetting, StoreSettingActivity::class.java)
        Wait.until("the store settings") { store.settingResultInfo != null }
        StubServer.get().holdNext("web/config-srv/v0/company/store-company-announcement")
        val notice = open(tapTo(store, R.id.NoticeAdd, NoticeAddActivity::class.java))
        notice.findViewById<EditText>(R.id.edit).also { onScreen(it) }.setText("元旦照常营业")
        tap(notice.findViewById<View>(R.id.mSaveBtn))
        Wait.until("the notice page to close on saving") { notice.isFinishing }
        StubServer.get().release()
        assertEquals("元旦照常营业", section("store-company-announcement", "storeCompanyAnnouncement")["info"]?.asString)
    }

    /** The prices the store shows (展示价格) are chosen from the store settings and saved. */
    @Test
    fun shownPricesAreChosen() {
        val store = openTapped(settingsHome(), R.id.StoreSetting, StoreSettingActivity::class.java)
        Wait.until("the store settings") { store.settingResultInfo != null }
        var intent: Intent? = null
        Wait.until("the shown prices screen") { standIn.tapOn(store.findViewById<View>(R.id.mShowPrice)); intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(ShowPriceActivity::class.java.name, intent!!.component!!.className)
        val prices = open(intent!!) as ShowPriceActivity
        Wait.until("the shown prices setting") { prices.showPriceSetting != null }
        choose(prices, R.id.client)
        tap(prices.findViewById<View>(R.id.mSaveBtn))
        Wait.until("the shown prices page to close on saving") { prices.isFinishing }
        assertEquals("client", section("store-show-price", "storeShowPriceSetting")["price"].asString)
    }

    /** A price type is renamed from the price list, and the list shows the new name. */
    @Test
    fun priceTypeIsRenamed() {
        val property = openTapped(settingsHome(), R.id.goodsProperty, GoodsPropertySettingActivity::class.java)
        val list = openTapped(property, R.id.mPriceList, PriceTypeListActivity::class.java)
        val rows = list.findViewById<android.widget.LinearLayout>(R.id.layout_first_part)
        Wait.until("the price types") { rows.childCount > 0 }
        onScreen(rows)
        tap(rows.getChildAt(0))
        val editIntent = started(PriceSettingActivity::class.java)
        val edit = open(editIntent)
        item(edit, R.id.mPriceName).getRightEditView()!!.also { onScreen(it) }.setText("门店价")
        tap(edit.findViewById<View>(R.id.mSaveBtn))
        returnTo(list, editIntent, edit)
        Wait.until("the renamed price type in the list") {
            rows.childCount == 1 && (rows.getChildAt(0) as CommonMultSelectItemView).getTvKey()?.text.toString() == "门店价"
        }
        assertEquals(listOf("门店价"), StandInSession.get("web/goods-srv/v1/Config/GetPriceTypeList").asJsonObject["prices"].asJsonArray
                .map { it.asJsonObject["priceName"].asString })
    }

    /** The store's custom fields (its slots) are listed from the goods settings, a row each, the first five on top. */
    @Test
    fun customFieldsAreListed() {
        // another device of the store named its first two custom fields
        listOf("产地", "保质期").forEachIndexed { i, name ->
            StandInSession.post("web/goods-srv/v1/Config/SaveCustomField", """{"fieldIndex":${i + 1},"fieldName":"$name"}""")
        }
        val property = openTapped(settingsHome(), R.id.goodsProperty, GoodsPropertySettingActivity::class.java)
        val fields = openTapped(property, R.id.mCustomProperty, CustomPropertyListActivity::class.java)
        val rows = fields.findViewById<android.widget.LinearLayout>(R.id.layout_first_part)
        Wait.until("the first five fields on screen, a row each") {
            rows.childCount == 5 && (0 until 5).all { rows.getChildAt(it).let { row -> row.isShown && row.width == rows.width } }
        }
        assertEquals(listOf("产地", "保质期", "自定义字段3", "自定义字段4", "自定义字段5"),
                (0 until 5).map { (rows.getChildAt(it) as CommonMultSelectItemView).getTvKey()?.text.toString() })
    }

    /** A custom field is renamed, enabled and given options from its row; the list shows its new name and its settings keep the options. */
    @Test
    fun customFieldIsRenamedAndGivenOptions() {
        val property = openTapped(settingsHome(), R.id.goodsProperty, GoodsPropertySettingActivity::class.java)
        val list = openTapped(property, R.id.mCustomProperty, CustomPropertyListActivity::class.java)
        val rows = list.findViewById<android.widget.LinearLayout>(R.id.layout_first_part)
        Wait.until("the store's custom fields") { rows.childCount == 5 }
        tap(rows.getChildAt(0))
        val editIntent = started(CustomPropertySettingActivity::class.java)
        val edit = open(editIntent)
        val name = item(edit, R.id.mCustomPropertyName)
        Wait.until("the field's settings") { name.getRightValueText() == "自定义字段1" }
        (onScreen(name.getRightEditView()!!) as EditText).setText("产地")
        val enabled = item(edit, R.id.isOpenItem).getMSwitchButton()!!
        standIn.tapOn(enabled)
        Wait.until("the field enabled") { enabled.isChecked }
        tap(edit.findViewById(R.id.tv2_checkout))
        val value = edit.findViewById<InputEditItemView>(R.id.attr_value)
        listOf("国产", "进口").forEach {
            (onScreen(value.getEditText()!!) as EditText).setText(it)
            value.getEditText()!!.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        }
        tap(edit.findViewById(R.id.mSaveBtn))
        returnTo(list, editIntent, edit)
        Wait.until("the renamed field in the list") {
            rows.childCount == 5 && (rows.getChildAt(0) as CommonMultSelectItemView).getTvKey()?.text.toString() == "产地"
        }
        // its settings, opened again, show the name and the two options
        tap(rows.getChildAt(0))
        val again = open(started(CustomPropertySettingActivity::class.java))
        Wait.until("the renamed field's settings") { item(again, R.id.mCustomPropertyName).getRightValueText() == "产地" }
        val options = onScreen(again.findViewById<RecyclerView>(R.id.mRecyclerView)) as RecyclerView
        Wait.until("its options") {
            (0 until 2).map { (options.findViewHolderForAdapterPosition(it) as? FieldOptionAdapter.ViewHolder)?.editView?.getEditTextValue() } ==
                    listOf("国产", "进口")
        }
        assertTrue(item(again, R.id.isOpenItem).isSwitchButtonOpen())
    }

    /** The search mode is set from the operation settings and stays when the operation settings save theirs on leaving. */
    @Test
    fun goodsSearchModeIsSet() {
        val operate = openTapped(settingsHome(), R.id.OperateSetting, OperateSettingActivity::class.java)
        Wait.until("the operation settings") { item(operate, R.id.ctivGoodsSearchMode).getRightValueText() == "搜索建议" }
        val modeIntent = tapTo(operate, R.id.ctivGoodsSearchMode, GoodsSearchModeActivity::class.java)
        val mode = open(modeIntent)
        tap(mode.findViewById<AppCompatCheckBox>(R.id.ckbSearchStraightly))
        tap(mode.findViewById<View>(R.id.btnSave))
        returnTo(operate, modeIntent, mode)
        assertEquals("直接搜索", item(operate, R.id.ctivGoodsSearchMode).getRightValueText())
        switchOn(item(operate, R.id.ctivDetectNameRepeated))
        controllers[operate]!!.pause().stop()
        Wait.until("the operation settings saved") { section("operation", "operationSetting")["repeatGoodsName"]?.asInt == 2 }
        assertEquals(HttpBusinessConstant.GOODS_SEARCH_MODE_STRAIGHTLY, section("operation", "operationSetting")["search"].asInt)
    }

    /** The order number mode is chosen from the operation settings, shown there and saved as they close. */
    @Test
    fun orderNumberModeIsSet() {
        val operate = openTapped(settingsHome(), R.id.OperateSetting, OperateSettingActivity::class.java)
        Wait.until("the operation settings") { item(operate, R.id.orderNum).getRightValueText() == "1" }
        val numIntent = tapTo(operate, R.id.orderNum, OrderNumSettingActivity::class.java)
        val num = open(numIntent)
        choose(num, R.id.zero)
        num.onBackPressed()
        returnTo(operate, numIntent, num)
        assertEquals("0", item(operate, R.id.orderNum).getRightValueText())
        controllers[operate]!!.pause().stop()
        Wait.until("the order number mode saved") { section("operation", "operationSetting")["orderNum"]?.asString == "zero" }
    }

    /** The scan settings: the unit a scan adds (scan unit mode) is chosen and the switches set; all saved as the page closes. */
    @Test
    fun scanSettingsAreSaved() {
        // another device of the store set scans to add the default sales unit
        StandInSession.post("web/config-srv/v0/company/operation", """{"key":"operationSetting","value":"{\"barcodeForUnit\":2}"}""")
        val operate = openTapped(settingsHome(), R.id.OperateSetting, OperateSettingActivity::class.java)
        val scan = openTapped(operate, R.id.ctivScanSetting, ScanSettingActivity::class.java)
        val unitMode = item(scan, R.id.ctivScanUnitMode)
        Wait.until("the scan settings") { unitMode.getMSubLabelTv()?.text.toString() == "默认销售单位" }
        val modeIntent = tapTo(scan, R.id.ctivScanUnitMode, ScanUnitModeActivity::class.java)
        val mode = open(modeIntent)
        Wait.until("the check mark on the mode in use") { marked(mode.findViewById(R.id.cmsivDefaultSaleUnit)) && !marked(mode.findViewById(R.id.cmsivBarcodeUnit)) }
        choose(mode, R.id.cmsivBarcodeUnit)
        tap(mode.findViewById<View>(R.id.imgViewBack))
        returnTo(scan, modeIntent, mode)
        assertEquals("条码对应单位", unitMode.getMSubLabelTv()?.text.toString())
        switchOn(item(scan, R.id.continuousSweepCode))
        switchOn(item(scan, R.id.ctivScanAddGoodsDefaultAmount))
        scan.onBackPressed()
        Wait.until("the scan settings saved") { scan.isFinishing }
        val saved = section("operation", "operationSetting")
        assertEquals(HttpBusinessConstant.SCAN_UNIT_MODE_BARCODE, saved["barcodeForUnit"].asInt)
        assertEquals("T", saved["continuousSweepCode"].asString)
        assertEquals("T", saved["isScanOrder"].asString)
    }

    /** The store's own barcodes are switched on from the barcode rule of the goods settings, and the rule is saved. */
    @Test
    fun barcodeRuleIsSwitchedOn() {
        val property = openTapped(settingsHome(), R.id.goodsProperty, GoodsPropertySettingActivity::class.java)
        val rule = openTapped(property, R.id.barcode_create, BarCodeCreateRuleActivity::class.java)
        // 店铺代码: the last four digits of the store's id
        val storeId = StandInSession.get("web/ucenter-srv/v0/account/info").asJsonObject["companyId"].asLong
        Wait.until("the store code") { item(rule, R.id.store_code).getMValueTv()?.text.toString() == "%04d".format(storeId % 10000) }
        val switch = item(rule, R.id.isOpen).getMSwitchButton()!!
        fun autoBarCode() = JsonParser.parseString(StandInSession.get("web/config-srv/v0/company/barcode").asJsonObject["printSetting"].asString)
                .asJsonObject["autoBarCode"].asString
        // the rule as loaded may turn the switch back off: turned on again until the server keeps it
        onScreen(switch)
        Wait.until("the rule saved") { if (switch.isShown && !switch.isChecked) switch.toggle(false); autoBarCode() == "T" }
    }

    /** A warehouse is added from the system settings' stock settings (through the + of 仓库设置) and shows in the warehouse list. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun warehouseIsAdded() {
        val system = openTapped(settingsHome(), R.id.setting_system, SystemSettingActivity::class.java)
        val stock = openTapped(system, R.id.stockSetting, StockSettingActivity::class.java)
        val warehouses = openTapped(stock, R.id.layoutWarehouseSetting, CangkuSettingActivity::class.java)
        val inUse = warehouses.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_use)
        Wait.until("the store's warehouse") { inUse.adapter!!.itemCount == 1 }
        onScreen(inUse)
        val plus = warehouses.findViewById<HeaderBar>(R.id.tabBar).getRightImageView()
        assertTrue("the + shows on the white header", testing.notWhiteOnWhite(onScreen(plus)))
        standIn.addWarehouse(warehouses, "二号仓")
        Wait.until("the new warehouse in the list") { inUse.adapter!!.itemCount == 2 }
        assertTrue(StandInSession.get("web/stock-srv/v0/warehouse/list").asJsonArray.any { it.asJsonObject["name"].asString == "二号仓" })
    }

    /** A staff member is chosen to get the new-order push from the push settings; it is saved and shown chosen again. */
    @Test
    fun orderPushReceiverIsChosen() {
        val system = openTapped(settingsHome(), R.id.setting_system, SystemSettingActivity::class.java)
        val push = openTapped(system, R.id.pushSetting, PushSettingActivity::class.java)
        fun receivers(): SelectReceiverActivity {
            standIn.tapOn(captioned(push, "新订单推送接收人"))
            val select = open(started(SelectReceiverActivity::class.java)) as SelectReceiverActivity
            Wait.until("the staff to choose from") { select.staffAdapter.data.size == 1 }
            return select
        }
        val select = receivers()
        assertFalse(select.staffAdapter.data[0].enable)
        tap(select.findViewById<View>(com.kotlin.usercenter.R.id.switchViewSpecifiedAccount))
        val staffList = select.findViewById<androidx.recyclerview.widget.RecyclerView>(com.kotlin.usercenter.R.id.rvStaff)
        Wait.until("the staff row") { staffList.findViewHolderForAdapterPosition(0) != null }
        onScreen(staffList)
        tap(staffList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(com.kotlin.usercenter.R.id.checkBox))
        tap(select.findViewById<View>(com.kotlin.usercenter.R.id.btnSave))
        Wait.until("the receivers saved") { select.isFinishing }
        val staffId = select.staffAdapter.data[0].label
        assertEquals(listOf(staffId), StandInSession.get("web/config-srv/v0/company/SystemPushPeople?pushType=2").asJsonObject["sids"].asJsonArray.map { it.asString })
        val again = receivers()
        Wait.until("the chosen staff shown") { again.staffAdapter.data[0].enable }
        assertTrue(again.findViewById<SwitchCompat>(com.kotlin.usercenter.R.id.switchViewSpecifiedAccount).isChecked)
    }

    /** The view of [screen] that reads [caption]. */
    private fun captioned(screen: Activity, caption: String): View = ArrayList<View>()
            .also { screen.window.decorView.findViewsWithText(it, caption, View.FIND_VIEWS_WITH_TEXT) }
            .singleOrNull { (it as TextView).text.toString() == caption } ?: throw AssertionError("no view reads $caption")

    /** The switches of the sales, purchase and push settings, found by their captions, are tapped and saved as each page closes; 销售价格管控 opens its page. */
    @Test
    fun settingSwitchesAreSaved() {
        val system = openTapped(settingsHome(), R.id.setting_system, SystemSettingActivity::class.java)
        fun set(row: Int, type: Class<out Activity>, loaded: (Activity) -> Boolean, vararg captions: String, more: (Activity) -> Unit = {}) {
            val page = openTapped(system, row, type)
            Wait.until("${type.simpleName} loaded") { loaded(page) }
            captions.forEach { tap(captioned(page, it)) }
            more(page)
            page.onBackPressed()
            Wait.until("${type.simpleName} saved") { page.isFinishing }
        }
        set(R.id.SalesSetting, SaleSettingActivity::class.java, { (it as SaleSettingActivity).saleSetting != null }, "查看商品成本价", "开单出库", "优先关联上次报价") {
            // the 销售价格管控 row, found by its caption, opens the sale price limits
            standIn.tapOn(captioned(it, "销售价格管控"))
            started(SalePriceLimitActivity::class.java)
        }
        set(R.id.PurchaseSetting, PurchaseSettingActivity::class.java, { (it as PurchaseSettingActivity).procurementSetting != null }, "开单入库", "优先关联上次报价")
        set(R.id.pushSetting, PushSettingActivity::class.java, { (it as PushSettingActivity).pushSetting != null }, "新订单语音", "客户注册推送")
        val sale = section("system-sale", "saleSetting")
        assertEquals(listOf("T", "T", "T"), listOf("orderGoodsCost", "orderOutStepLibrary", "priorityLastQuote").map { sale[it].asString })
        val purchase = section("system-procurement", "procurementSetting")
        assertEquals(listOf("T", "T"), listOf("orderInStepLibrary", "priorityLastQuote").map { purchase[it].asString })
        val push = section("SystemPush", "pushSetting")
        assertEquals(listOf(true, false, false, false),
                listOf("newOrderPush", "newOrderVoicePush", "clientRegisterPush", "clientRegisterVoicePush").map { push[it].asString.isEnable() })
        // 客户注册推送, saved off above, is turned on again: it is held on and the page opened once more shows it on
        set(R.id.pushSetting, PushSettingActivity::class.java, { (it as PushSettingActivity).pushSetting != null }, "客户注册推送")
        assertTrue(section("SystemPush", "pushSetting")["clientRegisterPush"].asString.isEnable())
        val again = openTapped(system, R.id.pushSetting, PushSettingActivity::class.java)
        Wait.until("the push settings loaded") { again.pushSetting != null }
        assertTrue(again.findViewById<SwitchCompat>(R.id.switchViewRegister).also { onScreen(it) }.isChecked)
    }

    /** The price decimals chosen in the system settings decide how prices show. */
    @Test
    fun priceDecimalsSetHowPricesShow() {
        val system = openTapped(settingsHome(), R.id.setting_system, SystemSettingActivity::class.java)
        fun choose(id: Int, shown: String) = openAndChoose(system, R.id.priceDecimalSetting, PriceDecimalSettingActivity::class.java,
                { it.priceDecimalSetting != null }, id, shown)
        choose(R.id.four, "0.0000")
        assertEquals("12.3456", "12.3456".formatPrice(AppSettings.priceDecimal))
        choose(R.id.two, "0.00")
        assertEquals("12.35", "12.3456".formatPrice(AppSettings.priceDecimal))
    }

    /** The costing method is chosen from the system settings, saved as its page closes and shown there. */
    @Test
    fun costingMethodIsChosen() {
        val system = openTapped(settingsHome(), R.id.setting_system, SystemSettingActivity::class.java)
        openAndChoose(system, R.id.costingMethodSetting, CostingMethodSettingActivity::class.java, { it.costingMethodSetting != null }, R.id.fixedCost, "固定成本")
    }

    /**
     * Opens [type] from the system settings' row [row]; once [loaded] (its current setting in) taps its option [option]
     * when it listens, which is then the one chosen; goes back, and waits for the row to show [shown].
     */
    private fun <A : Activity> openAndChoose(system: Activity, row: Int, type: Class<A>, loaded: (A) -> Boolean, option: Int, shown: String) {
        val intent = tapTo(system, row, type)
        val page = type.cast(open(intent))!!
        Wait.until("the current setting") { loaded(page) }
        val choice = page.findViewById<View>(option)
        Wait.until("the choices to listen") { choice.hasOnClickListeners() }
        tap(choice)
        Wait.until("the choice made") { CommonMultTextSingleSelectItemView.getBoundObject() == choice.tag }
        page.onBackPressed()
        returnTo(system, intent, page)
        Wait.until("the system settings to show $shown") { item(system, row).getRightValueText() == shown }
    }

    /** A paid sale of 30 yuan to a new client: its pay status screen's 打印 tapped; the order's id. */
    private fun printSale(mobile: String = "13900000007"): Long {
        val client = StandInSession.post("web/ucenter-srv/v0/client/create",
                """{"companyName":"东街超市","name":"钱七","mobile":"$mobile","status":"T"}""").asJsonObject["clientId"].asLong
        val order = StandInSession.order(client, "30", "30")
        val status = open(Intent(app, PayStatusActivity::class.java).putExtra("isOrder", true).putExtra("status", "SUCCESS").putExtra("payId", order))
        tap(status.findViewById(R.id.print_btn))
        return order
    }

    /** 销售打印设置 shows its header above its tabs; 打印盒子 lists the store's print box with its model and number; on 云打印机 (one sub-page at a time) the one cloud printer bought is added by its label, listed once, and chosen (a further 新增 is past the purchase), and a sale prints on it. */
    @Test
    fun cloudPrinterIsAddedAndPrintsASale() {
        StubServer.get().recordPrintersBought(3, 1)
        StubServer.get().recordPrintersBought(2, 1)
        StandInSession.post("web/print-srv/v0/print/device-set", """{"deviceId":"B1001","deviceKey":"K1001","type":2}""")
        val printHome = openTapped(settingsHome(), R.id.PrintSetting, PrintSettingHomeActivity::class.java)
        val settings = open(tapTo(printHome, R.id.SalesSetting, PrintSettingActivity::class.java)) as AppCompatActivity
        val header = onScreen(settings.findViewById(R.id.tabBar))
        val tabs = onScreen(settings.findViewById(R.id.magic_indicator)) as android.view.ViewGroup
        assertTrue(IntArray(2).also { header.getLocationOnScreen(it) }[1] + header.height <= IntArray(2).also { tabs.getLocationOnScreen(it) }[1])
        // 打印盒子: the print box is listed, with no 您还没配置打印盒子 over it
        val boxes = settings.supportFragmentManager.fragments.filterIsInstance<PrintServiceSettingFragment>().single()
        slideIn(settings, withText(tabs, "打印盒子")!!, boxes)
        val boxList = boxes.requireView().findViewById<RecyclerView>(R.id.print_service_list)
        Wait.until("the print box's row") { boxList.findViewHolderForAdapterPosition(0) != null }
        val boxRow = onScreen(boxList.findViewHolderForAdapterPosition(0)!!.itemView)
        // with the model it was added as
        assertEquals("产品型号：打印盒子", boxRow.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("终端编号：B1001", boxRow.findViewById<TextView>(R.id.tv_number).text.toString())
        assertTrue(ArrayList<View>().also { boxes.requireView().findViewsWithText(it, "您还没配置打印盒子", View.FIND_VIEWS_WITH_TEXT) }.none { it.isShown })
        val cloudTabs = settings.supportFragmentManager.fragments.filterIsInstance<CloudPrintTabFragment>().single()
        slideIn(settings, withText(tabs, "云打印机")!!, cloudTabs)
        assertFalse(cloudTabs.requireView().findViewById<View>(R.id.content2).isShown)
        val cloud = settings.supportFragmentManager.fragments.filterIsInstance<CloudPrintSettingFragment>().single()
        val add = cloud.requireView().findViewById<View>(R.id.add_btn)
        // the list of the printers (none yet) follows the printers the store bought; the second 新增 shows under a list only
        Wait.until("the store's printers") { add.hasOnClickListeners() && !cloud.requireView().findViewById<View>(R.id.add_layout2).isShown }
        tap(add)
        val addIntent = started(ConfigPrintActivity::class.java)
        val config = open(addIntent) as ConfigPrintActivity
        (onScreen(config.findViewById<CommonEditItemView>(R.id.mAcount).editText!!) as EditText).setText("C2001")
        (onScreen(config.findViewById<CommonEditItemView>(R.id.mPwd).editText!!) as EditText).setText("K2001")
        tap(config.findViewById(R.id.confirm))
        returnTo(settings, addIntent, config)
        val list = cloud.requireView().findViewById<RecyclerView>(R.id.print_list)
        Wait.until("the printer's row") { list.findViewHolderForAdapterPosition(0) != null }
        // its model, then its label's key and number
        assertEquals("产品型号：云打印机\n校验码：K2001\n制造编号：C2001",
                list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CommonSimpleTextItemView>(R.id.dispalyItem).getLeftLabel()!!.text.toString())
        // the one bought is added: the 新增 under it tells so, and the printer is listed once
        tap(cloud.requireView().findViewById(R.id.add_btn2))
        Wait.until("the buy-limit tip") { (ShadowDialog.getLatestDialog() as? InputTipDialog)?.isShowing == true }
        assertTrue(withText(ShadowDialog.getLatestDialog().window!!.decorView, "您购买的1台云针式打印机已全部添加，不能继续添加")?.isShown == true)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(com.kotlin.base.R.id.confirm))
        assertEquals(1, list.adapter!!.itemCount)
        standIn.tapOn(list.findViewHolderForAdapterPosition(0)!!.itemView)
        Wait.until("the printer chosen") { StandInSession.get("web/print-srv/v0/print/setting").asJsonObject["deviceName"]?.asString == "云打印机" }

        val jobs = mutableListOf<Long?>()
        val printed = Bus.getBus().ofType(PrintContentEvent::class.java).subscribe { jobs += it.jobId }
        val order = printSale()
        Wait.until("the print job") { jobs.isNotEmpty() }
        printed.dispose()
        val job = StandInSession.get("web/print-srv/v0/print/job-status/${jobs.single()}").asJsonObject
        assertEquals(order, job["orderId"].asLong)
        assertEquals(StandInSession.get("web/print-srv/v1/print/device-list?type=3").asJsonObject["list"].asJsonArray.single().asJsonObject["id"].asLong,
                job["deviceId"].asLong)
    }

    /** 销售打印设置 opened from the print settings and slid to its 云打印机 tab: the screen and the tab's page (its sub-pages' tabs tab1, tab2). */
    private fun cloudPrinterTabs(): Pair<AppCompatActivity, CloudPrintTabFragment> {
        val printHome = openTapped(settingsHome(), R.id.PrintSetting, PrintSettingHomeActivity::class.java)
        val settings = open(tapTo(printHome, R.id.SalesSetting, PrintSettingActivity::class.java)) as AppCompatActivity
        val cloudTabs = settings.supportFragmentManager.fragments.filterIsInstance<CloudPrintTabFragment>().single()
        slideIn(settings, withText(settings.findViewById(R.id.magic_indicator), "云打印机")!!, cloudTabs)
        return settings to cloudTabs
    }

    /** A store that bought no cloud or tag printer sees the purchase hint on each 云打印机 sub-page, and no 新增 under it. */
    @Test
    fun noPrinterBoughtShowsNoAdd() {
        val (settings, cloudTabs) = cloudPrinterTabs()
        for ((tab, page) in listOf(R.id.tab1 to CloudPrintSettingFragment::class.java, R.id.tab2 to CloudTagPrintSettingFragment::class.java)) {
            tap(cloudTabs.requireView().findViewById(tab))
            val view = settings.supportFragmentManager.fragments.filterIsInstance(page).single().requireView()
            Wait.until("the purchase hint") { view.findViewById<TextView>(R.id.empty_text).let { it.isShown && it.text.startsWith("请先联系我们") } }
            assertFalse(view.findViewById<View>(R.id.add_layout2).isShown)
        }
    }

    /** A store that bought two tag printers adds the second with the 新增 under the first (the page sends their model, MT-2120T, as the number of each); it is listed with its terminal number. */
    @Test
    fun secondTagPrinterIsAdded() {
        StubServer.get().recordPrintersBought(5, 2)
        StandInSession.post("web/print-srv/v0/print/device-set", """{"deviceId":"MT-2120T","deviceKey":"T1001","type":5}""")
        val (settings, cloudTabs) = cloudPrinterTabs()
        tap(cloudTabs.requireView().findViewById(R.id.tab2))
        val tags = settings.supportFragmentManager.fragments.filterIsInstance<CloudTagPrintSettingFragment>().single()
        val add = tags.requireView().findViewById<View>(R.id.add_btn2)
        Wait.until("the 新增 under the first printer") { add.isShown && add.hasOnClickListeners() }
        tap(add)
        val addIntent = started(ConfigPrintActivity::class.java)
        val config = open(addIntent) as ConfigPrintActivity
        (onScreen(config.findViewById<CommonEditItemView>(R.id.mPwd).editText!!) as EditText).setText("T1002")
        tap(config.findViewById(R.id.confirm))
        returnTo(settings, addIntent, config)
        val list = tags.requireView().findViewById<RecyclerView>(R.id.print_list)
        Wait.until("the second printer's row") { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("产品型号：云标签打印机\n终端编号：T1002",
                list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CommonSimpleTextItemView>(R.id.dispalyItem).getLeftLabel()!!.text.toString())
    }

    /** A QR code scanned on the add-printer page that is no printer's label (its token no Base64 of one) is refused with a tip, and the page stays. */
    @Test
    fun scannedCodeOfNoPrinterIsRefused() {
        val config = open(Intent(app, ConfigPrintActivity::class.java).putExtra("type", 3))
        val scan = tapTo(config, R.id.scan_btn, HwScanQRCodeActivity::class.java)
        shadowOf(config).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("ScanQRCode", "https://shop.example/login?token=12345"))
        Wait.until("the refusal") { ShadowToast.getTextOfLatestToast() == "请扫描有效的二维码" }
        assertFalse(config.isFinishing)
    }

    /** A Bluetooth printer found nearby is picked for sales: the app connects to it, the server keeps the choice, and the device gets a sale's receipt. */
    @Test
    fun bluetoothPrinterIsPicked() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("BT-58")
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED)

        val printHome = openTapped(settingsHome(), R.id.PrintSetting, PrintSettingHomeActivity::class.java) as AppCompatActivity
        val homePage = printHome.supportFragmentManager.fragments.filterIsInstance<PrintSettingHomeFragment>().single()
        val settings = open(tapTo(printHome, R.id.SalesSetting, PrintSettingActivity::class.java)) as AppCompatActivity
        var bluetooth: BuleToothPrintSettingFragment? = null
        Wait.until("the Bluetooth tab") {
            bluetooth = settings.supportFragmentManager.fragments.filterIsInstance<BuleToothPrintSettingFragment>().firstOrNull()
            bluetooth?.adapter != null
        }
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer))
        Wait.until("the printer in the list") { bluetooth!!.adapter!!.data.size == 1 }
        val devices = bluetooth!!.requireView().findViewById<RecyclerView>(R.id.device_list)
        Wait.until("the printer's row on screen") { devices.findViewHolderForAdapterPosition(0)?.itemView?.isShown == true }
        onScreen(devices)
        tap(devices.findViewHolderForAdapterPosition(0)!!.itemView)
        Wait.until("the printer chosen on the server") { StandInSession.get("web/print-srv/v0/print/setting").asJsonObject["deviceName"]?.asString == "BT-58" }
        Wait.until("the connection to the printer") { PrinterManager.getInstance(app).isConnected() }
        val sink = shadowOf(PrinterDevice.sockets.last()).outputStreamSink
        printSale()
        var service: Intent? = null
        Wait.until("the print service") { service = shadowOf(app).nextStartedService; service?.component?.className == BluetoothPrintService::class.java.name }
        Robolectric.buildIntentService(BluetoothPrintService::class.java, service).create().startCommand(0, 1)
        val receipt = java.io.ByteArrayOutputStream()
        Wait.until("the sale's receipt printed") { receipt.write(ByteArray(sink.available()).also { sink.read(it) }); String(receipt.toByteArray(), charset("GBK")).contains("提供技术支持") }
        val text = String(receipt.toByteArray(), charset("GBK"))
        assertTrue(text, text.contains("销售单") && text.contains("合计：30.00  已收：30.00"))

        controllers[printHome]!!.pause().resume()
        Wait.until("the print settings home to show the printer") {
            homePage.requireView().findViewById<CommonTextItemView>(R.id.SalesSetting).getRightValueText() == "BT-58"
        }

        // the shop switches to its second printer, BT-80: the app connects to it and the next sale's receipt prints there
        val second = adapter.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(second).setName("BT-80")
        shadowOf(second).setBondState(BluetoothDevice.BOND_BONDED)
        val socketsBefore = PrinterDevice.sockets.size
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, second))
        Wait.until("the second printer's row on screen") { devices.findViewHolderForAdapterPosition(1)?.itemView?.isShown == true }
        onScreen(devices)
        tap(devices.findViewHolderForAdapterPosition(1)!!.itemView)
        Wait.until("BT-80 chosen on the server") { StandInSession.get("web/print-srv/v0/print/setting").asJsonObject["deviceName"]?.asString == "BT-80" }
        Wait.until("the connection to BT-80") { PrinterDevice.sockets.size > socketsBefore && BluetoothPrinter.getOutputStream() === PrinterDevice.sockets.last().outputStream }
        val secondSink = shadowOf(PrinterDevice.sockets.last()).outputStreamSink
        printSale("13900000008")
        Wait.until("the print service") { service = shadowOf(app).nextStartedService; service?.component?.className == BluetoothPrintService::class.java.name }
        Robolectric.buildIntentService(BluetoothPrintService::class.java, service).create().startCommand(0, 1)
        val secondReceipt = java.io.ByteArrayOutputStream()
        Wait.until("the sale's receipt printed on BT-80") { secondReceipt.write(ByteArray(secondSink.available()).also { secondSink.read(it) }); String(secondReceipt.toByteArray(), charset("GBK")).contains("提供技术支持") }
    }

    /** The tag printer's paper size (标签打印设置 -> 纸张大小) is picked from its list and saved with the tag template. */
    @Test
    fun tagPaperSizeIsPicked() {
        val printHome = openTapped(settingsHome(), R.id.PrintSetting, PrintSettingHomeActivity::class.java)
        val tags = openTapped(printHome, R.id.tag_template, TagPrinterTemplateActivity::class.java)
        val paper = item(tags, R.id.paper_size)
        Wait.until("the tag template's paper size") { paper.getRightValueText() == "40*30" }
        tap(paper)
        val sizes = tags.findViewById<RecyclerView>(R.id.page_size_list)
        Wait.until("the paper sizes") { sizes.isShown && sizes.findViewHolderForAdapterPosition(1) != null }
        onScreen(sizes)
        tap(sizes.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals("50*30mm", paper.getRightValueText())
        tap(tags.findViewById<View>(R.id.mSaveBtn))
        Wait.until("the tag template saved") {
            StandInSession.get("web/print-srv/v0/tag-template/list").asJsonArray[0].asJsonObject["pageSize"].asInt == 2
        }
    }

    /** A sales order template is chosen by its row's check box from the print settings: the server keeps it and the check mark moves to it. */
    @Test
    fun salesTemplateIsChosen() {
        // another device of the store added a second sales order template
        StandInSession.post("web/print-srv/v1/template/create", """{"type":1,"name":"大字模板"}""")
        val printHome = openTapped(settingsHome(), R.id.PrintSetting, PrintSettingHomeActivity::class.java)
        val templates = open(tapTo(printHome, R.id.od_template, PrintTemplateActivity::class.java))
        val rows = templates.findViewById<RecyclerView>(R.id.mRecyclerView)
        fun row(i: Int) = rows.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        fun marked(i: Int) = row(i)!!.let { it.image_check_mulit!!.isShown && it.image_check_mulit!!.compoundDrawables[0] === it.multImage }
        Wait.until("the two templates, the standard one checked") { row(1)?.image_check_mulit?.isShown == true && marked(0) && !marked(1) }
        onScreen(rows)
        tap(row(1)!!.image_check_mulit!!)
        Wait.until("the second template chosen on the server") {
            StandInSession.get("web/print-srv/v0/print/setting").asJsonObject["salesTemplate"]?.asString == "大字模板"
        }
        Wait.until("the check mark on the second template alone") { !marked(0) && marked(1) }
    }

    /** A print template's custom QR code is added from 自定义 on the QR code page: its picture box opens the gallery. */
    @Test
    fun customQRCodeIsPickedFromTheGallery() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val qrPage = open(Intent(app, PrintQRCodeSetActivity::class.java).putExtra("templateType", 2))
        val custom = open(tapTo(qrPage, R.id.layoutCustomSelect, CustomPrintQRCodeActivity::class.java))
        // the user reads the page before tapping (the gallery refuses taps within 0.8 s of the clock's start)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        tap(custom.findViewById<View>(R.id.flQRCodeBg))
        var gallery: Intent? = null
        Wait.until("the gallery") { gallery = shadowOf(app).nextStartedActivity; gallery != null }
        assertTrue(gallery!!.component!!.className, gallery!!.component!!.className.startsWith("com.luck.picture"))
    }

    /** The sales template's body fields (打印设置 -> 销售单模版 -> the template -> 表体) list each field across the page, 件数 and 散数 with their tips too. */
    @Test
    fun templateBodyFieldsAreListed() {
        val printHome = openTapped(settingsHome(), R.id.PrintSetting, PrintSettingHomeActivity::class.java)
        val templates = openTapped(printHome, R.id.od_template, PrintTemplateActivity::class.java)
        val list = templates.findViewById<RecyclerView>(R.id.mRecyclerView)
        Wait.until("the store's template") { list.findViewHolderForAdapterPosition(0) != null }
        onScreen(list)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mSelectItemView))
        var body: View? = null
        Wait.until("the template's settings") {
            body = templates.findViewById(R.id.tableContent)
            body?.isShown == true && body!!.hasOnClickListeners() && templates.templateDetail?.name == "标准模板"
        }
        Wait.until("the template's 份数") { item(templates, R.id.printNum).getRightValueText() == "1份" }
        tap(body!!)
        var content: TemplateContentConfigFragment? = null
        Wait.until("the body fields") {
            content = templates.supportFragmentManager.fragments.filterIsInstance<TemplateContentConfigFragment>().firstOrNull()
            content?.itemChooseAdapter?.itemCount ?: 0 > 0
        }
        val fields = content!!.items.map { it.id }
        val rows = content!!.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).let { pager ->
            (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<RecyclerView>().single { it.adapter === content!!.itemChooseAdapter }
        }
        onScreen(rows)
        listOf("goodsName" to "商品名称", "numberOfPieces" to "件数", "fraction" to "散数").forEach { (id, label) ->
            val position = fields.indexOf(id)
            rows.scrollToPosition(position)
            var row: CommonMultSelectItemView? = null
            Wait.until("the $label row across the list") {
                row = rows.findViewHolderForAdapterPosition(position)?.itemView as CommonMultSelectItemView?
                row != null && row!!.width == rows.width
            }
            assertEquals(label, row!!.getTvKey()!!.text.toString())
            if (id == "goodsName") return@forEach
            // 件数 and 散数: the name opens its 说明 tip over the screen; the tip's close button closes it
            tap(row!!.getTvKey()!!)
            val adapter = content!!.itemChooseAdapter!!
            var tip: BasePopupWindow? = null
            Wait.until("the $label tip") { tip = if (id == "fraction") adapter.fractionOfPiecesDialog else adapter.numberOfPiecesDialog; tip?.isShowing == true }
            assertTrue(tip!!.findViewById<TextView>(R.id.tvTips).text.startsWith(if (id == "fraction") "散件的下单数量" else "1、整件的下单数量"))
            tap(tip!!.findViewById<View>(R.id.imageClose))
            Wait.until("the $label tip closed") { !tip!!.isShowing }
        }
        // 条码's value (its barcode settings, 条码设置) opens its page
        val barcode = fields.indexOf("barcodeList")
        rows.scrollToPosition(barcode)
        Wait.until("the 条码 row") { rows.findViewHolderForAdapterPosition(barcode) != null }
        standIn.tapOn((rows.findViewHolderForAdapterPosition(barcode)!!.itemView as CommonMultSelectItemView).getMoreTextView()!!)
        started(BarcodeSetActivity::class.java)
        // 表头 (back to the template's settings): 店名's input box is on the screen and takes what is typed
        tap(templates.findViewById<HeaderBar>(R.id.tabBar).getLeftView())
        Wait.until("the template's settings again") { templates.findViewById<View>(R.id.tableHead)?.isShown == true }
        tap(templates.findViewById<View>(R.id.tableHead))
        var head: RecyclerView? = null
        Wait.until("the head fields") {
            head = content!!.view?.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)?.let { pager ->
                (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<RecyclerView>().firstOrNull { it.adapter === content!!.itemChooseAdapter }
            }
            content!!.items.any { it.id == "storeName" } && head?.findViewHolderForAdapterPosition(content!!.items.indexOfFirst { it.id == "storeName" }) != null
        }
        val storeName = content!!.items.indexOfFirst { it.id == "storeName" }
        val edit = (head!!.findViewHolderForAdapterPosition(storeName)!!.itemView as CommonMultSelectItemView).getMoreEdit()!!
        standIn.tapOn(edit)
        edit.setText("新店名")
        Wait.until("the typed 店名") { content!!.items[storeName].content == "新店名" }
    }

    /** Touches a template setting's [row] (its screen, [templates]) and picks the [index]th of the choice it opens, [title] ([shown] first reads the choice's page): the choice's text. */
    private fun pickTemplateSetting(templates: PrintTemplateActivity, row: CommonTextItemView, title: String, index: Int, shown: (View) -> Unit = {}): String {
        Wait.until("the $title row") { row.isShown && row.hasOnClickListeners() }
        standIn.tapOn(row)
        var choices: RecyclerView? = null
        Wait.until("the $title choice") {
            choices = templates.supportFragmentManager.fragments.filterIsInstance<TemplateConfigSelectFragment>().firstOrNull()?.view?.findViewById(R.id.mCommonRv)
            templates.findViewById<HeaderBar>(R.id.tabBar).getTitleView().text == title && choices?.isShown == true && choices!!.findViewHolderForAdapterPosition(index) != null
        }
        onScreen(choices!!)
        shown(choices!!.parent as View)
        val choice = choices!!.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView)
        val text = choice.getTvKey()!!.text.toString()
        tap(choice)
        return text
    }

    /** A template's 份数 opens its choice, 打印份数; the one picked shows on the row, is saved with the template and is there when it is opened again. Leaving a changed template asks in words. A new template's 纸张大小 and 字号 open theirs too, each with its own tip alone; with no name it is not saved. */
    @Test
    fun templateSettingsAreChosenAndSaved() {
        val printHome = openTapped(settingsHome(), R.id.PrintSetting, PrintSettingHomeActivity::class.java)
        val templates = openTapped(printHome, R.id.od_template, PrintTemplateActivity::class.java)
        val list = templates.findViewById<RecyclerView>(R.id.mRecyclerView)
        val count by lazy { item(templates, R.id.printNum) }
        fun openTheTemplate() {
            Wait.until("the store's template") { list.isShown && list.findViewHolderForAdapterPosition(0) != null }
            onScreen(list)
            tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mSelectItemView))
            Wait.until("the template's settings") { templates.templateDetail?.name == "标准模板" && count.isShown }
        }
        openTheTemplate()
        assertEquals("1份", count.getRightValueText())
        assertEquals("2份", pickTemplateSetting(templates, count, "打印份数", 1))
        Wait.until("2份 on the 份数 row") { count.isShown && count.getRightValueText() == "2份" }
        tap(templates.findViewById<HeaderBar>(R.id.tabBar).getRightTextView())
        Wait.until("the template saved") { list.isShown }
        openTheTemplate()
        assertEquals("two", templates.templateDetail!!.extension!!.printNum)
        assertEquals("2份", count.getRightValueText())

        // a new template (back from this one, its changes left): 纸张大小 (120mm) and 字号 (大)
        tap(templates.findViewById<HeaderBar>(R.id.tabBar).getLeftView())
        Wait.until("the discard question") { (ShadowDialog.getLatestDialog() as? InputTipDialog)?.isShowing == true }
        // the question is in words on the dialog
        assertTrue(withText(ShadowDialog.getLatestDialog().window!!.decorView, "直接返回将不会保存修改的数据\n确认要直接返回吗？")?.isShown == true)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(com.kotlin.base.R.id.confirm))
        Wait.until("the template list") { list.isShown }
        tap(templates.findViewById<HeaderBar>(R.id.tabBar).getRightTextView())
        val size = item(templates, R.id.pageSize)
        val sizeTip = "打印纸的宽度 单位毫米"
        assertEquals("120mm打印纸", pickTemplateSetting(templates, size, "纸张尺寸", 3) { page ->
            assertTrue(withText(page, sizeTip)?.isShown == true)
        })
        Wait.until("120mm on the 纸张大小 row") { size.isShown && size.getRightValueText() == "120mm" }
        val font = item(templates, R.id.fontSize)
        // 字号's choice shows no tip of 纸张大小's
        assertEquals("大", pickTemplateSetting(templates, font, "字号大小", 2) { page ->
            assertFalse(withText(page, sizeTip)?.isShown == true)
        })
        Wait.until("大 on the 字号 row") { font.isShown && font.getRightValueText() == "大" }
        assertEquals("large", templates.templateDetail!!.extension!!.fontSize)
        // saved with no name: refused, and the store's templates stay the standard one alone
        tap(templates.findViewById<HeaderBar>(R.id.tabBar).getRightTextView())
        Wait.until("the refusal") { ShadowToast.getTextOfLatestToast() == "请输入模板名称" }
        assertEquals(listOf("标准模板"), StandInSession.get("web/print-srv/v0/template/list?type=1").asJsonArray.map { it.asJsonObject["name"]?.asString })
    }

    /** A new template on 241mm paper shows 打印宽; its name opens its tip, which slides up from below into its place as it shows. */
    @Test
    fun printWidthTipSlidesIn() {
        val printHome = openTapped(settingsHome(), R.id.PrintSetting, PrintSettingHomeActivity::class.java)
        val templates = openTapped(printHome, R.id.od_template, PrintTemplateActivity::class.java)
        Wait.until("the template list") { templates.findViewById<RecyclerView>(R.id.mRecyclerView).isShown }
        tap(templates.findViewById<HeaderBar>(R.id.tabBar).getRightTextView())
        assertEquals("241mm打印纸", pickTemplateSetting(templates, item(templates, R.id.pageSize), "纸张尺寸", 4))
        val width = item(templates, R.id.printWith)
        Wait.until("打印宽") { width.isShown }
        tap(width.getMLabelTv()!!)
        val tip = templates.supportFragmentManager.fragments.filterIsInstance<com.kotlin.settingcenter.ui.setting.print.TemplateConfigFragment>().single().printTipDialog!!
        var slide: android.view.animation.Animation? = null
        Wait.until("the 打印宽 tip sliding") { slide = shadowOf(tip.contentView).animations.firstOrNull(); tip.isShowing && slide != null }
        // the slide read over its time: a whole height below its place at its start, in its place at its end
        val content = tip.contentView
        val show = slide!!.apply { initialize(content.width, content.height, content.width, content.height); startTime = 0 }
        fun offsetAt(time: Long) = FloatArray(9).also { android.view.animation.Transformation().apply { show.getTransformation(time, this) }.matrix.getValues(it) }[android.graphics.Matrix.MTRANS_Y]
        assertTrue(content.height > 0)
        assertEquals(listOf(content.height.toFloat(), 0f), listOf(offsetAt(0), offsetAt(show.duration)))
    }

    /** The help center (opened by its route, as home's drawer opens it) shows the help desk and starts its chat; contact us sends a request. */
    @Test
    fun helpCenterAndContactUs() {
        AccountInfoCache.saveAccountInfo(AccountManager.fetchAccountInfo().await())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
        // a dialer that takes any tel: number; dialed() is the number the next call hands it
        ComponentName("dialer", "Dialer").let { shadowOf(app.packageManager).addActivityIfNotPresent(it)
            shadowOf(app.packageManager).addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") }) }
        fun dialed(): String { var dial: Intent? = null
            Wait.until("the dialer") { dial = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_DIAL }; dial != null }
            return dial!!.dataString!! }
        ARouter.getInstance().build("/altaRia/help/center").navigation()
        val help = open(started(HelpActivity::class.java))
        val desk = help.findViewById<TextView>(R.id.service_service_name)
        Wait.until("the help desk shown") { desk.text.toString() == "在线客服" && desk.isShown }
        tap(help.findViewById<View>(R.id.service_service_chat))
        Wait.until("the help desk chat") { ShadowLog.getLogsForTag("TUIConversationUtils").any { it.msg.endsWith("4000000000") } }
        // the 400 line shows the hotline and its dialog's 呼叫 dials it (the dialog's box wants some text first)
        assertEquals("4000000000", help.findViewById<TextView>(R.id.nd_400_btn).text.toString())
        tap(help.findViewById<View>(R.id.nd_400_btn_layout))
        Wait.until("the help center's call dialog") { (ShadowDialog.getLatestDialog() as? InputTipDialog)?.isShowing == true }
        val helpCall = ShadowDialog.getLatestDialog() as InputTipDialog
        helpCall.findViewById<EditText>(com.kotlin.base.R.id.search_goods_sch).setText("1")
        tap(helpCall.findViewById<View>(com.kotlin.base.R.id.confirm))
        assertEquals("tel:4000000000", dialed())

        ARouter.getInstance().build("/altaRia/help/contactUs").navigation()
        val contact = open(started(ContactUsActivity::class.java))
        tap(contact.findViewById<View>(R.id.mContactUs))
        Wait.until("the contact request answered") { (ShadowDialog.getLatestDialog() as? InputTipDialog)?.isShowing == true }
        val answer = ShadowDialog.getLatestDialog() as InputTipDialog
        tap(answer.findViewById<View>(com.kotlin.base.R.id.confirm))
        Wait.until("the answer closed") { !answer.isShowing }
        // the help line asks before calling; its confirm button dials the hotline
        tap(contact.findViewById<View>(R.id.nd_400_btn_layout))
        Wait.until("the call dialog") { (ShadowDialog.getLatestDialog() as? InputTipDialog)?.let { it !== answer && it.isShowing } == true }
        val call = ShadowDialog.getLatestDialog() as InputTipDialog
        tap(call.findViewById<View>(com.kotlin.base.R.id.confirm))
        Wait.until("the call dialog closed") { !call.isShowing }
        assertEquals("tel:4000000000", dialed())
    }
}
