/*
 * Screen for editing a label-print template. It asks the presenter for the goods config, the
 * template list and the template setting, and handles each reply in onDataResult, which stores the
 * value and rebinds the price list and the page-size list. Each bind method returns until both of
 * its inputs are stored, so the three replies may arrive in any order. Picking a list item writes
 * into printInfo, updates the row text and preview image, and closes the list panel. Saving posts
 * printInfo and then fetches the list again.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.ext.loadPlaceholderImage
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.data.protocol.print.TagPrintInfo
import com.kotlin.altaria.data.protocol.print.TagPrintPageSize
import com.kotlin.altaria.data.protocol.print.TagPrintSetting
import com.kotlin.altaria.data.protocol.print.copyDeep
import com.kotlin.altaria.injection.component.SettingComponent
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 标签打印设置
 */
class TagPrinterTemplateActivity
    :BasePrintSettingDarkThemeActivity() {

    // First template from the list reply; the choosers change it in place and onSaveClick sends
    // it.
    private var printInfo:TagPrintInfo? = null
    private var goodsConfig:GoodsConfig? = null
    // Template setting whose pageSize entries feed findPageSize and bindPageSizes.
    private var printSetting:TagPrintSetting? = null
    private var priceAdapter: CommonItemChooseAdapter? = null
    private var pageSizeAdapter:CommonItemChooseAdapter? = null

    // Linear scan of the setting's page sizes for the entry with an equal pageSize; gives null
    // before the setting has loaded or when nothing matches.
    private fun findPageSize(pageSize:Long?):TagPrintPageSize? {
        printSetting?.pageSize?.forEach {
            if (pageSize == it.pageSize) {
                return it
            }
        }
        return null
    }

    private val saveButton:Button by lazy { findViewById<Button>(R.id.mSaveBtn)}
    private val imgLayout:RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.img_layout)}
    private val img:ImageView by lazy { findViewById<ImageView>(R.id.img)}
    private val imgTxt:TextView by lazy { findViewById<TextView>(R.id.img_txt)}
    private val pageSizeList:RecyclerView by lazy { findViewById<RecyclerView>(R.id.page_size_list)}
    private val priceList:RecyclerView by lazy { findViewById<RecyclerView>(R.id.price_list)}
    private val configLayout:RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.config_layout) }
    private val layout2:LinearLayout by lazy { findViewById<LinearLayout>(R.id.layout2) }
    private val printPrice:CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.print_price) }
    private val paperSize:CommonTextItemView  by lazy { findViewById<CommonTextItemView>(R.id.paper_size) }
    private val barcodeType:CommonTextItemView  by lazy { findViewById<CommonTextItemView>(R.id.barcode_type) }
    private val layout1:LinearLayout by lazy { findViewById<LinearLayout>(R.id.layout1) }
    private val tagDeviceSet:CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.tag_device_set) }
    private val tabBar:HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    // Does nothing until a template with a tagTemplateId is loaded. The id goes to the presenter
    // as a separate argument, and tagTemplateId is set to null on the value returned by copyDeep,
    // not on printInfo.
    private fun onSaveClick(view:View) {
        printInfo?.tagTemplateId?.let { tagTemplateId ->
            presenter.fetchTagPrint("/web/print-srv/v0/tag-template/update/{tagTemplateId}", tagTemplateId.toLong(),
                printInfo!!.copyDeep().also { it.tagTemplateId = null }
                )
        }
    }
    private fun onPrintPriceClick(view:View) {
        setPricePanel(true)
    }

    private fun onPaperSizeClick(view:View) {
        setPageSizePanel(true)
    }

    private fun onDeviceSetClick(view: View) {
        // Request code 100 and index_page 2 are what onActivityResult checks when the device
        // screen returns its result.
        AnkoInternals.internalStartActivityForResult(this, PrintSettingActivity::class.java, 100, arrayOf("index_page" to 2))
    }

    private fun initPriceAdapter() {
        priceAdapter = CommonItemChooseAdapter(this, R.layout.layout_common_choose_blue_layout)
        priceList.layoutManager = LinearLayoutManager(this)
        priceList.adapter = priceAdapter
        priceAdapter?.setClickListenerNonNull(object :BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // Only a selected item is applied. The "不打印价格" row has id "0", so choosing it sets
                // priceTypeId to 0L, and updatePaperSize then shows the no-price image.
                if (item?.select!!) {
                    printInfo?.apply {
                        priceTypeId = item.id?.toLongOrNull()
                    }
                    updatePrintPrice(item.value)
                    // Null arguments leave the paper text and stored page size as they are, so
                    // this only reloads the preview image for the new price choice.
                    updatePaperSize(null, null)
                    setPricePanel(false)
                }
            }
        })
    }

    private fun initPageSizeAdapter() {
        pageSizeAdapter = CommonItemChooseAdapter(this, R.layout.layout_common_choose_blue_layout)
        pageSizeList.layoutManager = LinearLayoutManager(this)
        pageSizeList.adapter = pageSizeAdapter
        pageSizeAdapter?.setClickListenerNonNull(object:BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                if (item?.select!!) {
                    printInfo?.apply {
                        // printInfo stores the page size as Int, while findPageSize and the view
                        // tag use Long, so the same id string is parsed both ways.
                        pageSize = item.id?.toIntOrNull()
                    }
                    updatePaperSize(item.id?.toLongOrNull(), item.value)
                    setPageSizePanel(false)
                }
            }
        })
    }

    // Needs both the saved template and the setting; each reply calls this again, so the last of
    // the two does the binding.
    private fun bindPageSizes() {
        printInfo?: return
        printSetting?: return

        val dl = ArrayList<SimpleListItem>()
        var value:String? = null
        var pageSizeTmp:Long? = null
        printSetting?.pageSize?.forEach {
            val item = SimpleListItem()
            // The template's Int page size is widened to Long so it can be compared with the
            // setting entries.
            if (it.pageSize == printInfo?.pageSize?.toLong()) {
                item.select = true
                value = it.name
                pageSizeTmp = it?.pageSize
            }
            item.id = it.pageSize.toString()
            item.value = "${it.name}mm"
            dl.add(item)
        }

        // When no entry matches the saved size, the first entry is marked selected and shown.
        // printInfo.pageSize is not changed in that case.
        if (null == value || value.isNullOrEmpty()) {
            dl[0].select = true
            value = dl[0].value
            pageSizeTmp = printSetting?.pageSize?.get(0)?.pageSize
        }
        updatePaperSize(pageSizeTmp, value)
        pageSizeAdapter?.setData(dl)
    }

    // Needs both the template and the goods config. Only enabled prices are listed, and the one
    // whose priceTypeId equals the template's is pre-selected.
    private fun bindPrices() {
        printInfo?: return
        goodsConfig?: return
        val dl = ArrayList<SimpleListItem>()
        var value:String? = null
        goodsConfig?.prices?.let {prices ->
            prices.filter { it.enabled == true }.forEach { bean ->
                val item = SimpleListItem().also {
                    if (bean.priceTypeId == printInfo?.priceTypeId) {
                        it.select = true
                        value = bean.priceName
                    }
                    it.id = bean.priceTypeId.toString()
                    it.value = bean.priceName
                }
                dl.add(item)
            }
        }

        // The "no price" row is always put at index 0, and it is selected only when no enabled
        // price matched. For example, if the template's priceTypeId is disabled or missing, this
        // row is selected.
        SimpleListItem().also {
            it.id = "0"
            it.value = "不打印价格"
            if (null == value || value.isNullOrEmpty()) {
                it.select = true
                value = it.value
            }
            dl.add(0, it)
        }
        updatePrintPrice(value)
        priceAdapter?.setData(dl)
    }

    // Opening the page-size panel hides the settings, save button and preview, and always hides
    // the price list too, so at most one chooser list is visible.
    private fun setPageSizePanel(show:Boolean) {
        configLayout.setVisibleOrGone(!show)
        saveButton.setVisibleOrGone(!show)
        imgLayout.setVisibleOrGone(!show)
        priceList.setVisibleOrGone(false)
        pageSizeList.setVisibleOrGone(show)
        tabBar.getTitleView().text = if (show) "选择纸张大小" else "标签打印设置"
    }

    private fun setPricePanel(show:Boolean) {
        configLayout.setVisibleOrGone(!show)
        saveButton.setVisibleOrGone(!show)
        imgLayout.setVisibleOrGone(!show)
        pageSizeList.setVisibleOrGone(false)
        priceList.setVisibleOrGone(show)
        tabBar.getTitleView().text = if (show) "选择打印价格" else "标签打印设置"
    }

    // The label text changes only when size is non-null. A non-null pageSize is stored in the
    // row's view tag, and a null one reuses the stored tag. The no-price image is shown when the
    // entry has allowPrintPrice false or the template's priceTypeId is 0. Otherwise the price
    // image is shown. For example, allowPrintPrice true with priceTypeId 3 shows printPriceImage.
    private fun updatePaperSize(pageSize:Long?, size:String?) {
        size?.also { paperSize.setRightText(it) }
        (pageSize?.also { paperSize.tag = it } ?: paperSize.tag as Long?).let {
            findPageSize(it)?.let {
                img.loadPlaceholderImage(if (it.allowPrintPrice?.not() == true) it.noPrintPriceImage
                            else if (printInfo?.priceTypeId == 0L) it.noPrintPriceImage
                            else it.printPriceImage)
            }
        }
    }

    private fun updatePrintPrice(priceName:String?) {
        priceName?.let { printPrice.setRightText(it) }
    }

    // Back first closes an open chooser panel. Only with no panel open does it finish, returning
    // the currently shown device name.
    override fun finishWithResult(obj: Any?, needAlert: Boolean) {
        when {
            priceList.isShown -> setPricePanel(false)
            pageSizeList.isShown -> setPageSizePanel(false)
            else -> {
                Intent().also {
                    it.putExtra("device_name", tagDeviceSet.getRightValueText())
                    setResult(RESULT_OK, it)
                    finish()
                }
            }
        }
    }

    override fun initListeners() {
        super.initListeners()
        saveButton.setOnClickListener { onSaveClick(it)}
        printPrice.setOnClickListener { onPrintPriceClick(it) }
        paperSize.setOnClickListener { onPaperSizeClick(it) }
        tagDeviceSet.setOnClickListener { onDeviceSetClick(it) }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // The device name passed in by the caller is shown until the device screen returns a new
        // one.
        intent.getStringExtra("device_name")?.let {
            tagDeviceSet.setRightText(it)
        }
        initPriceAdapter()
        initPageSizeAdapter()

        // The header's back arrow goes through the same panel-aware back handling.
        tabBar.callback = (object : HeaderBar.BackCallback {
            override fun onBack() {
                finishWithResult()
            }
        })
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // The three requests are independent. Their replies are matched by these same path strings
        // in onDataResult.
        presenter.fetchGoodsConfig("web/goods-srv/v1/Config/Get")
        presenter.fetchTagPrintList("/web/print-srv/v0/tag-template/list")
        presenter.fetchTagPrintSetting("/web/print-srv/v0/tag-template/setting")
    }

    override fun <T> onDataResult(path: String, result: T) {
        super.onDataResult(path, result)
        when (path) {
            "web/goods-srv/v1/Config/Get" -> {
                // Replies of an unexpected type are ignored and leave the earlier state in place.
                if (result is GoodsConfig) {
                    goodsConfig = result
                    bindPrices()
                }
            }

            "/web/print-srv/v0/tag-template/list" -> {
                if (result is List<*>) {
                    if (result.firstOrNull() is TagPrintInfo) {
                        // Only the first template in the list is edited. An empty list or a list
                        // of another type leaves printInfo unchanged.
                        printInfo = result[0] as TagPrintInfo
                        bindPrices()
                        bindPageSizes()
                    }
                }
            }

            "/web/print-srv/v0/tag-template/setting" -> {
                if (result is TagPrintSetting) {
                    printSetting = result
                    bindPageSizes()
                }
            }

            "/web/print-srv/v0/tag-template/update/{tagTemplateId}" -> {
                // After a save, the list is fetched again so printInfo and both choosers are
                // rebound to the saved template.
                presenter.fetchTagPrintList("/web/print-srv/v0/tag-template/list")
                showContextToast("保存成功")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            if (requestCode == 100) {
                data?.let {
                    // The name comes back under finish_data, while this screen returns its own
                    // result under device_name.
                    tagDeviceSet.setRightText(it.getStringExtra("finish_data"))
                }
            }
        }
    }

    override fun injectComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectTagPrinterTemplateActivity(this)}

    override fun getLayoutResId(): Int = R.layout.activity_tag_print_config
}
