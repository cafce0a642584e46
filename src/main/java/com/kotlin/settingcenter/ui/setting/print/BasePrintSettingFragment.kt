/*
 * Backs the print-template and printer setting screens: it fills in default head, body and footer
 * fields for the template held by the host PrintTemplateActivity and sends templates and device
 * requests to PrintSettingPresenter using endpoint path strings. The template and custom field
 * list live on the host activity, so getShareData changes that shared object in place every time
 * it runs. For page sizes 58 and 80, merged items are moved to the front of the body, and drag
 * positions are shifted by their count. Subclasses attach the swipe menu, delete dialogs and drag
 * listeners to their SwipeRecyclerView and supply injection and delete handling.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.result.ResultView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.ext.removeAllMatching
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.PrintTableDragTouchAdapter
import com.kotlin.altaria.data.protocol.print.PrintDeviceInfo
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.data.protocol.print.PrintSelectReq
import com.kotlin.altaria.data.protocol.print.TemplateContent
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo
import com.kotlin.altaria.injection.component.DaggerSettingComponent
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.altaria.ui.presenter.setting.PrintSettingPresenter
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import settings.di.module.ClientServiceModule
import di.module.CommonServiceModule
import java.util.Collections
import org.jetbrains.anko.startActivity
import com.kotlin.base.permissions.Permission

/**
 * Subclasses must implement injectSettingComponent and may override the two delete callbacks; the
 * shared listeners below reach subclass behavior through those hooks and through type checks on
 * this.
 */
abstract class BasePrintSettingFragment : BaseMvpFragment<PrintSettingPresenter>(), ResultView {

    @JvmField
    var dragEnabled = false
    /**
     * Null means the template is new: saveTemplate then creates instead of updating, and
     * selectTemplate and deleteTemplate do nothing.
     */
    var templateId: Int? = null
    /**
     * onItemMove notifies this adapter after swapping body entries; while it is null the data is
     * still swapped but the list view is not told.
     */
    var dragAdapter: PrintTableDragTouchAdapter? = null
    var listItems: MutableList<SimpleListItem> = ArrayList()
    /**
     * Set by selectDevice to the name of the matched device; it keeps its previous value when no
     * device matches.
     */
    var deviceName: String? = null

