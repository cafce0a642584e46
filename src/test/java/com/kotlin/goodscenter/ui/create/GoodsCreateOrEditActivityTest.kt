package com.kotlin.goodscenter.ui.create

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.kotlin.base.widgets.TipDialog
import com.kotlin.base.widgets.InputTipDialog
import server.StubServer
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.AccountManager
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.widget.EditText
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.Parcel
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.api2.GoodsSearchApi
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.ext.applySchedulers
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.ui.photobrower.PhotoBrowserActivity
import com.kotlin.clientcenter.StandInSession
import com.kotlin.clientcenter.StandInSession.await
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrBeanOptionReq
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.respository.AttrRepository
import com.kotlin.goodscenter.service.impl.AttrServiceImpl
import com.kotlin.goodscenter.service.impl.SearchServiceImpl
import com.kotlin.goodscenter.ui.create.activity.CustomFieldSelectActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrOptionsSelectActivity
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrSelectActivity
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrsSaleSettingActivity
import com.kotlin.goodscenter.ui.create.category.select.SelectCategoryActivity
import com.kotlin.goodscenter.ui.create.fragment.GoodsBaseMesageFragment
import com.kotlin.goodscenter.ui.create.fragment.GoodsMoreMessageFragment
import com.kotlin.goodscenter.ui.create.jd.ImportJdGoodsDialogFragment
import com.kotlin.goodscenter.ui.create.qrcode.GoodsQRCodeInputActivity
import com.kotlin.goodscenter.ui.create.qrcode.GoodsScanQRListActivity
import com.kotlin.goodscenter.ui.service.GoodsImageUploadService
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.kotlin.goodscenter.weiget.unit.GoodsUnitDialog
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.StandInRule
import testing.returnTo
import testing.Wait
import testing.framesUntilOnScreen
import testing.onScreen
import testing.tap
import java.io.File
import java.time.Duration

