/*
 * Shows the current print settings as a list of rows and lets the user change each one in a picker
 * screen. Each resume asks the presenter for the saved settings, and the reply fills the rows
 * through onDataResult. A tap starts a picker activity with its own request code, and
 * onActivityResult maps that code back to the row that shows the returned name. The lateinit rows
 * must be bound by initViews before initData or any data result reaches them, otherwise Kotlin
 * throws on first access.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.PrintSettingInfo
import com.kotlin.altaria.injection.component.SettingComponent
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * 打印设置首页
 */
class PrintSettingHomeFragment : BasePrintSettingFragment(), View.OnClickListener {

    /**
     * Each field is one row of the layout and is set only in initViews.
     */
    private lateinit var salesSettingView: CommonTextItemView
    private lateinit var odTemplateView: CommonTextItemView
    private lateinit var pOdTemplateView: CommonTextItemView
    private lateinit var tagTemplateView: CommonTextItemView
    private lateinit var saleElectronicView: CommonTextItemView
    /**
     * This row only opens a screen; no fetched or returned value is ever written to it.
     */
    private lateinit var saleOrderDownloadedView: CommonTextItemView
    private lateinit var purchaseElectronicView: CommonTextItemView
    private lateinit var transferOrderView: CommonTextItemView
    private lateinit var inOrderView: CommonTextItemView
    private lateinit var outOrderView: CommonTextItemView
    private lateinit var receiptsOrderView: CommonTextItemView


    /**
     * Listeners are attached after the base setup, so every row must already be bound.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        bindClickListeners()
    }

    /**
     * 获取数据
     */
    override fun <T> onDataResult(path: String, result: T) {
        // Only a PrintSettingInfo result updates the rows; the path is not checked and any other
        // result type is ignored.
        if (result is PrintSettingInfo) {
            // The first three rows write into their editable right view through a null-safe call,
            // so a row without that view stays blank; the other rows use setRightText.
            salesSettingView.getRightEditView()?.setText(result.deviceName)
            odTemplateView.getRightEditView()?.setText(result.salesTemplate)
            pOdTemplateView.getRightEditView()?.setText(result.purchaseTemplate)
            // The view tag keeps the tag device name so that onClick can hand it to the tag
            // template picker.
            tagTemplateView.tag = result.tagDevice
            tagTemplateView.setRightText(result.tagDevice)
            saleElectronicView.setRightText(result.salesElectronic)
            purchaseElectronicView.setRightText(result.purchaseElectronic)
            transferOrderView.setRightText(result.transferTemplate)
            inOrderView.setRightText(result.stockInTemplate)
            outOrderView.setRightText(result.stockOutTemplate)
            receiptsOrderView.setRightText(result.receiptTemplate)
        }
    }

    override fun initViews(view: View) {
        // Each id must exist in fragment_print_setting, or findViewById returns null and the
        // assignment to the non-null field fails.
        salesSettingView = view.findViewById(R.id.SalesSetting)
        tagTemplateView = view.findViewById(R.id.tag_template)
        odTemplateView = view.findViewById(R.id.od_template)
        saleElectronicView = view.findViewById(R.id.ctivSaleElectronicDocument)
        saleOrderDownloadedView = view.findViewById(R.id.ctivSaleOrderDownloadedTable)
        pOdTemplateView = view.findViewById(R.id.p_od_template)
        purchaseElectronicView = view.findViewById(R.id.ctivPurchaseElectronicDocument)
        transferOrderView = view.findViewById(R.id.ctivTransferOrder)
        inOrderView = view.findViewById(R.id.ctivInOrder)
        outOrderView = view.findViewById(R.id.ctivOutOrder)
        receiptsOrderView = view.findViewById(R.id.ctivReceiptsOrder)
    }


    /**
     * 绑定
     */
    private fun bindClickListeners() {
        salesSettingView.setOnClickListener(this)
        odTemplateView.setOnClickListener(this)
        pOdTemplateView.setOnClickListener(this)
        tagTemplateView.setOnClickListener(this)
        saleElectronicView.setOnClickListener(this)
        saleOrderDownloadedView.setOnClickListener(this)
        purchaseElectronicView.setOnClickListener(this)
        transferOrderView.setOnClickListener(this)
        inOrderView.setOnClickListener(this)
        outOrderView.setOnClickListener(this)
        receiptsOrderView.setOnClickListener(this)
    }