    /**
     * 创建SwipeMenuCreator
     */
    val swipeMenuCreator: SwipeMenuCreator = SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, position ->
        val width = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        // 右侧添加一个删除菜单
        val swipeMenuItem = SwipeMenuItem(context)
            .setBackground(R.drawable.ic_action_delete)
            .setText("删除")
            .setTextColor(Color.WHITE)
            .setWidth(width)
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        // This is the only right-side item, so its menu position is 0, which is the position
        // swipeMenuClickListener checks before showing a delete dialog.
        swipeRightMenu.addMenuItem(swipeMenuItem)
    }

    /**
     * 删除确认回调
     * @param positon 删除的位置
     */
    open fun onDeleteConfirmed(positon: Int) {}

    /**
     * No-op by default; the swipe listener routes here, through the printer-delete dialog, only
     * for CloudPrintSettingFragment and CloudTagPrintSettingFragment.
     */
    open fun onDeleteCloudConfirmed(positon: Int) {}

    /**
     * Only a BasePrintSettingDarkThemeActivity host stores the name; under any other host the call
     * is ignored. Calling it with no argument clears the name.
     */
    fun setPrinter(printer: String? = null) {
        val mActivity = activity
        if (mActivity is BasePrintSettingDarkThemeActivity) {
            mActivity.printerName = printer
        }
    }

    /**
     * Returns the host activity's own template object after completing it: missing sections get
     * defaults, merged items move to the front of the body for 58/80 paper, and disabled custom
     * fields are removed. It returns null when the host is not a PrintTemplateActivity or the host
     * has no template.
     */
    fun getShareData(): TemplateDetailInfo? {
        if (context != null && context is PrintTemplateActivity) {
            val templateType = (context as PrintTemplateActivity).templateType
            val templateDetail = (context as PrintTemplateActivity).templateDetail
            //初始化头部
            if (templateDetail?.head == null) {
                // Defaults are built only when a section is null, so user edits survive repeated
                // calls; an empty list counts as present and is never rebuilt.
                val head = createHeadContents(templateType, templateDetail?.pageSize)
                templateDetail?.head = head
            }
            // 初始化商品行
            if (templateDetail?.body == null) {
                val body = createBodyContents(templateType, templateDetail?.pageSize)
                templateDetail?.body = body
            }
            // 合并打印处理
            if (templateDetail?.pageSize == 58 || templateDetail?.pageSize == 80) {
                // Example: for pageSize 80 with body [unit, goodsName, number], the list is
                // [goodsName]; removing it and inserting at index 0 gives [goodsName, unit,
                // number]. A second call finds it already in front, so the order stays the same.
                val list = getMergedItems(templateDetail)
                if (list.size > 0) {
                    list.forEach {
                        templateDetail?.body?.remove(it)
                    }
                    templateDetail?.body?.addAll(0, list)
                }
            }
            // 初始化尾部
            if (templateDetail?.footer == null) {
                val footer = createFooterContents(templateType, templateDetail?.pageSize)
                templateDetail?.footer = footer
            }
            // 自定义栏位中已关闭的栏位从商品行中移除
            val customFieidInfo = customFieldList
            // Removes body entries whose key equals the field id as a string: a disabled field
            // with fieldId 12 removes every entry keyed "12". This runs after the merge step, so a
            // removed field is not placed back.
            customFieidInfo?.fields?.forEach { field ->
                if (field.enabled == false && field.fieldId != null && templateDetail != null) {
                    templateDetail.body?.let { body ->
                        body.removeAllMatching { data -> data.key == field.fieldId?.toString() }
                    }
                }
            }
            return templateDetail
        }
        return null
    }

    /**
     * Collects, in body order, every goodsName entry and any customNumber or barcodeList entry
     * whose mergeAttr is true. As a side effect it rewrites their values, to "100" for goodsName
     * and "0" for the merged ones. It returns an empty list for other page sizes or a null body.
     */
    fun getMergedItems(templateDetail: TemplateDetailInfo?): MutableList<TemplateContent> {
        val items = arrayListOf<TemplateContent>()
        val pageSize = templateDetail?.pageSize
        if (pageSize == 58 || pageSize == 80) {
            // 找到 body 中的 goodsName 以及需合并的 customNumber、barcodeList 字段
            var nameItem: TemplateContent? = null
            var barcodeItem: TemplateContent? = null
            val body = templateDetail?.body
            if (body != null) {
                for (item in body) {
                    if (item.key == "goodsName") {
                        nameItem = item
                        nameItem.value = "100"
                        items.add(nameItem)
                    } else if (item.key == "customNumber" && item.mergeAttr == true) {
                        barcodeItem = item
                        barcodeItem.value = "0"
                        items.add(barcodeItem)
                    } else if (item.key == "barcodeList" && item.mergeAttr == true) {
                        barcodeItem = item
                        barcodeItem.value = "0"
                        items.add(barcodeItem)
                    }
                }
            }
        }
        return items
    }

    //预览
    fun preView() {
        // The preview sends newTemplate and strips customNumber entries from it when
        // AppSettings.configChanged is false. The response arrives in onDataResult.
        val templateDetail = getShareData()
        if (templateDetail != null) {
            val newTemplate : TemplateDetailInfo = templateDetail.copyShallow()
            val isConfigChanged = AppSettings.configChanged
            if (!isConfigChanged) {
                // 未开启时移除 customNumber 栏位
                newTemplate.body?.removeAllMatching { it.key == "customNumber" }
            }
            mPresenter.saveTemplateDetail("/web/print-srv/v3/print/so-print-preview/{orderId}", newTemplate)
        }
    }

    // 保存预览结果，供预览页面使用
    override fun <T> onDataResult(path: String, result: T) {
        // Only the preview path carrying a PrintResultInfo is handled here. The result is written
        // to preferences as JSON under "PrintResultInfo" before PrintPreviewActivity is started.
        if (path == "/web/print-srv/v3/print/so-print-preview/{orderId}" && result is PrintResultInfo) {
            val data = JsonUtils.toJson(result)
            AppPrefsUtils.putString("PrintResultInfo", data)
            requireActivity().startActivity<PrintPreviewActivity>()
        }
    }

    //获取数据
    fun selectTemplate() {
        // Does nothing without a templateId; the response goes to the presenter's view handling.
        templateId?.let {
            mPresenter.fetchPrintResult("/web/print-srv/v0/template/select/{templateId}", it)
        }
    }

    //创建
    private fun createTemplate() {
        // Unlike updateTemplate, creation sends the shared template as it is, with no customNumber
        // stripping and no type reset.
        val templateDetail = getShareData()
        if (templateDetail != null) {
            mPresenter.submitTemplateDetail("/web/print-srv/v1/template/create", templateDetail)
        }
    }

    //删除模板
    fun deleteTemplate() {
        templateId?.let {
            // Uses fetchPrintResultById with the current templateId; does nothing when no id is
            // set.
            mPresenter.fetchPrintResultById("/web/print-srv/v0/template/delete/{templateId}", it)
        }
    }

    //更新模板
    private fun updateTemplate() {
        val templateDetail = getShareData()
        if (templateDetail != null) {
            // The copy is what gets stripped of customNumber when AppSettings.configChanged is
            // false, mirroring preView.
            val newTemplate : TemplateDetailInfo = templateDetail.copyShallow()
            val isConfigChanged = AppSettings.configChanged
            if (!isConfigChanged) {
                // 未开启时移除 customNumber 栏位
                newTemplate.body?.removeAllMatching { it.key == "customNumber" }
            }
            templateId?.let {
                // Type is cleared on both the shared template and the copy, so the host's template
                // keeps a null type after an update.
                templateDetail.type = null
                newTemplate.type = null
                mPresenter.updateTemplateDetail("/web/print-srv/v1/template/update/{templateId}", it, newTemplate)
            }
        }
    }

    //保存
    fun saveTemplate() {
        // Routes on templateId alone: an id means update, no id means create.
        if (templateId != null) {
            updateTemplate()
        } else {
            createTemplate()
        }
    }

    override fun injectComponent() {
        val mSettingComponent = DaggerSettingComponent.builder()
            .activityComponent(mActivityComponent)
            .clientServiceModule(ClientServiceModule())
            .commonServiceModule(CommonServiceModule()).build()
        // The subclass injects itself with the built component before setView runs, so setView
        // relies on that injection having supplied mPresenter.
        injectSettingComponent(mSettingComponent)
        mPresenter.setView(this)
    }

    /**
     * Set once the page's authorization elements have arrived (its list may then be reordered and
     * swiped); the elements are loaded at most once while it is set.
     */
    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    fun isDragEnabled(): Boolean = dragEnabled

    /** Requests need the fragment attached to its activity. */
    fun canLoadData(): Boolean = isAdded && activity != null

    /** Bluetooth scan and connect (Android 12 and later). */
    fun requestBluetoothPermission(callback: Permission.PermissionCallback?) {
        Permission.request(activity, Permission.bluetoothPermissions, callback)
    }

    /** Reading pictures for the template logo. */
    fun requestStoragePermission(callback: Permission.PermissionCallback?) {
        Permission.request(activity, Permission.STORAGE, callback)
    }

    /** Before Android 12 a Bluetooth scan needs the location permission. */
    fun requestLegacyPermission(callback: Permission.PermissionCallback?) {
        Permission.request(activity, Permission.LOCATION, callback)
    }

    fun finishSetting() {
        // Does nothing unless hosted by PrintTemplateActivity; the cast to
        // BasePrintSettingDarkThemeActivity relies on that host being one.
        if (activity is PrintTemplateActivity) {
            // 清空模板内容配置页的选中状态
            if (this is TemplateContentConfigFragment) {
                val fragment = this
                // Clears the content-config page's head, body and footer selections before the
                // host finishes without an alert.
                fragment.selectedHeadItem = null
                fragment.selectedBodyItem = null
                fragment.selectedFooterItem = null
            }
            (activity as BasePrintSettingDarkThemeActivity).finishWithResult(needAlert = false)
        }
    }

    /**
     * 在子类中实现
     */
    abstract fun injectSettingComponent(mSettingComponent: SettingComponent)

    /**
     * Stores the list on the host activity so getShareData can drop disabled fields from the body;
     * ignored under any other host.
     */
    fun sendCustomFields(fields: CustomFieidListInfo) {
        (context as? PrintTemplateActivity)?.customFieldList = fields
    }

    val customFieldList : CustomFieidListInfo? get() {
        // Reads the list back from the host; null when detached or hosted elsewhere.
        return (context as? PrintTemplateActivity)?.customFieldList
    }

    /**
     * Replaces the host's template; the next getShareData call fills in any missing sections of
     * the new object.
     */
    fun sendTemplateDetail(detail: TemplateDetailInfo) {
        (context as? PrintTemplateActivity)?.templateDetail = detail
    }

    fun requestDeviceUsage(type: Int) {
        // The type value is passed as the path parameter of the device-usage request.
        mPresenter.fetchHardwareBuyInfo("web/print-srv/v0/print/deviceUsage/{type}", type)
    }

    /**
     * Copies type, name and id from the device. The port is copied only for type 2: a type-1
     * device's port is not set on the request and stays at the PrintSelectReq default.
     */
    fun buildSelectRequest(deviceInfo: PrintDeviceInfo): PrintSelectReq {
        val req = PrintSelectReq()
        req.type = deviceInfo.type
        req.drivceName = deviceInfo.deviceName
        if (deviceInfo.type == 2) {
            req.port = deviceInfo.port
        }
        req.id = deviceInfo.id
        return req
    }

    fun deleteDevice(id: Int) {
        // Asks the presenter to remove the device with this id.
        mPresenter.fetchPrintSetting("/web/print-srv/v0/print/device-del/{id}", id)
    }

    /**
     * Marks the device with a matching id with isSelect = 1 and every other PrintDeviceInfo with
     * 2; items of other types are skipped. With no match every device ends up at 2.
     */
    fun selectDevice(id: Int?, prints: List<Any>) {
        for (item in prints) {
            if (item is PrintDeviceInfo) {
                val deviceInfo = item
                if (deviceInfo.id == id) {
                    deviceInfo.isSelect = 1
                    deviceName = deviceInfo.deviceName
                } else {
                    deviceInfo.isSelect = 2
                }
            }
        }
    }

    /**
     * Counts the merged items at the front of the body. Because it calls getShareData, it also
     * applies that method's defaults and reordering. Example: pageSize 58 with goodsName and a
     * merged barcodeList gives offset 2; any other page size gives 0.
     */
    fun getBodyOffset(): Int {
        val templateDetail = getShareData()
        var offset = 0
        if (templateDetail?.pageSize == 58 ||
            templateDetail?.pageSize == 80) {
            val list = getMergedItems(templateDetail)
            offset = list.size
        }
        return offset
    }

    /**
     * Picks the body layout by template type: types 1, 2, 6, 7 get goods rows, 4, 5, 9 get rows
     * with barcodes, and 8 gets payment rows. Unknown types get an empty list, which getShareData
     * then keeps.
     */
    private fun createBodyContents(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        return when (type) {
            1, 2, 6, 7 -> createGoodsBody(type, pageSize)
            4, 5, 9 -> createGoodsBodyWithBarcode(type, pageSize)
            8 -> createPaymentBody(type, pageSize)
            else -> ArrayList()
        }
    }

    /**
     * Each entry is a key, a value string and 1; the field set and values depend on pageSize, and
     * an unknown or null size yields an empty list.
     */
    private fun createGoodsBody(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        // 根据不同打印纸大小返回不同的布局
        return when(pageSize) {
            241, 655 -> {
                arrayListOf(
                    TemplateContent("serialNumber","6", 1),
                    TemplateContent("goodsName", "24", 1),
                    TemplateContent("barcodeList", "18", 1),
                    TemplateContent("unit", "8", 1),
                    TemplateContent("number", "12", 1),
                    TemplateContent("price", "14", 1),
                    TemplateContent("realPrice", "18", 1)
                )
            }
            // goodsName comes first with "100", the same value getMergedItems writes, so a fresh
            // 58/80 body already has it in front.
            58, 80 -> {
                arrayListOf(
                    TemplateContent("goodsName", "100", 1),
                    TemplateContent("unit", "14", 1),
                    TemplateContent("number", "16", 1),
                    TemplateContent("price", "20", 1),
                    TemplateContent("realPrice", "24", 1),
                    TemplateContent("sku", "26", 1)
                )
            }
            110 -> {
                arrayListOf(
                    TemplateContent("goodsName", "26", 1),
                    TemplateContent("unit", "14", 1),
                    TemplateContent("number", "16", 1),
                    TemplateContent("price", "20", 1),
                    TemplateContent("realPrice", "24", 1)
                )
            }
            120 -> {
                arrayListOf(
                    TemplateContent("goodsName", "30", 1),
                    TemplateContent("serialNumber", "12", 1),
                    TemplateContent("unit", "10", 1),
                    TemplateContent("number", "14", 1),
                    TemplateContent("price", "16", 1),
                    TemplateContent("realPrice", "18", 1)
                )
            }
            else -> ArrayList()
        }
    }

    /**
     * Same size switch as createGoodsBody but with barcodeList and without price columns; type is
     * not used.
     */
    private fun createGoodsBodyWithBarcode(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        // 根据不同打印纸大小返回不同的布局
        return when(pageSize) {
            241, 655 -> {
                arrayListOf(
                    TemplateContent("serialNumber","6", 1),
                    TemplateContent("goodsName", "32", 1),
                    TemplateContent("barcodeList", "24", 1),
                    TemplateContent("sku", "18", 1),
                    TemplateContent("unit", "8", 1),
                    TemplateContent("number", "12", 1)
                )
            }
            // Example: type 5 on 80 paper gives goodsName "100", unit "24", barcodeList "46" and
            // number "30".
            58, 80 -> {
                arrayListOf(
                    TemplateContent("goodsName", "100", 1),
                    TemplateContent("unit", "24", 1),
                    TemplateContent("barcodeList", "46", 1),
                    TemplateContent("number", "30", 1)
                )
            }
            110 -> {
                arrayListOf(
                    TemplateContent("goodsName", "40", 1),
                    TemplateContent("unit", "14", 1),
                    TemplateContent("number", "16", 1),
                    TemplateContent("barcodeList", "30", 1)
                )
            }
            120 -> {
                arrayListOf(
                    TemplateContent("serialNumber", "12", 1),
                    TemplateContent("goodsName", "30", 1),
                    TemplateContent("barcodeList", "28", 1),
                    TemplateContent("unit", "14", 1),
                    TemplateContent("number", "16", 1)
                )
            }
            else -> ArrayList()
        }
    }

    /**
     * Wide sizes and 120 include rmbBlockLetter; 58, 80 and 110 omit it. Every entry uses "30".
     */
    private fun createPaymentBody(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        // 根据不同打印纸大小返回不同的布局
        return when(pageSize) {
            241, 655, 120 -> {
                arrayListOf(
                    TemplateContent("clientName","30", 1),
                    TemplateContent("clientMobile", "30", 1),
                    TemplateContent("receiptAmount", "30", 1),
                    TemplateContent("receiptDate", "30", 1),
                    TemplateContent("rmbBlockLetter", "30", 1),
                    TemplateContent("collectionMethod", "30", 1)
                )
            }
            58, 80, 110 -> {
                arrayListOf(
                    TemplateContent("clientName","30", 1),
                    TemplateContent("clientMobile", "30", 1),
                    TemplateContent("receiptAmount", "30", 1),
                    TemplateContent("receiptDate", "30", 1),
                    TemplateContent("collectionMethod", "30", 1)
                )
            }
            else -> ArrayList()
        }
    }

    /**
     * Footer choice follows the same type groups as the body: 1, 2, 6, 7 get discount totals, 4,
     * 5, 9 get signature rows, and 8 gets the client-signature footer.
     */
    private fun createFooterContents(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        return when (type) {
            1, 2, 6, 7 -> {
                createFooterDiscountContents(type, pageSize)
            }
            4, 5, 9 -> {
                createFooterSignContents(type, pageSize)
            }
            8 -> {
                createClientSignFooter(type, pageSize)
            }
            else -> ArrayList()
        }
    }

    private fun createFooterDiscountContents(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        // Types 1 and 6 get receivable/actualReceipt; 2 and 7 get payable/actualPaid. pageSize is
        // ignored, so this footer is never empty.
        return if (type in setOf(1, 6)) {
            arrayListOf(
                TemplateContent("discount"),
                TemplateContent("receivable"),
                TemplateContent("actualReceipt"),
                TemplateContent("remark"),
                TemplateContent("footerTime")
            )
        } else {
            arrayListOf(
                TemplateContent("discount"),
                TemplateContent("payable"),
                TemplateContent("actualPaid"),
                TemplateContent("remark"),
                TemplateContent("footerTime")
            )
        }
    }

    /**
     * 241 and 655 add the staff and staff phone rows; any size outside the listed ones, including
     * null, gives an empty footer.
     */
    private fun createFooterSignContents(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        // 根据不同打印纸大小返回不同的布局
        return when(pageSize) {
            241, 655 -> {
                arrayListOf(
                    TemplateContent("remark"),
                    TemplateContent("footerTime"),
                    TemplateContent("signature"),
                    TemplateContent("staffUser"),
                    TemplateContent("staffUserContactPhone")
                )
            }
            58, 110, 80, 120 -> {
                arrayListOf(
                    TemplateContent("remark"),
                    TemplateContent("footerTime"),
                    TemplateContent("signature")
                )
            }
            else -> ArrayList()
        }
    }

    /**
     * Fixed two-row footer, whatever the type and size.
     */
    private fun createClientSignFooter(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        return arrayListOf(
            TemplateContent("footerTime"),
            TemplateContent("clientSignature")
        )
    }

    // 模板头部
    private fun createHeadContents(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        // Type 4 has its own transfer head, and 5 and 9 share the warehouse head, although all
        // three share body and footer builders. Unknown types get an empty head.
        return when (type) {
            1, 2, 6, 7 -> {
                createOrderHeadContents(type, pageSize)
            }
            4 -> {
                createTransferHeadContents(type, pageSize)
            }
            5, 9 -> {
                createWarehouseHeadContents(type, pageSize)
            }
            8 -> {
                createStoreHeadContents(type, pageSize)
            }
            else -> ArrayList()
        }
    }

    private fun createOrderHeadContents(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        // Types 1 and 6 show client name and address; 2 and 7 show supplier and contact
        // information.
        val param1 = if (type in setOf(1, 6)) "clientName" else "supplier"
        val param2 = if (type in setOf(1, 6)) "clientAddress" else "contactInformation"
        // 根据不同打印纸大小返回不同的布局
        return when(pageSize) {
            // Wide paper adds param2 and orderTime. The else branch also covers a null pageSize,
            // so order heads are never empty.
            241, 655 -> {
                arrayListOf(
                    TemplateContent("storeName", CompanyInfoCache.loadCompanyInfo().companyName),
                    TemplateContent("storeAddress", CompanyInfoCache.loadCompanyInfo().address),
                    TemplateContent("storeMobile"),
                    TemplateContent(param1),
                    TemplateContent(param2),
                    TemplateContent("orderNum"),
                    TemplateContent("orderTime")
                )
            }
            else -> {
                arrayListOf(
                    TemplateContent("storeName", CompanyInfoCache.loadCompanyInfo().companyName),
                    TemplateContent("storeAddress", CompanyInfoCache.loadCompanyInfo().address),
                    TemplateContent("storeMobile"),
                    TemplateContent(param1),
                    TemplateContent("orderNum")
                )
            }
        }
    }

    /**
     * Shows the out and in warehouses; only wide paper adds orderTime.
     */
    private fun createTransferHeadContents(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        // 根据不同打印纸大小返回不同的布局
        return when(pageSize) {
            241, 655 -> {
                arrayListOf(
                    TemplateContent("storeName", CompanyInfoCache.loadCompanyInfo().companyName),
                    TemplateContent("storeAddress", CompanyInfoCache.loadCompanyInfo().address),
                    TemplateContent("storeMobile"),
                    TemplateContent("transferOutWarehouse"),
                    TemplateContent("transferInWarehouse"),
                    TemplateContent("orderNum"),
                    TemplateContent("orderTime")
                )
            }
            else -> {
                arrayListOf(
                    TemplateContent("storeName", CompanyInfoCache.loadCompanyInfo().companyName),
                    TemplateContent("storeAddress", CompanyInfoCache.loadCompanyInfo().address),
                    TemplateContent("storeMobile"),
                    TemplateContent("transferOutWarehouse"),
                    TemplateContent("transferInWarehouse"),
                    TemplateContent("orderNum")
                )
            }
        }
    }

    /**
     * Shows the single warehouse; only wide paper adds orderTime.
     */
    private fun createWarehouseHeadContents(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        // 根据不同打印纸大小返回不同的布局
        return when(pageSize) {
            241, 655 -> {
                arrayListOf(
                    TemplateContent("storeName", CompanyInfoCache.loadCompanyInfo().companyName),
                    TemplateContent("storeAddress", CompanyInfoCache.loadCompanyInfo().address),
                    TemplateContent("storeMobile"),
                    TemplateContent("warehouse"),
                    TemplateContent("orderNum"),
                    TemplateContent("orderTime")
                )
            }
            else -> {
                arrayListOf(
                    TemplateContent("storeName", CompanyInfoCache.loadCompanyInfo().companyName),
                    TemplateContent("storeAddress", CompanyInfoCache.loadCompanyInfo().address),
                    TemplateContent("storeMobile"),
                    TemplateContent("warehouse"),
                    TemplateContent("orderNum")
                )
            }
        }
    }

    /**
     * Type 8 head: store fields only, whatever the size.
     */
    private fun createStoreHeadContents(type: Int, pageSize: Int?): ArrayList<TemplateContent> {
        return arrayListOf(
            TemplateContent("storeName", CompanyInfoCache.loadCompanyInfo().companyName),
            TemplateContent("storeAddress", CompanyInfoCache.loadCompanyInfo().address),
            TemplateContent("storeMobile")
        )
    }

    private fun showDeleteDialog(position: Int) {
        // Confirming dismisses and then calls onDeleteConfirmed with the position captured when
        // the menu was tapped; cancel only dismisses. The typed text is ignored.
        RedTipDialog.create(context, "确认要删除吗？", null, object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    dailog.dismiss()
                    onDeleteConfirmed(position) // 统一确认回调
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            }, true).show()
    }

    private fun showDeleteCloudDialog(position: Int) {
        // Same flow as showDeleteDialog but with an InputTipDialog and the printer-removal prompt,
        // leading to onDeleteCloudConfirmed.
        InputTipDialog.create(context, "确认要删除该打印机吗？", null, object : InputTipDialog.InputTipListener {
                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                    dailog.dismiss()
                    onDeleteCloudConfirmed(position)
                }

                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                }
            }, true).show()
    }

    /**
     * The menu is closed first, then only the first right-side item, the delete item from
     * swipeMenuCreator, opens a dialog; the two cloud fragments get the printer prompt and every
     * other subclass gets the generic one.
     */
    val swipeMenuClickListener: OnItemMenuClickListener = OnItemMenuClickListener { menuBridge, adapterPosition ->
        menuBridge.closeMenu()
        val direction = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 0) {
            // 首先判断是否是云打印页面
            if (this is CloudPrintSettingFragment) {
                showDeleteCloudDialog(adapterPosition)
            } else if(this is CloudTagPrintSettingFragment) {
                showDeleteCloudDialog(adapterPosition)
            } else {
                showDeleteDialog(adapterPosition)
            }
        }
    }

    /**
     * 长按拖拽回调
     */
    val dragCallback: OnItemMoveListener = object : OnItemMoveListener {
        // Swaps the matching entries in the shared template body and then moves the rows. It
        // returns true even when the body is null, so the gesture continues without changing data.
        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            // 初始化位置
            val fromPosition = srcHolder.adapterPosition
            val toPosition = targetHolder.adapterPosition
            // getShareData runs on every move step and may rebuild defaults or reorder merged
            // items before the swap.
            val templateDetail = getShareData()
            if (templateDetail?.body != null) {
                //不同的打印纸大小，它们的布局是不一样的
                if (templateDetail?.pageSize == 58 || templateDetail?.pageSize == 80) {
                    val offset = getBodyOffset()
                    // Example: pageSize 80 with offset 1, moving row 0 to row 2, swaps body[1] and
                    // body[3], leaving the merged goodsName at body[0].
                    Collections.swap(templateDetail?.body, fromPosition + offset, toPosition + offset)
                } else {
                    Collections.swap(templateDetail?.body, fromPosition, toPosition)
                }
                // Tells the adapter about the move after the swap, using unshifted list positions.
                dragAdapter?.notifyItemMoved(fromPosition, toPosition)
            }
            return true
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            // 参数srcHolder：被删除的Item的ViewHolder。
            val srcPosition = srcHolder.adapterPosition
        }
    }

    /**
     * 拖拽状态 回调
     */
    val itemStateListener: OnItemStateChangedListener = OnItemStateChangedListener { holder, actionState ->
        when (actionState) {
            // Both drag start and return to idle set a white background; other states leave the
            // row as it is.
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
            ItemTouchHelper.ACTION_STATE_IDLE -> {
                holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
        }
    }

}