/** The new-goods screen saves what is typed into its form (a unit name and price in its grid, a barcode, a picture and a warning number; the store's option field opens its choices), the goods search then finds it, and an edit keeps them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GoodsCreateOrEditActivityTest {

    @get:Rule val standIn = StandInRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /** The next screen [from] started, checked to be [type]: its intent. */
    private fun started(from: Activity, type: Class<*>): Intent {
        var intent: Intent? = null
        Wait.until("${type.simpleName} started") { intent = shadowOf(from).nextStartedActivity; intent != null }
        assertEquals(type.name, intent!!.component!!.className)
        return intent!!
    }

    /** The pictures' upload the save started, run as the system runs the service. */
    private fun runPictureUpload() {
        var intent: Intent? = null
        Wait.until("the picture upload") { intent = shadowOf(app).nextStartedService; intent != null }
        assertEquals(GoodsImageUploadService::class.java.name, intent!!.component!!.className)
        Robolectric.buildIntentService(GoodsImageUploadService::class.java, intent).create().startCommand(0, 1)
    }

    /** The grid's first input cell of [type] (the unit's name, or a price), once shown. */
    private fun gridCell(grid: UnitEditTabLayout, type: Int): EditText {
        var cell: EditText? = null
        Wait.until("the grid's cell of type $type") {
            val at = grid.mUnitBeanList.indexOfFirst { it.type == type }
            cell = grid.findViewById<RecyclerView>(R.id.mRecyclerView)?.findViewHolderForAdapterPosition(at)?.itemView?.findViewById(R.id.ed_name)
            cell?.isShown == true
        }
        return cell!!
    }

    private fun detail(goodsId: Long?) = RetrofitFactory.instance.create(GoodsSearchApi::class.java)
        .getGoods(GoodsDetailBeanReq(goodsId = goodsId)).applySchedulers().await()

    /** A finger on the form's picture add tile (the gallery refuses taps within 0.8 s of the clock's start). */
    private fun tapAddTile(form: GoodsBaseMesageFragment) {
        val pictures = form.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        Wait.until("the add tile") { pictures.findViewHolderForAdapterPosition(0) != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        onScreen(pictures)
        tap(pictures.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.fiv))
    }

    @Test
    fun savesTheGoodsTypedIntoTheForm() {
        val (activity, form, origin) = originField()
        // the option field's row opens its choices by a touch (left without a choice)
        standIn.tapOn(origin)
        val choices = started(activity, CustomFieldSelectActivity::class.java)
        assertEquals("选择产地", choices.getStringExtra("title"))
        // backed out of the choices, as the system answers the form
        shadowOf(activity).receiveResult(choices, Activity.RESULT_CANCELED, null)
        // the 分类 row opens the category picker by a touch (left without a choice)
        standIn.tapOn(form.requireView().findViewById(R.id.cateGoryItem))
        shadowOf(activity).receiveResult(started(activity, SelectCategoryActivity::class.java), Activity.RESULT_CANCELED, null)
        val goodsName = form.requireView().findViewById<CommonTextItemView>(R.id.item_goods_name)
        onScreen(goodsName)
        goodsName.setRightText("橙汁")
        // the unit and price grid: the unit's name typed as 瓶, its first price as 12
        val grid = form.requireView().findViewById<UnitEditTabLayout>(R.id.mTabPriceTabLayout)
        val unitName = gridCell(grid, BaseUnitTabLayout.getUnitTypeThree())
        tap(unitName)
        unitName.requestFocus()
        unitName.setText("瓶")
        val price = gridCell(grid, BaseUnitTabLayout.getUnitTypeFour())
        onScreen(price).requestFocus()
        price.setText("12")
        // a barcode: the barcode row opens the barcode list by a touch, whose input screen takes the typed code (for the one unit)
        standIn.tapOn(form.requireView().findViewById<View>(R.id.item_scan))
        val listIntent = started(activity, GoodsScanQRListActivity::class.java)
        val list = standIn.open(GoodsScanQRListActivity::class.java, listIntent)
        val listHeader = list.findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)
        tap(listHeader.imageCenterRight!!)
        val inputIntent = started(list, GoodsQRCodeInputActivity::class.java)
        val input = standIn.open(GoodsQRCodeInputActivity::class.java, inputIntent)
        val code = input.findViewById<EditText>(R.id.scanCode)
        onScreen(code)
        code.setText("6901234567892")
        tap(input.findViewById<Button>(R.id.mSaveBtn))
        returnTo(list, inputIntent, input)
        tap(listHeader.leftIcon)
        returnTo(activity, listIntent, list)
        Wait.until("the barcode on the form") { form.requireView().findViewById<CommonTextItemView>(R.id.item_scan).rightText == "6901234567892" }
        // a picture: the add tile checks the store's space and opens the gallery, whose pick comes back to the form
        val photo = File(app.cacheDir, "orange.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tapAddTile(form)
        var gallery: Intent? = null
        Wait.until("the gallery") { gallery = shadowOf(activity).nextStartedActivity; gallery != null }
        shadowOf(activity).receiveResult(gallery!!, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia.generateLocalMedia(photo.absolutePath, "image/png"))))
        Wait.until("the picked picture") { form.getAdapterImages().size == 1 }
        // the warning number, on the 更多信息 tab
        fun tab(v: View): View? = if (v is TextView && v.text == "更多信息") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { tab(g.getChildAt(it)) } }
        tap(tab(activity.findViewById(R.id.magic_indicator))!!)
        val more = activity.supportFragmentManager.fragments.filterIsInstance<GoodsMoreMessageFragment>().single()
        val warning = more.requireView().findViewById<EditText>(R.id.etWarningInventory)
        framesUntilOnScreen(warning)
        warning.setText("5")
        tap(activity.findViewById<Button>(R.id.mSaveButton))
        Wait.until("the screen closing after the save") { activity.isFinishing }
        runPictureUpload()

        val found = SearchServiceImpl().searchGoods(SearchGoodReq(keyword = "橙")).await()
        assertEquals(listOf("橙汁"), found.goods!!.map { it.goodsName })
        // the unit's name and its price come from the grid
        val detail = RetrofitFactory.instance.create(GoodsSearchApi::class.java)
            .getGoods(GoodsDetailBeanReq(goodsId = found.goods!![0].goodsId)).applySchedulers().await()
        assertEquals(listOf("瓶"), detail.goodsUnit!!.map { it.unitName })
        assertEquals(listOf("12"), detail.priceLists!!.map { it.price }.filter { it != "0" })
        val goodsId = found.goods!![0].goodsId
        assertEquals(listOf("6901234567892"), detail.barcodeLists!!.map { it.barcode })
        assertEquals(5L, detail.forewarnNum)
        Wait.until("the uploaded picture") { detail(goodsId).resources.orEmpty().size == 1 }

        // edited (opened as the goods detail opens it) and saved under a new name, it keeps its barcode, picture and warning number
        val edit = standIn.open(GoodsCreateOrEditActivity::class.java, Intent(app, GoodsCreateOrEditActivity::class.java)
            .putExtra("GOODSBEAN", GoodsDetailBean(goodsId = goodsId)).putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_EDIT))
        val editForm = edit.supportFragmentManager.fragments.filterIsInstance<GoodsBaseMesageFragment>().single()
        val name = editForm.requireView().findViewById<CommonTextItemView>(R.id.item_goods_name)
        Wait.until("the goods on the form") { name.getRightValueText() == "橙汁" && editForm.getAdapterImages().size == 1 }
        assertEquals("瓶", gridCell(editForm.requireView().findViewById(R.id.mTabPriceTabLayout), BaseUnitTabLayout.getUnitTypeThree()).text.toString())
        onScreen(name)
        name.setRightText("鲜橙汁")
        tap(edit.findViewById<Button>(R.id.mSaveButton))
        Wait.until("the screen closing after the save") { edit.isFinishing }
        val picture = detail(goodsId).resources!!.map { it.path }
        runPictureUpload()
        Wait.until("the saved name") { detail(goodsId).goodsName == "鲜橙汁" }
        val edited = detail(goodsId)
        assertEquals(listOf("6901234567892"), edited.barcodeLists!!.map { it.barcode })
        assertEquals(5L, edited.forewarnNum)
        Wait.until("the picture saved again") { detail(goodsId).resources!!.map { it.path } == picture }
    }

    /** [intent] as the started screen gets it: through a parcel, so its extras are copies, not the caller's own objects. */
    private fun delivered(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /** The new-goods form of [activity], once it has the store's price types and a unit. */
    private fun loadedForm(activity: GoodsCreateOrEditActivity): GoodsBaseMesageFragment {
        val form = activity.supportFragmentManager.fragments.filterIsInstance<GoodsBaseMesageFragment>().single()
        Wait.until("the form with the store's price types and a unit") {
            form.isViewCreated() && form.getPriceTypeList() != null && BaseUnitTabLayout.goodsUnitList.isNotEmpty()
        }
        return form
    }

    /**
     * The new-goods screen as the logged-in account opens it (the account as loading caches it after the login: the
     * picture upload checks its store's space), the store's first custom field being the option field 产地: the screen,
     * its form once loaded, and the form's 产地 row once shown.
     */
    private fun originField(): Triple<GoodsCreateOrEditActivity, GoodsBaseMesageFragment, CommonTextItemView> {
        AccountInfoCache.saveAccountInfo(AccountManager.fetchAccountInfo().await())
        StandInSession.post("web/goods-srv/v1/Config/SaveCustomField", """{"fieldIndex":1,"fieldName":"产地","inputType":"options","options":["国产","进口"]}""")
        val activity = standIn.open(GoodsCreateOrEditActivity::class.java)
        val form = loadedForm(activity)
        val fields = form.requireView().findViewById<ViewGroup>(R.id.customFeilds)
        var origin: CommonTextItemView? = null
        Wait.until("the 产地 row") {
            origin = (0 until fields.childCount).map { fields.getChildAt(it) }.filterIsInstance<CommonTextItemView>()
                .firstOrNull { it.getMLabelTv()?.text == "产地" }
            origin != null
        }
        return Triple(activity, form, origin!!)
    }

    /** The new-goods form, once it has the store's price types and a unit, and its goods name typed as [name]: its form. */
    private fun newGoodsForm(activity: GoodsCreateOrEditActivity, name: String): GoodsBaseMesageFragment {
        val form = loadedForm(activity)
        val goodsName = form.requireView().findViewById<CommonTextItemView>(R.id.item_goods_name)
        tap(goodsName)
        goodsName.setRightText(name)
        val grid = form.requireView().findViewById<UnitEditTabLayout>(R.id.mTabPriceTabLayout)
        val unitName = gridCell(grid, BaseUnitTabLayout.getUnitTypeThree())
        tap(unitName)
        unitName.requestFocus()
        unitName.setText("瓶")
        return form
    }

    /** 保存并复制 saves the goods and keeps its name on the form for the next one, its number (A1) cleared: 保存 then saves a second 橙汁. */
    @Test
    fun saveAndCopyKeepsTheNameForTheNextGoods() {
        val activity = standIn.open(GoodsCreateOrEditActivity::class.java)
        val form = newGoodsForm(activity, "橙汁")
        val number = form.requireView().findViewById<CommonTextItemView>(R.id.enableCustomNumber)
        onScreen(number)
        number.setRightText("A1")
        tap(activity.findViewById<Button>(R.id.btnSaveAndCopy))
        val name = form.requireView().findViewById<CommonTextItemView>(R.id.item_goods_name)
        Wait.until("the copy's form") { number.getRightValueText().isNullOrEmpty() && name.getRightValueText() == "橙汁" }
        tap(activity.findViewById<Button>(R.id.mSaveButton))
        Wait.until("the screen closing after the save") { activity.isFinishing }
        assertEquals(2, SearchServiceImpl().searchGoods(SearchGoodReq(keyword = "橙汁")).await().goods!!.size)
    }

    /** A picture of the edit form, tapped, opens the photo browser; made the default there (确定), it comes back first on the form. */
    @Test
    fun aPictureMadeDefaultInTheBrowserComesFirst() {
        val goodsId = StandInSession.post("web/goods-srv/v1/Goods/Create", """{"goodsName":"鸡蛋","units":[{"unitName":"只","conversionNumber":1}],
            "resources":[{"id":1,"url":"a.png","isDefault":true},{"id":2,"url":"b.png"}]}""").asJsonObject["goodsId"].asLong
        val edit = standIn.open(GoodsCreateOrEditActivity::class.java, Intent(app, GoodsCreateOrEditActivity::class.java)
            .putExtra("GOODSBEAN", GoodsDetailBean(goodsId = goodsId)).putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_EDIT))
        val form = edit.supportFragmentManager.fragments.filterIsInstance<GoodsBaseMesageFragment>().single()
        val pictures = form.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        Wait.until("the two pictures") { form.getAdapterImages().size == 2 && pictures.findViewHolderForAdapterPosition(1) != null }
        tap(pictures.findViewHolderForAdapterPosition(1)!!.itemView)
        val browserIntent = started(edit, PhotoBrowserActivity::class.java)
        val browser = standIn.open(PhotoBrowserActivity::class.java, delivered(browserIntent))
        tap(browser.findViewById<View>(R.id.btn_confirm))
        tap(browser.findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar).leftIcon)
        returnTo(edit, browserIntent, browser)
        Wait.until("b.png first on the form") { form.getAdapterImages().map { it.url } == listOf("b.png", "a.png") }
    }

    /** An option picked for the store's option field (产地 -> 进口, a row of its choices) shows on the form's 产地 row and is saved with the goods. */
    @Test
    fun aCustomFieldOptionIsPickedAndSaved() {
        val (activity, _, origin) = originField()
        newGoodsForm(activity, "橙汁")
        standIn.tapOn(origin)
        val choicesIntent = started(activity, CustomFieldSelectActivity::class.java)
        val choices = standIn.open(CustomFieldSelectActivity::class.java, choicesIntent)
        val options = choices.findViewById<RecyclerView>(R.id.mCommonRv)
        var imported: CommonMultSelectItemView? = null
        Wait.until("the 进口 choice") {
            imported = options.findViewHolderForAdapterPosition(1)?.itemView?.findViewById(R.id.mSelectItemView)
            imported != null
        }
        onScreen(options)
        assertEquals("进口", imported!!.getTvKey()!!.text.toString())
        tap(imported!!)
        returnTo(activity, choicesIntent, choices)
        Wait.until("进口 on the 产地 row") { origin.getRightValueText() == "进口" }
        onScreen(origin)
        tap(activity.findViewById<Button>(R.id.mSaveButton))
        Wait.until("the screen closing after the save") { activity.isFinishing }
        val found = SearchServiceImpl().searchGoods(SearchGoodReq(keyword = "橙汁")).await()
        assertEquals(listOf("进口"), detail(found.goods!!.single().goodsId).customFields!!.map { it.value })
    }

    /**
     * The attributes chosen on the form (规格 -> the store's 颜色 -> its options 红 and 蓝 ticked -> 确定 -> 确定) make the goods' two SKUs, one an option, saved with it;
     * edited, its 规格 keeps an attribute in use, and 规格上下架 takes one SKU off sale and back.
     */
    @Test
    fun attributesChosenMakeTheSkus() {
        AccountInfoCache.saveAccountInfo(AccountManager.fetchAccountInfo().await())
        AttrServiceImpl().apply { repository = AttrRepository() }
            .save(AttrBeanReq("颜色", listOf(AttrBeanOptionReq("红"), AttrBeanOptionReq("蓝")))).await()
        val activity = standIn.open(GoodsCreateOrEditActivity::class.java)
        val form = newGoodsForm(activity, "雨伞")
        val attrRow = form.requireView().findViewById<CommonTextItemView>(R.id.Attr)
        standIn.tapOn(attrRow)
        val pickerIntent = started(activity, GoodsAttrSelectActivity::class.java)
        val picker = standIn.open(GoodsAttrSelectActivity::class.java, delivered(pickerIntent))
        val attrs = picker.findViewById<RecyclerView>(R.id.mRecyclerView)
        var colour: View? = null
        Wait.until("the 颜色 row") {
            colour = attrs.findViewHolderForAdapterPosition(0)?.itemView?.findViewById(R.id.layoutRoot)
            colour != null && picker.mAttrList.size == 1
        }
        onScreen(attrs)
        assertEquals("颜色", colour!!.findViewById<TextView>(R.id.tvName).text.toString())
        tap(colour!!)
        val optionsIntent = started(picker, GoodsAttrOptionsSelectActivity::class.java)
        val optionsScreen = standIn.open(GoodsAttrOptionsSelectActivity::class.java, delivered(optionsIntent))
        val options = optionsScreen.findViewById<RecyclerView>(R.id.mRecyclerView)
        Wait.until("the options 红 and 蓝") { options.adapter?.itemCount == 2 && options.findViewHolderForAdapterPosition(1) != null }
        onScreen(options)
        // 全选 ticks both options, then 确定
        assertEquals(listOf("红", "蓝"), (0..1).map { options.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvName).text.toString() })
        tap(optionsScreen.findViewById(R.id.tv_checkout))
        tap(optionsScreen.findViewById(R.id.mSaveBtn))
        returnTo(picker, optionsIntent, optionsScreen)
        Wait.until("颜色 chosen") { picker.tagAdapter.data.map { it.attrName } == listOf("颜色") }
        tap(picker.findViewById(R.id.mSaveBtn))
        returnTo(activity, pickerIntent, picker)
        Wait.until("颜色 on the form's 规格 row") { attrRow.getRightValueText() == "颜色" }
        onScreen(attrRow)
        Wait.until("the two SKUs on the form") { form.getGoodsAddBean()?.goodsAttrBean?.selectSkuList?.size == 2 }
        tap(activity.findViewById<Button>(R.id.mSaveButton))
        Wait.until("the screen closing after the save") { activity.isFinishing }
        val found = SearchServiceImpl().searchGoods(SearchGoodReq(keyword = "雨伞")).await()
        assertEquals(2, detail(found.goods!!.single().goodsId).skus!!.size)

        // the saved goods' 规格, opened from its edit form, knows the SKUs in use (红 has stock: 颜色 can't be taken off);
        // its 规格上下架 takes the single SKU 蓝 off sale and back by a touch on its row
        val goodsId = found.goods!!.single().goodsId
        fun sku(option: String) = detail(goodsId).skus!!.single { it.skuProperties!!.single().optionName == option }
        StandInSession.post("web/stock-srv/v0/inventory/adjustment", """{"goodsId":$goodsId,"skuId":${sku("红").skuId},"num":"3"}""")
        val edit = standIn.open(GoodsCreateOrEditActivity::class.java, Intent(app, GoodsCreateOrEditActivity::class.java)
            .putExtra("GOODSBEAN", GoodsDetailBean(goodsId = goodsId)).putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_EDIT))
        val editAttr = edit.supportFragmentManager.fragments.filterIsInstance<GoodsBaseMesageFragment>().single().requireView().findViewById<CommonTextItemView>(R.id.Attr)
        Wait.until("颜色 on the edit form's 规格 row") { editAttr.getRightValueText() == "颜色" }
        standIn.tapOn(editAttr)
        val specs = standIn.open(GoodsAttrSelectActivity::class.java, delivered(started(edit, GoodsAttrSelectActivity::class.java)))
        Wait.until("the SKUs in use") { specs.mSkuUsageResult != null }
        var delete: View? = null
        Wait.until("the 颜色 tag") { delete = specs.findViewById<RecyclerView>(R.id.rvTag).findViewHolderForAdapterPosition(0)?.itemView?.findViewById(R.id.imgViewDelete); delete != null }
        tap(delete!!)
        Wait.until("颜色 kept") { ShadowToast.getTextOfLatestToast() == "该规格项已产生订单，不能取消" }
        assertEquals(listOf("颜色"), specs.tagAdapter.data.map { it.attrName })
        standIn.tapOn(specs.findViewById(R.id.oprerateSale))
        val sale = standIn.open(GoodsAttrsSaleSettingActivity::class.java, started(specs, GoodsAttrsSaleSettingActivity::class.java))
        val rows = sale.findViewById<RecyclerView>(R.id.mRecyclerView)
        fun blue(): TextView? = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.attr_name) }.firstOrNull { it.text == "蓝" }
        Wait.until("the 蓝 row") { blue() != null }
        standIn.tapOn(blue()!!)
        Wait.until("蓝 off sale") { ShadowToast.getTextOfLatestToast() == " ↓ 规格下架" }
        assertEquals(listOf(false, true), listOf(sku("蓝").isSkuOnSale(), sku("红").isSkuOnSale()))
        standIn.tapOn(blue()!!)
        Wait.until("蓝 on sale") { ShadowToast.getTextOfLatestToast() == " ↑ 规格上架" }
        assertTrue(sku("蓝").isSkuOnSale())
    }

    /** The store's attribute 颜色, with its options 红 and 蓝. */
    private fun colour(): AttrBean = AttrServiceImpl().apply { repository = AttrRepository() }
        .save(AttrBeanReq("颜色", listOf(AttrBeanOptionReq("红"), AttrBeanOptionReq("蓝")))).await()

    /** The form's 规格 row opens the attribute picker, which comes back (as its 确定 does) with [options] of [attr] chosen, or no attribute for none. */
    private fun chooseAttrs(activity: GoodsCreateOrEditActivity, form: GoodsBaseMesageFragment, attr: AttrBean, vararg options: String) {
        standIn.tapOn(form.requireView().findViewById(R.id.Attr))
        val chosen = LinkedHashMap<Long, AttrBean>()
        if (options.isNotEmpty()) chosen[attr.attrId!!] = attr.copy(select = true, optionsCount = attr.options!!.size,
            selectOptions = HashMap(attr.options!!.filter { it.value in options }.associate { it.optionId!! to it.copy(select = true) }))
        shadowOf(activity).receiveResult(started(activity, GoodsAttrSelectActivity::class.java), Activity.RESULT_OK,
            Intent().putExtra("SELECTCATTRBEAN", AttrBeanInfo(selectAttrs = chosen)))
    }

    /** The new-goods form shows the count input for goods without attributes (mUnitInputItemView), the stock row of the SKUs (itemMultiSpec) once attributes are chosen, and the count input again once they are taken off. */
    @Test
    fun theNewGoodsFormShowsTheStockInputOfItsSpecs() {
        val colour = colour()
        val activity = standIn.open(GoodsCreateOrEditActivity::class.java)
        val form = newGoodsForm(activity, "雨伞")
        fun shown(single: Boolean) = Wait.until(if (single) "the count input alone" else "the SKUs' stock row alone") {
            listOf(R.id.mUnitInputItemView, R.id.itemMultiSpec).map { form.requireView().findViewById<View>(it).visibility } ==
                if (single) listOf(View.VISIBLE, View.GONE) else listOf(View.GONE, View.VISIBLE)
        }
        shown(true)
        chooseAttrs(activity, form, colour, "红", "蓝")
        shown(false)
        chooseAttrs(activity, form, colour)
        shown(true)
    }

    /** On the new-goods form, attributes chosen again (红, then 蓝 in its place) make the SKUs of the new choice. */
    @Test
    fun attributesChosenAgainReplaceTheSkus() {
        val colour = colour()
        val activity = standIn.open(GoodsCreateOrEditActivity::class.java)
        val form = newGoodsForm(activity, "雨伞")
        fun skus() = form.getGoodsAddBean()?.goodsEditBean?.skus?.map { it.combines!!.single().value }
        chooseAttrs(activity, form, colour, "红")
        Wait.until("the SKU 红") { skus() == listOf("红") }
        chooseAttrs(activity, form, colour, "蓝")
        Wait.until("the SKU 蓝 in its place") { skus() == listOf("蓝") }
        assertEquals(listOf("蓝"), form.getGoodsAddBean()?.goodsAttrBean?.selectSkuList?.map { it.combines!!.single().value })
    }

    /** The edit form of goods 鸡蛋 (units 只 and 箱) whose cell 箱 opened 编辑单位 and its 删除 dropped it: the screen. */
    private fun editWithBoxDropped(goodsId: Long): GoodsCreateOrEditActivity {
        val edit = standIn.open(GoodsCreateOrEditActivity::class.java, Intent(app, GoodsCreateOrEditActivity::class.java)
            .putExtra("GOODSBEAN", GoodsDetailBean(goodsId = goodsId)).putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_EDIT))
        val grid = edit.supportFragmentManager.fragments.filterIsInstance<GoodsBaseMesageFragment>().single().requireView().findViewById<UnitEditTabLayout>(R.id.mTabPriceTabLayout)
        var box: TextView? = null
        Wait.until("the 箱 cell") {
            val at = grid.mUnitBeanList.indexOfFirst { it.type == BaseUnitTabLayout.getUnitTypeTwo() && it.goodsUnit?.unitName == "箱" }
            box = grid.findViewById<RecyclerView>(R.id.mRecyclerView)?.findViewHolderForAdapterPosition(at)?.itemView?.findViewById(R.id.tv_name)
            box?.isShown == true
        }
        tap(onScreen(box!!))
        var dialog: Dialog? = null
        Wait.until("编辑单位") { dialog = ShadowDialog.getShownDialogs().lastOrNull { it is GoodsUnitDialog && it.isShowing }; dialog != null }
        assertEquals("编辑单位", dialog!!.findViewById<TextView>(R.id.title).text.toString())
        tap(dialog!!.findViewById<Button>(R.id.cancel))
        Wait.until("箱 dropped from the grid") { !dialog!!.isShowing && grid.mUnitBeanList.none { it.goodsUnit?.unitName == "箱" } }
        return edit
    }

    private fun eggsByTheBox() = StandInSession.post("web/goods-srv/v1/Goods/Create",
        """{"goodsName":"鸡蛋","units":[{"unitName":"只","conversionNumber":1,"isDefault":true},{"unitName":"箱","conversionNumber":24}]}""").asJsonObject["goodsId"].asLong

    /** On the edit form, a unit's cell (箱) opens 编辑单位, whose 删除 drops it; saved, the goods has its other unit (只) alone. */
    @Test
    fun aUnitDroppedOnTheEditFormIsGoneAfterTheSave() {
        AccountInfoCache.saveAccountInfo(AccountManager.fetchAccountInfo().await())
        val goodsId = eggsByTheBox()
        val edit = editWithBoxDropped(goodsId)
        tap(edit.findViewById<Button>(R.id.mSaveButton))
        Wait.until("the screen closing after the save") { edit.isFinishing }
        assertEquals(listOf("只"), detail(goodsId).goodsUnit!!.map { it.unitName })
    }

    /** The edit form shows no stock inputs, and a unit dropped there (a unit change) keeps them hidden. */
    @Test
    fun theEditFormKeepsItsStockInputsHiddenAfterAUnitChange() {
        val form = editWithBoxDropped(eggsByTheBox()).supportFragmentManager.fragments.filterIsInstance<GoodsBaseMesageFragment>().single().requireView()
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.mUnitInputItemView, R.id.itemMultiSpec).map { form.findViewById<View>(it).visibility })
    }

    /** 最近使用单位 (the unit bar's history) lists the unit sets of the store's goods, each conversion as the number it is: 箱 = 24只. */
    @Test
    fun recentUnitsShowTheirConversions() {
        StandInSession.post("web/goods-srv/v1/Goods/Create",
            """{"goodsName":"鸡蛋","units":[{"unitName":"只","conversionNumber":1,"isDefault":true},{"unitName":"箱","conversionNumber":24}]}""")
        val form = loadedForm(standIn.open(GoodsCreateOrEditActivity::class.java))
        var history: View? = null
        Wait.until("the unit history button") { history = form.view?.findViewById(R.id.unitLog); history?.isShown == true }
        tap(onScreen(history!!))
        var units: RecyclerView? = null
        Wait.until("最近使用单位") {
            units = form.childFragmentManager.fragments.filterIsInstance<BaseBottomSelectDialogFragment>().firstOrNull()?.view?.findViewById(R.id.mCommonRv)
            units?.findViewHolderForAdapterPosition(0) != null
        }
        assertEquals("箱 = 24只", units!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CommonMultSelectItemView>(R.id.mSelectItemView).getTvKey()!!.text.toString())
    }

    /** The add form checks the store's usage: at its trial's 1000 goods (ManagerSrv.TRIAL_GOODS) it says so, and 知道了 closes it. */
    @Test
    fun aStoreAtItsGoodsQuotaIsToldSo() {
        repeat(1000) { StandInSession.post("web/goods-srv/v1/Goods/Create", """{"goodsName":"货$it","units":[{"unitName":"个","conversionNumber":1}]}""") }
        AccountInfoCache.saveAccountInfo(AccountManager.fetchAccountInfo().await())
        val activity = standIn.open(GoodsCreateOrEditActivity::class.java)
        var limit: Dialog? = null
        Wait.until("the limit dialog") { limit = ShadowDialog.getShownDialogs().lastOrNull { it is TipDialog && it.isShowing }; limit != null }
        assertEquals("您的商品数量已达到上限\n不能再上传商品", limit!!.findViewById<TextView>(com.kotlin.base.R.id.tip_text).text.toString())
        tap(limit!!.findViewById<View>(com.kotlin.base.R.id.confirm))
        assertTrue(activity.isFinishing)
    }

    /** The add tile of a store whose files fill its space (OssSrv.SPACE_BYTES, 512 MB) asks CheckStoreSpace and says so; no gallery opens. */
    @Test
    fun aStoreWithItsSpaceFullIsToldSoOnAddingAPicture() {
        val account = AccountManager.fetchAccountInfo().await()
        AccountInfoCache.saveAccountInfo(account)
        StubServer.get().recordFilesStored(account.companyId!!, 512L * 1024 * 1024)
        val activity = standIn.open(GoodsCreateOrEditActivity::class.java)
        val form = activity.supportFragmentManager.fragments.filterIsInstance<GoodsBaseMesageFragment>().single()
        tapAddTile(form)
        var full: Dialog? = null
        Wait.until("the space dialog") { full = ShadowDialog.getShownDialogs().lastOrNull { it is InputTipDialog && it.isShowing }; full != null }
        assertEquals("您的存储空间已达到上限\n不能再上传资源文件", full!!.findViewById<TextView>(com.kotlin.base.R.id.tip_text).text.toString())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    /** "一键导入" with a JD link on the clipboard fills the import dialog from what the server holds for that JD item; 保存并去编辑 creates the goods (the item has no pictures to upload). */
    @Test
    fun importsTheJdItemOnTheClipboard() {
        StandInSession.post("web/goods-srv/v1/Goods/Create",
            """{"goodsName":"京东可乐","customNumber":"100012043978","units":[{"unitName":"瓶","conversionNumber":1}]}""")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("jd", "https://item.m.jd.com/product/100012043978.html"))
        val activity = standIn.open(GoodsCreateOrEditActivity::class.java)
        tap(activity.findViewById<TextMarketHeaderBar>(R.id.mTabHeaderBar).rightIcon!!)
        var dialog: ImportJdGoodsDialogFragment? = null
        Wait.until("the import dialog") {
            dialog = activity.supportFragmentManager.fragments.filterIsInstance<ImportJdGoodsDialogFragment>().firstOrNull()
            dialog?.view != null
        }
        assertEquals("京东可乐", dialog!!.requireView().findViewById<CommonTextItemView>(R.id.goodsName).getRightValueText())
        tap(dialog!!.requireView().findViewById<Button>(R.id.saveAndEdit))
        Wait.until("the import dialog closing after the save") { !dialog!!.isAdded }
        val found = SearchServiceImpl().searchGoods(SearchGoodReq(keyword = "京东可乐")).await()
        assertEquals(2, found.goods!!.size)
        // and opens the new goods in its edit form
        val editIntent = started(activity, GoodsCreateOrEditActivity::class.java)
        assertEquals(GoodsCreateOrEditActivity.MODE_EDIT, editIntent.getIntExtra("GOODS_BEAN_FROM", -1))
        val newId = (editIntent.getSerializableExtra("GOODSBEAN") as GoodsDetailBean).goodsId
        assertTrue(found.goods!!.any { it.goodsId == newId })
        val edit = standIn.open(GoodsCreateOrEditActivity::class.java, editIntent)
        val editForm = edit.supportFragmentManager.fragments.filterIsInstance<GoodsBaseMesageFragment>().single()
        Wait.until("the imported goods on the edit form") {
            editForm.isViewCreated() && editForm.requireView().findViewById<CommonTextItemView>(R.id.item_goods_name).getRightValueText() == "京东可乐"
        }
        onScreen(editForm.requireView().findViewById(R.id.item_goods_name))
    }
}