    /**
     * Layout whose ids initViews looks up.
     */
    override fun getLayoutId(): Int = R.layout.fragment_print_setting


    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        // Lets the injected component fill this fragment's dependencies, such as mPresenter.
        mSettingComponent.injectPrintSettingHomeFragment(this)
    }

    /**
     *处理返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed pickers return another result code, so the rows keep their old text.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                100 ->
                    //                    返回打印设备
                    data?.getStringExtra("printer_name")?.let {
                        // A printer name containing the substring 2120 is treated as the tag
                        // device and also stored in the tag; any other name goes to the sales
                        // device row.
                        if (it.contains("2120")) {
                            tagTemplateView.tag = it
                            tagTemplateView.setRightText(it)
                        } else {
                            salesSettingView.setRightText(it)
                        }
                    }
                200 ->
                    //                    销售单模版
                    odTemplateView.setRightText(data?.getStringExtra("template_name"))
                300 ->
                    //                    采购单模版
                    pOdTemplateView.setRightText(data?.getStringExtra("template_name"))
                400 ->
                    //                    标签机
                    data?.getStringExtra("device_name")?.let {
                        tagTemplateView.tag = it
                        tagTemplateView.setRightText(it)
                    }
                500 ->
                    //                    销售小票
                    saleElectronicView.setRightText(data?.getStringExtra("template_name"))
                600 ->
                    //                    采购小票
                    purchaseElectronicView.setRightText(data?.getStringExtra("template_name"))
                700 ->
                    //                    调拨小票
                    transferOrderView.setRightText(data?.getStringExtra("template_name"))
                800 ->
                    //                    出库小票
                    outOrderView.setRightText(data?.getStringExtra("template_name"))
                900 ->
                    //                    收款小票
                    receiptsOrderView.setRightText(data?.getStringExtra("template_name"))
                // Code 1000 belongs to the in-order row, which onClick opens with templateType 9.
                1000 ->
                    //                    入库小票
                    inOrderView.setRightText(data?.getStringExtra("template_name"))
                else -> {
                }
            }
        }
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // Request codes pair with template types as follows: 200 with 1, 300 with 2, 500 with 6,
        // 600 with 7, 700 with 4, 800 with 5, 900 with 8 and 1000 with 9. Each code must match its
        // branch in onActivityResult or the chosen name lands on the wrong row.
        when (v?.id) {
        //        销售设置（打印设备）
            R.id.SalesSetting ->
                startActivityForResult<PrintSettingActivity>(100)
        //            销售单模版
            R.id.od_template ->
                startActivityForResult<PrintTemplateActivity>(200, "templateType" to 1)
        //            采购单模版
            R.id.p_od_template ->
                startActivityForResult<PrintTemplateActivity>(300, "templateType" to 2)
        //            标签模版
            R.id.tag_template -> {
                // The tag stays null until a device is fetched or picked.
                val deviceName = tagTemplateView.tag
                // When the tag is null an empty string is sent instead, so the picker always
                // receives a String.
                startActivityForResult<TagPrinterTemplateActivity>(400, "device_name" to if (deviceName == null) "" else "$deviceName")
            }
        //            销售小票
            R.id.ctivSaleElectronicDocument -> {
                startActivityForResult<PrintTemplateActivity>(500, "templateType" to 6)
            }
        //            销售清单
            R.id.ctivSaleOrderDownloadedTable -> {
                // Started without a request code, so no result comes back for this row.
                startActivity(Intent(activity, SaleOrderDownloadedTableActivity::class.java))
            }
        //            采购小票
            R.id.ctivPurchaseElectronicDocument -> {
                startActivityForResult<PrintTemplateActivity>(600, "templateType" to 7)
            }
        //            调拨单
            R.id.ctivTransferOrder -> {
                startActivityForResult<PrintTemplateActivity>(700, "templateType" to 4)
            }
        //                入库单
            R.id.ctivInOrder -> {
                startActivityForResult<PrintTemplateActivity>(1000, "templateType" to 9)
            }
        //                出库单
            R.id.ctivOutOrder -> {
                startActivityForResult<PrintTemplateActivity>(800, "templateType" to 5)
            }
        //                收款小票
            R.id.ctivReceiptsOrder -> {
                startActivityForResult<PrintTemplateActivity>(900, "templateType" to 8)
            }
        }
    }

    /**
     * 重新获取打印设置
     */
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from a picker, so the fetched settings then
        // overwrite the text the rows currently show.
        mPresenter.fetchDefaultPrintSetting("/web/print-srv/v0/print/setting")
    }
}
