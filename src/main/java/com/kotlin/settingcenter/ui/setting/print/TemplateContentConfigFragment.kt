/*
 * Lets the user pick and configure the fields of one section (head, body or footer) of the print
 * template that the hosting PrintTemplateActivity holds in templateDetail. The arguments supply
 * the section type and its saved entries. A field catalog chosen by the activity's template type
 * is merged with those entries into SimpleListItem rows, and the body rows are built only after
 * the price types have loaded. Each tap in the field list is written straight into the template's
 * head, body or footer list, and detail screens report back through onActivityResult by request
 * code, updating both the row and the template entry. For the body section a second tab adds
 * either a title/content width editor (activity template type 8) or table settings with draggable
 * column widths and a margin row.
 */
package com.kotlin.settingcenter.ui.setting.print

import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CustomPagerTitleView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.subtractStrings
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.pictureselector.PictureCropEngine
import com.kotlin.base.utils.pictureselector.PictureEngines
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.business.ui.weiget.FieldChangeDialog
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.business.utils.FileUploadUtils
import com.kotlin.business.utils.PrintTemplateUtils
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.formatDouble
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.NotSupportSetWidthAttrRvAdapter
import com.kotlin.settingcenter.adapter.PrintItemChooseAdapter
import com.kotlin.settingcenter.adapter.PrintPagerAdapter
import com.kotlin.settingcenter.adapter.PrintTableDragTouchAdapter
import com.kotlin.altaria.bean.PrintConfigCustomValue
import com.kotlin.altaria.data.protocol.print.TemplateContent
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo
import com.kotlin.altaria.data.respository.CommonSettingRepository
import com.kotlin.altaria.injection.component.SettingComponent
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.jetbrains.anko.support.v4.onPageChangeListener
import org.jetbrains.anko.support.v4.startActivityForResult
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 打印模板-配置内容
 */
class TemplateContentConfigFragment : BasePrintSettingFragment() {

    /**
     * 配置区域：表头、表体或表尾
     */
    var templateType: Int? = null

    /** 正在编辑的模板（PrintTemplateActivity 持有） */
    private val templateDetailInfo: TemplateDetailInfo?
        get() = (context as? PrintTemplateActivity)?.templateDetail

    /**
     * 列表数据
     */
    var items = CopyOnWriteArrayList<SimpleListItem>()

    /**
     * Saved entries of this section, read from the "data" argument. When the saved list holds keys
     * outside the current field catalog, the item builders replace this reference with a pruned
     * copy, so code that kept the old list object will not see later changes made through this
     * property.
     */
    var contentList: MutableList<TemplateContent> = ArrayList()

    /**
     * Recreated by createItemChooseView each time the pages are rebuilt. When a row changes
     * outside the list (a detail screen result, an upload or a rename), setData(items) is called
     * again so the list is redrawn.
     */
    var itemChooseAdapter: PrintItemChooseAdapter? = null
    /**
     * Percentage label on the table settings page. The drag adapter's value callback writes its
     * second value into it, formatted with formatAmount.
     */
    var percentText: TextView? = null

    /**
     * loadArguments resets the three cached custom content texts and refills them from the
     * arguments, and any value returned on request 100 replaces them. They supply the value when a
     * custom content entry is first added to a section, and the fallback text when the editor
     * opens for an entry whose saved value is empty.
     */
    var customContentValue: String? = null //已保存的自定义内容
    var customContent2Value: String? = null //已保存的自定义内容2
    var customContent3Value: String? = null //已保存的自定义内容3

    /**
     * Assigned only on request 1, when the body has no referencePrice entry yet. It then holds the
     * entry built from the row, with type 2.
     */
    var referencePriceContent: TemplateContent? = null

    /**
     * First price type whose priceTypeId is not -1, taken when the body section loads. It gives
     * the referencePrice row its default name and id when the body has no saved referencePrice
     * entry.
     */
    var selectedPriceType: PriceTypeBean? = null

    /**
     * Lists the selected body fields in the order returned by getSelectedPriceTypeValue.
     * dragListener treats this adapter's positions as indices into templateDetailInfo.body.
     */
    val notSupportAdapter = NotSupportSetWidthAttrRvAdapter()

    /** Rows merged into the name column (goodsName and the merged attributes) that are selected. */
    private val selectedItemCount: Int
        get() = getSelectedPriceTypeValue().size

    /** The row picked in each section, cleared when the template settings close. */
    var selectedHeadItem: SimpleListItem? = null
    var selectedBodyItem: SimpleListItem? = null
    var selectedFooterItem: SimpleListItem? = null


    /**
     * Reorders body columns when a row of the not-supported list is dragged. The source and target
     * adapter positions are used directly as indices into the template body, so the swap hits the
     * intended entries only while the adapter order equals the body order. The listener returns
     * true even when there is no body and nothing was swapped.
     */
    val dragListener: OnItemMoveListener = object : OnItemMoveListener {
        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            val fromPosition: Int = srcHolder.adapterPosition
            val toPosition: Int = targetHolder.adapterPosition

            // 获取当前模板详情
            val templateDetail = templateDetailInfo
            templateDetail?.body?.let { body ->
                // 交换数据
                Collections.swap(body, fromPosition, toPosition)
                // 通知适配器数据发生了移动
                notSupportAdapter.notifyItemMoved(fromPosition, toPosition)
            }
            return true
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            srcHolder.adapterPosition
        }
    }

    /**
     * Views of the table settings page. They are assigned in createMarginPage and stay null until
     * that page has been inflated.
     */
    var orgNameLayout: View? = null
    var mergeAttrLayout: View? = null
    var marginText: TextView? = null
    var goodsNameView: TextView? = null

    /**
     * 根据 contentId 返回已保存的自定义内容值
     */
    private fun getCustomContentValue(contentId: String?): String? {
        // Maps the three custom content ids to their cached texts. Any other id, null included,
        // gives an empty string rather than null.
        return when (contentId) {
            "customContent2" -> customContent2Value
            "customContent3" -> customContent3Value
            "customContent" -> customContentValue
            else -> ""
        }
    }

    /**
     * Builds the summary shown next to the barcode row. On page sizes 58 and 80 the merge choice
     * is put in front: isMergeAttr true with barcodeType "2" gives "合并属性、基本单位条码". On other sizes
     * the same input gives just "基本单位条码". Type "1", null or any unknown value falls back to
     * "下单单位条码".
     */
    private fun buildBarcodeText(isMergeAttr: Boolean, barcodeType: String?): String {
        var result = ""
        if ((templateDetailInfo?.pageSize == 58) || (templateDetailInfo?.pageSize == 80)) {
            result += if (isMergeAttr) "合并属性、" else "不合并属性、"
        }
        result += if (barcodeType == "1") {
            "下单单位条码"
        } else if (barcodeType == "2") {
            "基本单位条码"
        } else {
            "下单单位条码"
        }
        return result
    }

    /**
     * 工具方法：按 key 找到内容值
     */
    private fun findContentValue(contentList: ArrayList<TemplateContent>?, customContentId: String?,type:Int?): String? {
        // Returns the first entry whose key matches. A null list or no match gives null.
        if (contentList == null) return null
        for (content in contentList) {
            if (content.key == customContentId) {
                // Section type 2 (the body) keeps custom content text in customValue, while the
                // head and footer keep it in value. This matches how the click handler and request
                // 100 store it.
                return if (type==2) content.customValue else content.value
            }
        }
        return null
    }


    /**
     * Keeps the two fields of the width page summing to 100 percent when the title width is
     * edited.
     */
    var titleWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // An empty field counts as 0, so clearing the title hands the full 100 to the content
            // field.
            val titleRatio = if (s.isNullOrEmpty()) 0.0 else s.toString().toDouble()
            // A value over 100 is rejected by clearing the field. The resulting empty text
            // re-enters this watcher as 0 and sets the content width to 100.
            if (titleRatio > 100) {
                ToastUtils.showMessage("宽度不能超过100%")
                titleWidthEdit?.setText("")
                return
            }
            val contentText = contentWidthEdit?.text.toString()
            val contentRatio = if (contentText.isEmpty()) 0.0 else contentText.toDouble()

            // 标题框被修改后，内容框取剩余的宽度
            val newContentRatio = "100".subtractStrings(if (s.isNullOrEmpty()) "0" else s.toString())
            // Writing only when the value differs stops the two watchers from bouncing forever.
            // After title 30 sets content 70, the content watcher computes 100 - 70 = 30, finds
            // the title already at 30 and does nothing. refreshTemplateWidth then copies the title
            // width into the body.
            if (contentRatio != newContentRatio) {
                contentWidthEdit?.setText(newContentRatio?.formatDouble())
                refreshTemplateWidth()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Mirror of titleWatcher for the content field. A value over 100 is cleared with a toast;
     * otherwise the title becomes 100 minus the content, written only when it differs.
     */
    var contentWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val contentRatio = if (s.isNullOrEmpty()) 0f else s.toString().toFloat()
            if (contentRatio > 100) {
                ToastUtils.showMessage("宽度不能超过100%")
                contentWidthEdit?.setText("")
                return
            }

            val titleText = titleWidthEdit?.text.toString()
            val title = if (titleText.isEmpty()) 0.0 else titleText.toDouble()
            // 如果内容框中的被修改了，动态改变标题框的值
            val newTitleRatio = "100".subtractStrings(if (s.isNullOrEmpty()) "0" else s.toString())
            if (title != newTitleRatio) {
                titleWidthEdit?.setText(newTitleRatio?.formatDouble())
                refreshTemplateWidth()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Width fields of the template type 8 body page, assigned in createWidthPageInner. Both
     * watchers read and write the two fields through these properties.
     */
    var titleWidthEdit: EditText? = null
    var contentWidthEdit: EditText? = null


    /**
     * 加载参数
     */
    private fun loadArguments() {
        // Both lists are cleared first because the item builders append. Without this, a second
        // call (for example when the fragment is shown again) would duplicate rows.
        contentList.clear()
        items.clear()

        customContentValue = null
        customContent2Value = null
        customContent3Value = null

        // Each element of the "data" argument is cast to TemplateContent. While copying, the text
        // of each of the three custom content keys is cached for later adds and editor fallbacks.
        arguments?.getSerializable("data")?.let {
            for (element in it as ArrayList<*>) {
                val content = element as TemplateContent
                contentList.add(content)
                if (content.key == "customContent") {
                    customContentValue = content.value
                }
                if (content.key == "customContent2") {
                    customContent2Value = content.value
                }
                if (content.key == "customContent3") {
                    customContent3Value = content.value
                }
            }
        }


        // The "type" argument selects the section. Head and footer rows are built here, each by
        // the builder whose catalog and target list match that section. Body rows are not built
        // here; they are built in loadAsyncData once the price types arrive.
        arguments?.let {
            val type = it.getInt("type")
            templateType = type
            when (type) {
                TYPE_HEAD -> {  //表头
                    buildBodyItems()
                }
                TYPE_FOOTER -> {    //表尾
                    buildFooterItems()
                }
            }
        }
    }

    /**
     * Acts only when the hosting activity's template type is 8. It copies the current title width
     * text into the value of every body entry, so the width page sets one shared title width. For
     * any other type, or when the host is not a PrintTemplateActivity, nothing changes.
     */
    private fun refreshTemplateWidth() {
        val widthType = if (activity is PrintTemplateActivity) (activity as PrintTemplateActivity).templateType else -1
        if (widthType == 8) {
            titleWidthEdit?.text?.toString()?.let { width ->
                templateDetailInfo?.body?.forEach {
                    it.value = width
                }
            }
        }
    }

    /**
     * 收集表体中已选中并参与宽度设置的字段，返回 id 对应的字段是否已选中
     */
    private fun collectSelectedItems(id: String?): Boolean {
        // Refills listItems with the selected body rows that count toward the column limit. Each
        // row is stamped with its index in the template body and the list is sorted by that index.
        // The return value says whether the row with the given id is selected at all, counted or
        // not. Callers pass null when they only need listItems refreshed.
        var getname: Boolean = false

        listItems.clear()

        for (item in items) {
            if (item.select) {
                val pageSize = templateDetailInfo?.pageSize
                // On these page sizes every selected row counts. On other sizes, goodsName and any
                // customNumber or barcodeList with mergeAttr true are left out of listItems.
                val isSpecialPage = pageSize == 241 || pageSize == 110 || pageSize == 120 || pageSize == 655 // 特殊模板类型

                if (isSpecialPage || (item.id != "goodsName"
                            && !(item.id == "customNumber" && item.mergeAttr == true)
                            && !(item.id == "barcodeList" && item.mergeAttr == true))
                ) {
                    // A row with no body entry gets -1, so it sorts before every row that has a
                    // place in the body.
                    item.sort = indexOfBodyKey(item.id)
                    listItems.add(item)
                }
                if (id == item.id) {
                    getname = true
                }
            }
        }

        // 按 `sort` 字段排序
        listItems.sortBy { it.sort }

        return getname
    }

    /**
     * Returns the index of the first body entry with this key, or -1 when the body is null or has
     * no such key.
     */
    private fun indexOfBodyKey(id: String?): Int {
        templateDetailInfo?.body?.forEachIndexed { index, content ->
            if (id == content.key)
                return index
        }
        return -1
    }

    /**
     * 加载表体字段
     */
    private fun buildHeadItems() {
        // Builds the rows of the body section; it prunes templateDetailInfo.body and writes the
        // result back. The field catalog is chosen by the activity template type, and an unknown
        // type yields an empty catalog and no rows. mutableMapOf keeps insertion order, so rows
        // appear in catalog order with enabled custom fields appended at the end.
        val templateType = if (activity is PrintTemplateActivity) (activity as PrintTemplateActivity).templateType else -1

        val contentMap = when (templateType) {
            1, 6 -> mutableMapOf(
                "serialNumber" to "序号",
                "goodsName" to "商品名称",
                "goodsImage" to "商品图片",
                "customNumber" to "货号",
                "barcodeList" to "条码",
                "sku" to "规格",
                "shippingWarehouse" to "发货仓",
                "unit" to "单位",
                "number" to "数量",
                "numberOfPieces" to "件数",
                "fraction" to "散数",
                "baseUnitPrice" to "基本价",
                "price" to "单价",
                "originalPrice" to "原价",
                "discountRate" to "折扣率",
                "realPrice" to "金额",
                "referencePrice" to "参考价",
                "remark" to "备注",
                "assistNumber" to "辅助数量",
                "packageSku" to "装箱规格"
            )
            2, 7 -> mutableMapOf(
                "serialNumber" to "序号",
                "goodsName" to "商品名称",
                "customNumber" to "货号",
                "barcodeList" to "条码",
                "sku" to "规格",
                "unit" to "单位",
                "number" to "数量",
                "baseUnitPrice" to "基本价",
                "price" to "单价",
                "originalPrice" to "原价",
                "discountRate" to "折扣率",
                "realPrice" to "金额",
                "remark" to "备注",
                "assistNumber" to "辅助数量",
                "packageSku" to "装箱规格"
            )
            4, 5, 9 -> mutableMapOf(
                "serialNumber" to "序号",
                "goodsName" to "商品名称",
                "customNumber" to "货号",
                "barcodeList" to "条码",
                "sku" to "规格",
                "unit" to "单位",
                "number" to "数量",
                "price" to "单价",
                "realPrice" to "金额",
                "remark" to "备注",
                "assistNumber" to "辅助数量",
                "packageSku" to "装箱规格"
            )

            8 -> mutableMapOf(
                "clientName" to "客户姓名",
                "clientMobile" to "客户手机号",
                "clientPhone" to "联系电话",
                "orderNum" to "单号",
                "receiptDate" to "收款日期",
                "receiptAmount" to "收款金额",
                "rmbBlockLetter" to "金额大写",
                "collectionMethod" to "收款方式",
                "documentsOwed" to "单据总欠款",
                "totalArrears" to "总欠款",
                "clientBalance" to "客户余额",
                "remark" to "收款备注",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            else -> mutableMapOf<String, String>()
        }

        // 根据是否为横屏类型去掉不需要显示的项
        when (templateType) {
            // Template type 1 never offers goodsImage. Type 6 offers it only when the template's
            // name is "横屏".
            1 -> contentMap.remove("goodsImage")
            6 -> {
                if (templateDetailInfo?.name != "横屏") {
                    contentMap.remove("goodsImage")
                }
            }
        }
        // 根据是否启用货号配置，去掉 customNumber 字段
        if (!AppSettings.configChanged) {
            contentMap.remove("customNumber")
        }
        // 根据页面配置调整序号显示项
        if (PrintTemplateUtils.isReceiptWidth(templateDetailInfo?.pageSize)) {
            contentMap.remove("serialNumber")
        }
        // Custom column names saved in the body, keyed by entry key. They become each row's
        // subValue, so renamed columns keep their names when the list is rebuilt.
        val historyContentMap = mutableMapOf<String, String>()
        val customContentList = templateDetailInfo?.body
        customContentList?.forEach {
            if (!it.customName.isNullOrEmpty()) {
                historyContentMap[it.key!!] = it.customName!!
            }
        }
        // 获取自定义字段（customField）中的选项
        if (templateType != 8) {
            // Outside template type 8, each enabled custom field joins the catalog, keyed by its
            // fieldId as a string and labelled with fieldName. Such numeric ids later give the
            // body entry field type 2.
            val customFields = customFieldList?.fields
            customFields?.forEach { field ->
                if (field.enabled!! && field.fieldId != null) {
                    contentMap[field.fieldId.toString()] = field.fieldName!!
                }
            }
        }

        // Drops saved entries whose key is no longer in the catalog, for example after a removal
        // above or a disabled custom field. The body is replaced by a copy only when something was
        // dropped; an unchanged body keeps its original list.
        val tmp = ArrayList<TemplateContent>()
        contentList.forEach {
            if (contentMap.keys.contains(it.key)) {
                tmp.add(it)
            }
        }
        if (tmp.size != contentList.size) {
            contentList = tmp
            templateDetailInfo?.body = ArrayList(contentList)
        }

        // 初始化已存在内容
        for ((key, value) in contentMap) {
            // Builds one row per catalog key. The inner scan collects, from the entry with the
            // same key, the saved width (value), the reference price choice, the barcode type, the
            // package unit and the merge flag. If the key appears twice, the later entry
            // overwrites what the earlier one set.
            val historyName = historyContentMap[key]
            var hasItem = false
            var content: String? = null
            var isReferencePriceHasItem = false
            var pcontent: String? = null
            var pid: String? = null
            var packageSpecShowUnit: String? = null
            var barcodeType: String? = null
            var isMergeAttr = false
            var isHasItemBarcodeList: Boolean = false
            var isHasItemCustomNumber: Boolean = false

            for (contentItem in contentList) {
                if (contentItem.key == key) {
                    content = contentItem.value
                    hasItem = true
                }
                // A saved referencePrice entry is forced to type 1. When its customValue is not
                // empty, it is parsed as PrintConfigCustomValue to restore the chosen price's
                // title and id.
                if (contentItem.key == key && key == "referencePrice") {
                    contentItem.type = 1
                    contentItem.customValue?.let {
                        if (it.isNotEmpty()) {
                            val map = JsonUtils.fromJson(it, PrintConfigCustomValue::class.java)
                            pcontent = map.optionTitle
                            pid = map.optionValue
                        }
                    }

                    isReferencePriceHasItem = true
                }
                if (contentItem.key == key && key == "barcodeList") {
                    barcodeType = contentItem.customValue
                }
                if (contentItem.key == key && key == "packageSku") {
                    packageSpecShowUnit = contentItem.customValue
                }
                // The merge summary for customNumber exists only on page sizes 58 and 80. There,
                // the saved mergeAttr decides between "合并属性" and "不合并属性", with null read as false.
                if ((templateDetailInfo?.pageSize == 58) || (templateDetailInfo?.pageSize == 80)) {
                    if (contentItem.key == key && key == "customNumber") {
                        pcontent = if (contentItem.mergeAttr == true) "合并属性" else "不合并属性"
                        isMergeAttr = contentItem.mergeAttr ?: false
                        isHasItemCustomNumber = true
                    }
                }
                // For barcodeList, the summary combines the merge flag and the saved barcode type
                // through buildBarcodeText.
                if (contentItem.key == key && key == "barcodeList") {
                    isMergeAttr = contentItem.mergeAttr ?: false
                    pcontent = buildBarcodeText(isMergeAttr, contentItem.customValue)
                    isHasItemBarcodeList = true
                }
            }

            // Without a saved barcode entry, the row shows the defaults: not merged, with the
            // order-unit barcode.
            if (key == "barcodeList" && !isHasItemBarcodeList) {
                pcontent = buildBarcodeText(false, "1")
                isMergeAttr = false
            }

            if ((templateDetailInfo?.pageSize == 58) || (templateDetailInfo?.pageSize == 80)) {
                if (key == "customNumber" && !isHasItemCustomNumber) {
                    pcontent = "不合并属性"
                    isMergeAttr = false
                }
            }

            // In this builder, goodsName is the only row whose enableSelect is false.
            val containValue = key != "goodsName"

            // Without a saved referencePrice entry, the default comes from selectedPriceType.
            // loadAsyncData sets it before calling this builder, and it stays null when no usable
            // price type exists.
            if (key == "referencePrice" && !isReferencePriceHasItem) {
                pcontent = selectedPriceType?.priceName
                pid = selectedPriceType?.priceTypeId?.toString()
            }

            // goodsName always shows as selected, with width "10" when nothing was saved.
            if (key == "goodsName" && content.isNullOrEmpty()) {
                content = "10"
                hasItem = true
            }
            // Only template types 1 and 6 show the package unit choice beside packageSku. Other
            // types keep pcontent, which no branch above sets for this key.
            val pcontent2 = if (key == "packageSku" && setOf(1, 6).contains(templateType)) {
                formatShowUnit(packageSpecShowUnit)
            } else {
                pcontent
            }


            // templateType here is the section property, not the local activity template type.
            // content holds the saved width, moreText the summary and subValue the custom column
            // name.
            items.add(
                SimpleListItem(
                    key, this.templateType, value, hasItem,
                    content = content, moreText = pcontent2,
                    enableSelect = containValue, selectPriceId = pid, subValue = historyName,
                    mergeAttr = isMergeAttr, barcodeType = barcodeType, packageSpecShowUnit = packageSpecShowUnit
                )
            )
        }
    }

    /**
     * 判断是否为可合并属性（货号或条码）
     */
    private fun isMergeableAttr(attr: String): Boolean {
        return "customNumber" == attr || "barcodeList" == attr
    }

    /**
     * 格式化装箱规格显示单位
     */
    private fun formatShowUnit(showUnitType: String?): String {
        // Show-unit code "1" means with unit. Every other value, null included, reads as without
        // unit.
        return if (showUnitType == "1") "含单位" else "不含单位"
    }

    /**
     * 加载表尾
     */
    private fun buildFooterItems() {
        // Builds the footer rows. The saved footer is pruned to this template type's catalog, and
        // each catalog key becomes a row, selected when a saved entry with that key exists. Footer
        // rows carry only label, selection state and saved value.
        val templateType = if (activity is PrintTemplateActivity) (activity as PrintTemplateActivity).templateType else -1

        val footerFields = when (templateType) {
            1, 6 -> mutableMapOf(
                "discount" to "优惠",
                "receivable" to "应收",
                "actualReceipt" to "实收",
                "collectionMethod" to "收款方式",
                "orderArrears" to "本单欠款",
                "preArrears" to "上欠",
                "documentsOwed" to "单据总欠款",
                "totalArrears" to "总欠款",
                "clientBalance" to "客户余额",
                "logisticsInfo" to "物流信息",
                "remark" to "备注",
                "clientSignature" to "客户签名",
                "staffUser" to "业务员",
                "staffUserContactPhone" to "业务员联系电话",
                "footerTime" to "打印时间",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            2, 7 -> mutableMapOf(
                "discount" to "优惠",
                "payable" to "应付",
                "actualPaid" to "实付",
                "paymentMethod" to "付款方式",
                "orderArrears" to "本单欠款",
                "preArrears" to "上欠",
                "documentsOwed" to "单据总欠款",
                "totalArrears" to "总欠款",
                "supplierBalance" to "供应商余额",
                "remark" to "备注",
                "clientSignature" to "客户签名",
                "staffUser" to "业务员",
                "staffUserContactPhone" to "业务员联系电话",
                "footerTime" to "打印时间",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            4, 5, 9 -> mutableMapOf(
                "remark" to "备注",
                "signature" to "签名",
                "staffUser" to "业务员",
                "staffUserContactPhone" to "业务员联系电话",
                "footerTime" to "打印时间",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            8 -> mutableMapOf(
                "staffUser" to "业务员",
                "staffUserContactPhone" to "业务员联系电话",
                "clientSignature" to "客户签名",
                "footerTime" to "打印时间",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            else -> mutableMapOf<String, String>()
        }
        val tmp = ArrayList<TemplateContent>()
        contentList.forEach {
            if (footerFields.keys.contains(it.key)) {
                tmp.add(it)
            }
        }
        // As in the body builder, the footer list is replaced by a pruned copy only when an entry
        // was dropped.
        if (tmp.size != contentList.size) {
            contentList = tmp
            templateDetailInfo?.footer = ArrayList(contentList)
        }

        footerFields.forEach { entry ->
            var hasItem = false
            var content: String? = null

            for (contentItem in contentList) {
                if (contentItem.key == entry.key) {
                    content = contentItem.value
                    hasItem = true
                }
            }

            items.add(SimpleListItem(
                entry.key, this.templateType, entry.value, hasItem,
                content = content
            ))
        }
    }

    /**
     * 加载表头
     */
    private fun buildBodyItems() {
        // Builds the head rows from the activity template type's catalog. templateDetailInfo.head
        // is pruned the same way the other builders prune their sections.
        val templateType = if (activity is PrintTemplateActivity) (activity as PrintTemplateActivity).templateType else -1

        val bodyFieldsMap = when (templateType) {
            1, 6 -> mutableMapOf(
                "companyLOGO" to "店铺LOGO",
                "storeName" to "店名",
                "storeAddress" to "店铺地址",
                "storeMobile" to "店铺电话",
                "clientName" to "客户姓名",
                "clientMobile" to "客户手机号",
                "clientPhone" to "联系电话",
                "clientAddress" to "客户地址",
                "clientRemark" to "客户备注",
                "receiptName" to "收货人",
                "receiptMobile" to "联系方式（收货人）",
                "receiptAddress" to "收货地址",
                "orderNum" to "单号",
                "businessAt" to "业务日期",
                "orderTime" to "开单时间",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            2, 7 -> mutableMapOf(
                "storeName" to "店名",
                "storeAddress" to "店铺地址",
                "storeMobile" to "店铺电话",
                "supplier" to "供应商",
                "contactPerson" to "联系人",
                "address" to "地址",
                "clientPhone" to "联系电话",
                "contactInformation" to "联系方式",
                "orderNum" to "单号",
                "orderTime" to "开单时间",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            4 -> mutableMapOf(
                "storeName" to "店名",
                "storeAddress" to "店铺地址",
                "storeMobile" to "店铺电话",
                "transferOutWarehouse" to "调出仓库",
                "transferInWarehouse" to "调入仓库",
                "orderNum" to "单号",
                "orderTime" to "开单时间",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            5 -> mutableMapOf(
                "storeName" to "店名",
                "storeAddress" to "店铺地址",
                "storeMobile" to "店铺电话",
                "warehouse" to "出库仓库",
                "orderNum" to "单号",
                "orderTime" to "开单时间",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            8 -> mutableMapOf(
                "storeName" to "店名",
                "storeAddress" to "店铺地址",
                "storeMobile" to "店铺电话",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            9 -> mutableMapOf(
                "storeName" to "店名",
                "storeAddress" to "店铺地址",
                "storeMobile" to "店铺电话",
                "warehouse" to "入库仓库",
                "orderNum" to "单号",
                "orderTime" to "开单时间",
                "customContent" to "自定义内容1",
                "customContent2" to "自定义内容2",
                "customContent3" to "自定义内容3"
            )
            else -> mutableMapOf<String, String>()
        }

        val tmp = ArrayList<TemplateContent>()
        contentList.forEach {
            if (bodyFieldsMap.keys.contains(it.key)) {
                tmp.add(it)
            }
        }
        if (tmp.size != contentList.size) {
            contentList = tmp
            templateDetailInfo?.head = ArrayList(contentList)
        }
        for (entry in bodyFieldsMap) {

            var content: String? = null
            var hasItem = false

            for (item in contentList) {
                if (item.key == entry.key) {
                    content = item.value
                    hasItem = true
                }
            }

            // When nothing was saved, company details fill storeName, storeAddress and
            // storeMobile. Of these, only storeName is also marked selected, and its enableSelect
            // is false. The cache is read once per catalog key.
            val companyInfo = CompanyInfoCache.loadCompanyInfo()
            if (entry.key == "storeName" && content.isNullOrEmpty()) {
                content = companyInfo.companyName
                hasItem = true
            }
            if (entry.key == "storeAddress" && content.isNullOrEmpty()) {
                content = companyInfo.address
            }
            if (entry.key == "storeMobile" && content.isNullOrEmpty()) {
                content = companyInfo.mobile ?: ""
            }

            val containValue = !(entry.key == "storeName")
            val pageSize = templateDetailInfo?.pageSize
            var logoTips: String? = null
            var buycontent: String? = null
            // The logo row shows the recommended size for this page size as a hint. Its summary is
            // "未上传" until a logo value exists and a single space once one does, the same text set
            // after a successful upload.
            if (entry.key == "companyLOGO") {
                val recommandedSize = PrintTemplateUtils.getPageSize(pageSize)
                logoTips = "建议尺寸${recommandedSize.width}*${recommandedSize.height}"
                buycontent = if (content.isNullOrEmpty()) "未上传" else " "
            }

            items.add(
                SimpleListItem(
                    entry.key, this.templateType, entry.value, hasItem,
                    content = content, moreText = buycontent, enableSelect = containValue,
                    viceText = logoTips
                )
            )
        }
    }

    /**
     * 根据 id 打开配置自定义的界面
     */
    private fun openCustomContentEditor(id: String?, value: String?) {
        // Opens PrintCustomContentActivity with request code 100. It passes the current text under
        // an extra named after the id, plus the id itself as customContentId. Any id other than
        // the three custom content keys opens nothing.
        when (id) {
            "customContent2" -> {
                startActivityForResult<PrintCustomContentActivity>(
                    100,
                    "customContent2" to value,
                    "customContentId" to id
                )
            }
            "customContent3" -> {
                startActivityForResult<PrintCustomContentActivity>(
                    100,
                    "customContent3" to value,
                    "customContentId" to id
                )
            }
            "customContent" -> {
                startActivityForResult<PrintCustomContentActivity>(
                    100,
                    "customContent" to value,
                    "customContentId" to id
                )
            }
        }
    }

    /**
     * 列表中是否已有该 key 的内容
     */
    private fun containsContentKey(list: ArrayList<TemplateContent>?, key: String?): Boolean {
        // Linear search by key; a null list counts as not containing it. Callers use it so the
        // same key is not added to a section twice.
        if (list != null) {
            for (content in list) {
                if (content.key == key) {
                    return true
                }
            }
        }
        return false
    }


    override fun injectSettingComponent(settingComponent: SettingComponent) {
        settingComponent.injectTemplateContentConfigFragment(this)
    }

    override fun getLayoutId() = R.layout.fragment_tmp_content_config

    /**
     * Arguments are read and head or footer rows built before the inherited onViewReady runs, so
     * templateType and items are already set when the inherited setup continues.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        loadArguments()
        super.onViewReady(savedInstanceState)
    }


    /**
     * 按模板中的顺序返回已选中的字段
     */
    fun getSelectedPriceTypeValue(): List<SimpleListItem> {
        // Walks the entries returned by getMergedItems for the current template and, for each,
        // collects every row with the same id. The result therefore follows that entry order, not
        // catalog order. As a side effect, each matched row's content is overwritten with the
        // entry's value. selectedItemCount is the size of this list.
        val selectItems = ArrayList<SimpleListItem>()

        for (te in getMergedItems(templateDetailInfo)) {
            for (item in items) {
                if (item.id == te.key) {
                    item.content = te.value
                    selectItems.add(item)
                }
            }
        }
        return selectItems
    }


    /**
     * 选择字段页
     */
    private fun createItemChooseView(): RecyclerView? {
        // Returns null without a context, which makes initViewPager stop before setting any pages.
        context ?: return null
        itemChooseAdapter = PrintItemChooseAdapter(context!!, templateType, (activity as PrintTemplateActivity).templateType)
        val recyclerView = RecyclerView(context!!)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = itemChooseAdapter
        itemChooseAdapter?.setData(items)

        itemChooseAdapter?.setInterceptListenerNonNull(object : BaseItemRecycViewAdaper.OnItemInterceptListener<SimpleListItem> {
            // Runs before a row is toggled, and returning true blocks the toggle. goodsName and
            // storeName are refused here in every section, and in the body section the number of
            // counted columns is capped.
            override fun onItemIntercept(t: SimpleListItem?, position: Int): Boolean? {
                //商品名称是必选项
                if (t?.id == "goodsName") {
                    showErrorDialog("商品名称是必选项", 2, okTitle = "我知道了", style = BaseMvpFragment.defaultDialogStyle)
                    return true
                }
                if (t?.id == "storeName") {
                    showErrorDialog("店名是必选项", 2, okTitle = "我知道了", style = BaseMvpFragment.defaultDialogStyle)
                    return true
                }
                // The column cap is 7 on most page sizes, 10 on 120 and 20 on 241 and 655, with no
                // cap for activity template type 8. Example on page size 80 with 7 counted
                // columns: tapping an unselected sku finds it unselected with size 7 >= 7, so the
                // toggle is refused. Tapping a selected column is never blocked by the cap, and a
                // customNumber whose summary is exactly "合并属性" is exempt from the 7 cap.
                if (templateType == 2) {     //表体
                    var headType = -1
                    if (activity is PrintTemplateActivity) {
                        headType = (activity as PrintTemplateActivity).templateType
                    }
                    if (templateDetailInfo?.pageSize != 241 &&
                        templateDetailInfo?.pageSize != 655 &&
                        templateDetailInfo?.pageSize != 120 &&
                        headType != 8
                    ) {
                        // 已合并属性的货号和条码不计入数量
                        if (!collectSelectedItems(t?.id) && listItems.size >= 7
                            && (t?.id != "customNumber" || t?.moreText != "合并属性")
                            && (t?.id != "barcodeList" || t?.moreText != "合并属性")
                        ) {
                            showErrorDialog("最多可以选择7个字段", 2, okTitle = "我知道了", style = BaseMvpFragment.defaultDialogStyle)
                            return true
                        }
                    } else {
                        val maxCount = if (templateDetailInfo?.pageSize == 120) 10 else 20
                        if (!collectSelectedItems(t?.id) && listItems.size >= maxCount && headType != 8) {
                            showErrorDialog(
                                "最多可以选择${maxCount}个字段",
                                2,
                                okTitle = "我知道了",
                                style = BaseMvpFragment.defaultDialogStyle
                            )
                            return true
                        }
                    }
                    // When the tapped row is currently selected, its width is cleared before the
                    // toggle goes through.
                    if (t != null && t.select) {
                        t.content = null
                    }
                }
                return false
            }
        })

        // Applies a row tap to the template section in templateDetailInfo. Ordinary taps add,
        // update or remove the entry for the row's key. The position values 9999, and 8888 or
        // more, are handled here as signals to open editors rather than as list positions.
        // Whichever branch runs, refreshTemplateWidth runs afterwards.
        itemChooseAdapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(t: SimpleListItem?, position: Int) {
                val info = templateDetailInfo
                val headType = (activity as PrintTemplateActivity).templateType
                if (info != null) {
                    // The handle label lets each branch leave the section update early while still
                    // reaching refreshTemplateWidth.
                    run handle@{
                        when (templateType) {
                            TYPE_HEAD -> { //表头
                                // In the head, 9999 opens the custom content editor with the saved
                                // head text or, when that is empty, the cached text. For
                                // companyLOGO it instead asks for storage permission and opens the
                                // image picker, then falls through to the add/update logic below.
                                if (position == 9999) {
                                    if (t?.id != "companyLOGO") {
                                        val content = findContentValue(info.head, t?.id, templateType)
                                        openCustomContentEditor(
                                            t?.id,
                                            if (content.isNullOrEmpty()) getCustomContentValue(t?.id) else content
                                        )
                                        return@handle
                                    }
                                    requestStoragePermission { openImagePicker() }
                                }
                                // With an empty head, a selected row is simply appended. A null
                                // head is left unchanged because the adds use a safe call.
                                if (info.head.isNullOrEmpty()) {
                                    if (t != null && t.select) {
                                        if (t.id == "companyLOGO") {
                                            // 只保留已上传的网络地址
                                            var headContent = ""
                                            // A logo content is kept only when it starts with
                                            // "http"; anything else is saved as an empty value.
                                            if (t.content?.startsWith("http") == true) {
                                                headContent = t.content?.trim() ?: ""
                                            }
                                            info.head?.add(TemplateContent(key = t.id, value = headContent))
                                        } else if (t.id != null && t.id!!.startsWith("customContent")) {
                                            info.head?.add(TemplateContent(key = t.id, value = getCustomContentValue(t.id)?.trim()))
                                        } else {
                                            info.head?.add(TemplateContent(key = t.id, value = t.content?.trim()))
                                        }
                                    }
                                } else {
                                    // For a non-empty head, an existing entry for the key is
                                    // updated with the trimmed content when the row is selected,
                                    // or removed when it is not. The loop returns right after, so
                                    // the list is not touched again while being iterated.
                                    val head = info.head ?: return@handle
                                    for (content in head) {
                                        if (content.key == t?.id) {
                                            if (t != null && t.select) {
                                                content.value = t.content?.trim()
                                            } else {
                                                info.head?.remove(content)
                                            }
                                            return@handle
                                        }
                                        // containsContentKey scans the whole head, so a key
                                        // sitting later in the list is not added here. The loop
                                        // goes on until it reaches that entry; an absent key is
                                        // added on the first pass.
                                        if (t != null && t.select && !containsContentKey(info.head, t.id)) { //避免重复添加
                                            if (t.id != null && t.id!!.startsWith("customContent")) {
                                                info.head?.add(
                                                    TemplateContent(
                                                        key = t.id,
                                                        value = getCustomContentValue(t.id)?.trim()
                                                    )
                                                )
                                            } else {
                                                info.head?.add(TemplateContent(key = t.id, value = t.content?.trim()))
                                            }
                                            return@handle
                                        }
                                    }
                                }
                            }
                            TYPE_BODY -> { //表体
                                // In the body, 9999 opens the custom content editor with the saved
                                // customValue or, when that is empty, the cached text.
                                if (position == 9999) {
                                    val content = findContentValue(info.body, t?.id, templateType)
                                    openCustomContentEditor(
                                        t?.id,
                                        if (content.isNullOrEmpty()) getCustomContentValue(t?.id) else content
                                    )
                                } else if (position >= 8888) {
                                    // Positions from 8888 up carry a row index: position 8891
                                    // means items[3]. Depending on the row, a detail screen opens
                                    // with its own request code: 1 for reference price, 2 for
                                    // customNumber on page sizes 58 and 80, 3 for barcode, and 5
                                    // for package spec on template types 1 and 6. Any other row
                                    // gets a rename dialog.
                                    val p = position - 8888
                                    val item = items[p]
                                    // The reference price screen receives the custom name, or the
                                    // catalog label when there is none, together with the
                                    // currently chosen price id.
                                    if (item.id.equals("referencePrice")) {
                                        //选择参考价
                                        val intent = Intent(
                                            context,
                                            ChoosePrintReferencePriceActivity::class.java
                                        )
                                        intent.putExtra(
                                            "fieldName",
                                            if (item.subValue.isNullOrEmpty()) item.value else item.subValue
                                        )
                                        intent.putExtra(
                                            "selectPriceId",
                                            item.selectPriceId
                                        )
                                        startActivityForResult(intent, 1)
                                    } else if (item.id.equals("customNumber") &&
                                        (templateDetailInfo?.pageSize == 58 || templateDetailInfo?.pageSize == 80)
                                    ) {
                                        val intent = Intent(
                                            context,
                                            ChooseMergeAttrActivity::class.java
                                        )
                                        intent.putExtra(
                                            "fieldName",
                                            if (item.subValue.isNullOrEmpty()) item.value else item.subValue
                                        )
                                        intent.putExtra("isMergeAttr", item.mergeAttr)
                                        // listItems is refreshed so the merge screen receives the
                                        // current number of counted columns as choseCount.
                                        collectSelectedItems(null)
                                        intent.putExtra(
                                            "choseCount",
                                            listItems.size
                                        )
                                        intent.putExtra("isAttrChose", item.select)

                                        startActivityForResult(intent, 2)
                                    } else if (item.id.equals("barcodeList")) {
                                        val intent = Intent(
                                            context,
                                            BarcodeSetActivity::class.java
                                        )
                                        intent.putExtra(
                                            "fieldName",
                                            if (item.subValue.isNullOrEmpty()) item.value else item.subValue
                                        )
                                        // The barcode screen offers the merge option only for page
                                        // sizes 58 and 80. The barcode type defaults to "1" when
                                        // the row has none.
                                        intent.putExtra("showMergeAttr",
                                            (templateDetailInfo?.pageSize == 58 ||
                                                    templateDetailInfo?.pageSize == 80)
                                        )
                                        intent.putExtra("isMergeAttr", item.mergeAttr)
                                        collectSelectedItems(null)
                                        intent.putExtra(
                                            "choseCount",
                                            listItems.size
                                        )
                                        intent.putExtra("isAttrChose", item.select)
                                        intent.putExtra("barcodeType", if (item.barcodeType == null)
                                            "1" else item.barcodeType
                                        )
                                        startActivityForResult(intent, 3)
                                    } else if (item.id.equals("packageSku") && setOf(1, 6).contains(headType)) {
                                        val intent = Intent(
                                            context,
                                            PackageSpecActivity::class.java
                                        )
                                        intent.putExtra(
                                            "fieldName",
                                            if (item.subValue.isNullOrEmpty()) item.value else item.subValue
                                        )
                                        // The show-unit type defaults to "0" when the row has
                                        // none.
                                        intent.putExtra("showUnitType", if (item.packageSpecShowUnit == null)
                                            "0" else item.packageSpecShowUnit
                                        )
                                        startActivityForResult(intent, 5)
                                    } else {
                                        // Rename dialog. Confirming the catalog label stores null,
                                        // so the row falls back to its default name. The new name
                                        // is also copied to the matching body entry's customName
                                        // when one exists, and the list is redrawn.
                                        FieldChangeDialog.newInstance(
                                            context,
                                            item.value,
                                            item.subValue,
                                            object : FieldChangeDialog.FieldChangeCallback {
                                                override fun onConfirm(dailog: FieldChangeDialog, fieldName: String?) {
                                                    val changedItem = items[p]
                                                    changedItem.subValue =
                                                        if (fieldName == changedItem.value) null else fieldName
                                                    info.body?.find { it.key == changedItem.id }?.customName =
                                                        changedItem.subValue
                                                    itemChooseAdapter?.setData(items)
                                                    dailog.dismiss()
                                                }

                                                override fun onCancel(dailog: FieldChangeDialog) {
                                                    dailog.dismiss()
                                                }
                                            }
                                        ).show()
                                    }
                                } else {
                                    // Plain toggle in the body. A row without field_type becomes
                                    // 1, or 2 when its id is numeric, which is how rows keyed by a
                                    // custom fieldId are told apart. The type is stored back on
                                    // the row.
                                    var fieldType = t?.field_type
                                    if (fieldType == null) {
                                        fieldType = 1
                                        if (StringValidator.isNumeric(t?.id)) {
                                            fieldType = 2
                                        }
                                    }
                                    // Outside page size 241, goodsName always takes width "100"
                                    // and a merged customNumber or barcodeList takes "0". On 241
                                    // the row keeps its own width.
                                    if (templateDetailInfo?.pageSize != 241) {
                                        if (t != null && t.id == "goodsName") {
                                            t.content = "100"
                                        } else if (t != null && (t.id == "customNumber" && t.mergeAttr == true
                                                    || t.id == "barcodeList" && t.mergeAttr == true)
                                        ) {
                                            t.content = "0"
                                        }
                                    }

                                    t?.field_type = fieldType
                                    // As in the head, an empty body just receives the selected row
                                    // with its width, type and custom name.
                                    if (info.body.isNullOrEmpty()) {
                                        if (t != null && t.select) {
                                            info.body?.add(
                                                TemplateContent(
                                                    key = t.id,
                                                    value = t.content,
                                                    type = fieldType,
                                                    customName = t.subValue
                                                )
                                            )
                                        }
                                    } else {
                                        val body = info.body ?: return@handle
                                        // An existing entry has its width and custom name updated,
                                        // or is removed, and the update stops there. An absent key
                                        // is added once, in the shape chosen by its kind below.
                                        for (content in body) {
                                            if (content.key == t?.id) {
                                                if (t != null && t.select) {
                                                    content.value = t.content
                                                    content.customName = t.subValue
                                                } else {
                                                    info.body?.remove(content)
                                                }
                                                return@handle
                                            }
                                            if (t != null && t.select && !containsContentKey(info.body, t.id)) { //避免重复添加
                                                // A referencePrice with a chosen price is stored
                                                // with type 1. The price id and title are serialized
                                                // as PrintConfigCustomValue into customValue, the
                                                // same form buildHeadItems parses back.
                                                if (t.id == "referencePrice" && t.selectPriceId != null) {
                                                    info.body?.add(
                                                        TemplateContent(
                                                            key = t.id,
                                                            value = t.content,
                                                            type = 1,
                                                            customName = t.subValue,
                                                            customValue = JsonUtils.toJson(
                                                                PrintConfigCustomValue(
                                                                    t.selectPriceId,
                                                                    t.moreText
                                                                )
                                                            )
                                                        )
                                                    )
                                                } else if (t.id != null && t.id!!.startsWith("customContent")) {
                                                    // Custom content in the body keeps its text in
                                                    // customValue, with type 1, no width and mergeAttr
                                                    // false.
                                                    info.body?.add(
                                                        TemplateContent(
                                                            key = t.id,
                                                            type = 1,
                                                            customValue = getCustomContentValue(t.id)?.trim(),
                                                            mergeAttr = false
                                                        )
                                                    )
                                                } else {
                                                    // Other fields carry width, field type and custom
                                                    // name. mergeAttr is copied only when the row has a
                                                    // definite value. In customValue, barcodeList stores
                                                    // its barcode type and packageSku its show-unit
                                                    // type.
                                                    val newContent = TemplateContent(
                                                        key = t.id,
                                                        value = t.content,
                                                        type = fieldType,
                                                        customName = t.subValue
                                                    )
                                                    if (t.mergeAttr == true) {
                                                        newContent.mergeAttr = true
                                                    } else if (t.mergeAttr == false) {
                                                        newContent.mergeAttr = false
                                                    }
                                                    if (t.id == "barcodeList") {
                                                        newContent.customValue = t.barcodeType
                                                    }
                                                    if (t.id == "packageSku") {
                                                        newContent.customValue = t.packageSpecShowUnit
                                                    }

                                                    info.body?.add(newContent)
                                                }
                                                return@handle
                                            }
                                        }
                                    }
                                }
                            }
                            TYPE_FOOTER -> { //表尾
                                // The footer follows the head's pattern but stores no width for
                                // ordinary fields. New plain entries get only the key, and custom
                                // content entries get the cached text as value.
                                if (position == 9999) {
                                    val content = findContentValue(info.footer, t?.id, templateType)
                                    openCustomContentEditor(
                                        t?.id,
                                        if (content.isNullOrEmpty()) getCustomContentValue(t?.id) else content
                                    )
                                } else if (info.footer.isNullOrEmpty()) {
                                    if (t != null && t.select) {
                                        if (t.id != null && t.id!!.startsWith("customContent")) {
                                            info.footer?.add(TemplateContent(key = t.id, value = getCustomContentValue(t.id)))
                                        } else {
                                            info.footer?.add(TemplateContent(key = t.id))
                                        }
                                    }
                                } else {
                                    val footer = info.footer ?: return@handle
                                    for (content in footer) {
                                        if (content.key == t?.id) {
                                            if (t != null && t.select) {
                                                content.value = t.content
                                            } else {
                                                info.footer?.remove(content)
                                            }
                                            return@handle
                                        }
                                        if (t != null && t.select && !containsContentKey(info.footer, t.id)) { //避免重复添加
                                            if (t.id != null && t.id!!.startsWith("customContent")) {
                                                info.footer?.add(
                                                    TemplateContent(
                                                        key = t.id,
                                                        value = getCustomContentValue(t.id)
                                                    )
                                                )
                                            } else {
                                                info.footer?.add(TemplateContent(key = t.id))
                                            }
                                            return@handle
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs after every tap so that, for activity template type 8, the body widths
                // follow the title width field.
                refreshTemplateWidth()
            }
        })

        return recyclerView
    }


    /**
     * 打开边距页面
     */
    private fun openMarginActivity(info: TemplateDetailInfo?) {
        // Uses request 4 and passes the current body padding, or "0.5mm" when the template has
        // none.
        val intent = Intent(context, PrintTableMarginOfTopOrBottomActivity::class.java)
        intent.putExtra("margin", info?.extension?.bodyPadding ?: "0.5mm")
        startActivityForResult(intent, 4)
    }

    /**
     * 收款单的列宽设置页
     */
    private fun createWidthPageInner(): View? {
        // Builds the width page used for activity template type 8. The label and minimum come from
        // the page size, and a minWidth of -1 disables the focus checks wired below.
        context ?: return null
        val pageSize = templateDetailInfo?.pageSize
        val templateName = PrintTemplateUtils.formatSizeLabel(pageSize)
        val minWidth = PrintTemplateUtils.sizeToTemplateIndex(pageSize)
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(
            R.layout.layout_vertical_table_width,
            viewPager,
            false
        )

        titleWidthEdit = view.findViewById(R.id.etTitleWidth)
        contentWidthEdit = view.findViewById(R.id.etContentWidth)
        // Each watcher is removed before being added, so a rebuilt page never carries it twice.
        titleWidthEdit?.removeTextChangedListener(titleWatcher)
        titleWidthEdit?.addTextChangedListener(titleWatcher)
        // The first body entry's value is the shared title width, and the page starts at "30"
        // without one. The content watcher is not yet on the new field at this point, so the title
        // watcher alone fills content with the remainder: "30" gives 70.
        titleWidthEdit?.setText(templateDetailInfo?.body?.firstOrNull()?.value ?: "30")
        contentWidthEdit?.removeTextChangedListener(contentWatcher)
        contentWidthEdit?.addTextChangedListener(contentWatcher)

        // The minimum width is checked only when a field loses focus and is reported as a toast;
        // the value itself is not corrected.
        titleWidthEdit?.setOnFocusChangeListener { focusView, hasFocus ->
            onTitleWidthFocusChange(minWidth, templateName, focusView, hasFocus)
        }
        contentWidthEdit?.setOnFocusChangeListener { focusView, hasFocus ->
            onContentWidthFocusChange(minWidth, templateName, focusView, hasFocus)
        }
        return view
    }

    /**
     * 表格设置页
     */
    private fun createMarginPage(): View? {
        // Builds the table settings page for the body section, used for every activity template
        // type other than 8.
        context ?: return null
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(
            R.layout.layout_table_percent,
            viewPager,
            false
        )
        orgNameLayout = view.findViewById(R.id.org_name_layout)
        mergeAttrLayout = view.findViewById(R.id.layoutMergeAttr)
        goodsNameView = view.findViewById(R.id.goodsNameV)
        // On page sizes 58 and 80, the merge-attribute row replaces the name row once more than
        // one field is selected; with one field or none, the name row shows. Other sizes show
        // neither row.
        if ((templateDetailInfo?.pageSize == 58) || (templateDetailInfo?.pageSize == 80)) {
            if (selectedItemCount > 1) {
                orgNameLayout?.setVisibleOrGone(false)
                mergeAttrLayout?.setVisibleOrGone(true)
            } else {
                orgNameLayout?.setVisibleOrGone(true)
                mergeAttrLayout?.setVisibleOrGone(false)
            }
        } else {
            orgNameLayout?.setVisibleOrGone(false)
            mergeAttrLayout?.setVisibleOrGone(false)
        }


        // Columns whose width can be set go to the drag list. The second list shows the selected
        // fields in template order.
        percentText = view.findViewById(R.id.ttPercent)
        val dragAttrRv = view.findViewById<SwipeRecyclerView>(R.id.rvAttrSupportSetWidth)
        setupSupportRecycler(dragAttrRv)
        // 不支持单独设置宽度的项
        val notSupportAttrRv = view.findViewById<SwipeRecyclerView>(R.id.rvAttrNotSupportSetWidth)
        setupNotSupportRecycler(notSupportAttrRv)

        val layoutTableMargin = view.findViewById<View>(R.id.layoutTableMargin)
        marginText = view.findViewById(R.id.tvMargin)
        val info = templateDetailInfo
        val pageSize = info?.pageSize
        // The margin row is shown only for page sizes 120, 241 and 655. Tapping it opens the
        // margin screen.
        when (pageSize) {
            120, 241, 655 -> {
                layoutTableMargin.visibility = View.VISIBLE
                marginText?.text = info?.extension?.bodyPadding ?: "0.5mm"
                layoutTableMargin.setOnClickListener { openMarginActivity(info) }
            }
            else -> {
                layoutTableMargin.visibility = View.GONE
            }
        }
        return view
    }

    /**
     * 设置可拖曳的可以设置宽度的项
     */
    private fun setupSupportRecycler(mRecyclerView: SwipeRecyclerView) {
        // Sets up the draggable width list. Its value callback passes the new width first and,
        // when present, the percentage text second. The width is written into the body entry with
        // the same key.
        context ?: return
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        dragAdapter = PrintTableDragTouchAdapter(mRecyclerView, context!!)
        dragAdapter?.valueListener = object : PrintTableDragTouchAdapter.ValueChangeListener {
            override fun onValueChanged(position: Int, key: String?, vararg value: String) {
                if (value.size == 2) {
                    percentText?.setText(value[1].formatAmount())
                }
                templateDetailInfo?.body?.let { body ->
                    body.forEach {
                        if (it.key == key) {
                            it.value = value[0]
                            // Because forEach is inline, this return leaves onValueChanged itself,
                            // so only the first entry with the key is updated.
                            return
                        }
                    }
                }
            }
        }
        // The adapter gets the same template label and minimum width for this page size as the
        // width page uses.
        val templateSize = templateDetailInfo?.pageSize
        dragAdapter?.templateName = (PrintTemplateUtils.formatSizeLabel(templateSize))
        dragAdapter?.minWidth = (PrintTemplateUtils.sizeToTemplateIndex(templateSize))
        mRecyclerView.setLongPressDragEnabled(true)
        mRecyclerView.setOnItemMoveListener(dragCallback)
        mRecyclerView.setOnItemStateChangedListener(itemStateListener)
        mRecyclerView.adapter = dragAdapter
    }

    /**
     * Shows the selected body fields in template order and lets them be reordered by long-press
     * drag; dragListener applies each move to the body.
     */
    private fun setupNotSupportRecycler(rv: SwipeRecyclerView) {
        context ?: return
        // 初始化适配器
        notSupportAdapter.recyclerView = rv
        notSupportAdapter.setNewData(getSelectedPriceTypeValue())
        // 设置RecyclerView布局管理器
        rv.layoutManager = LinearLayoutManager(context)
        // 设置适配器
        rv.adapter = notSupportAdapter
        // 开启长按拖拽
        rv.setLongPressDragEnabled(true)
        // 设置拖拽监听器
        rv.setOnItemMoveListener(dragListener)
        // 设置状态变化监听器
        rv.setOnItemStateChangedListener(itemStateListener)
    }

    /**
     * Section types read from the "type" argument and compared with templateType.
     */
    companion object {
        const val TYPE_HEAD = 1
        const val TYPE_BODY = 2
        const val TYPE_FOOTER = 3
        const val TYPE_EXTRA_4 = 4
        const val TYPE_EXTRA_5 = 5
    }

    /**
     * Two tab titles are always offered. For sections other than the body, refreshPages hides the
     * indicator, so the single page shows no second tab.
     */
    private var tabTitles: MutableList<String>? = mutableListOf("选择字段", "表格设置")

    private lateinit var previewBrn: Button
    private lateinit var viewPager: ViewPager
    private lateinit var magic_indicator: MagicIndicator

    /**
     * 从满足条件的 key 中提取 customContentX 中的 key
     */
    private fun getCustomContentKey(contentId: String?): String? {
        // Returns the id unchanged for the three custom content keys and null for anything else.
        return when (contentId) {
            "customContent2" -> "customContent2"
            "customContent3" -> "customContent3"
            "customContent" -> "customContent"
            else -> null
        }
    }

    /**
     * Builds the pages for the current section. Outside the body there is only the field list; the
     * body adds the width page for activity template type 8 or the table settings page otherwise.
     * When no field list can be built, no adapter is set.
     */
    private fun initViewPager() {
        val itemChoosePage = createItemChooseView() ?: return

        var headType = -1
        if (activity is PrintTemplateActivity) {
            headType = (activity as PrintTemplateActivity).templateType
        }

        if (templateType != TYPE_BODY) {
            viewPager.adapter = PrintPagerAdapter(mutableListOf(itemChoosePage))
        } else if (headType == 8) {
            viewPager.adapter = PrintPagerAdapter(mutableListOf<View>(itemChoosePage, createWidthPageInner()!!))
        } else {
            viewPager.adapter = PrintPagerAdapter(mutableListOf<View>(itemChoosePage, createMarginPage()!!))
        }
        // A limit of two off-screen pages keeps the second page's views alive while the first is
        // shown.
        viewPager.offscreenPageLimit = 2

        // Switching to the second page (outside template type 8) refreshes listItems and the
        // ordered field list, since selections may have changed on the first page.
        viewPager.onPageChangeListener {
            onPageSelected { position ->
                if (position == 1 && headType != 8) {
                    collectSelectedItems(null)
                    notSupportAdapter.setNewData(getSelectedPriceTypeValue())
                }
            }
        }
        viewPager.currentItem = 0
    }

    /**
     * Connects a tab strip to viewPager. Each title tap moves the pager to that title's index.
     */
    private fun setupMagicIndicator() {
        val navigator = CommonNavigator(context)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tabTitles?.size ?: 0

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setLineWidth(DisplayUtils.getDimensionResPixels(R.dimen.dp_28).toFloat())
                indicator.setLineHeight(DisplayUtils.getDimensionResPixels(R.dimen.dp_3).toFloat())
                indicator.setColors(Color.parseColor("#2E5DDF"))
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = CustomPagerTitleView(context)
                titleView.setNormalColor(Color.parseColor("#AA191919"))
                titleView.setSelectedColor(Color.parseColor("#191919"))
                titleView.setText(tabTitles?.get(index))
                titleView.setSelectedSize(DisplayUtils.getDimensionResPixels(R.dimen.dp_18))
                titleView.setNormalSize(DisplayUtils.getDimensionResPixels(R.dimen.dp_18))
                titleView.setOnClickListener { viewPager.currentItem = index }
                return titleView
            }
        }
        navigator.setAdjustMode(true)

        magic_indicator.navigator = navigator
        ViewPagerHelper.bind(magic_indicator, viewPager)
    }

    /**
     * Head and footer already have rows from loadArguments, so their pages are built at once. The
     * body first loads the price types. Rows are built and pages shown only when that list is
     * non-empty; an error is only reported.
     */
    override fun loadAsyncData() {
        super.loadAsyncData()
        if (templateType != 2) { //非表体
            previewBrn.setOnClickListener { preView() }
            refreshPages() //设置顶部tab
        } else {
            // 加载商品价格类型
            CommonSettingRepository.getPriceTypes().subscribeWithLifecycleBinding(
                object : SimpleObserver<PriceTypeListInfo>() {
                    override fun onNext(result: PriceTypeListInfo) {
                        if (!result.prices.isNullOrEmpty()) { //保存商品价格类型信息
                            // Price types with id -1 are filtered out. The first remaining one
                            // becomes the default reference price; if none remain,
                            // selectedPriceType keeps its previous value.
                            val priceTypes = result.prices!!.filter {
                                it.priceTypeId != -1L
                            }
                            if (priceTypes.isNotEmpty()) {
                                selectedPriceType = priceTypes[0]
                            }

                            // Body rows are built after selectedPriceType is set because the
                            // referencePrice row reads it as its default.
                            buildHeadItems()

                            previewBrn.setOnClickListener { preView() }
                            refreshPages() //设置顶部tab
                        }
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                },
                this,
                true
            )
        }
    }

    /**
     * These lateinit views must be assigned before refreshPages or loadAsyncData use them.
     */
    override fun initViews(view: View) {
        magic_indicator = view.findViewById(R.id.magic_indicator)
        viewPager = view.findViewById(R.id.viewPager)
        previewBrn = view.findViewById(R.id.previewBrn)
    }


    /**
     * Results are routed by request code: 100 custom content text, 1 reference price, 2
     * customNumber merge, 3 barcode settings, 4 margin, 5 package spec, and 188 or 909 an image
     * pick. Each field result updates the row in items and the matching body entry, then redraws
     * the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Custom content text goes to the first entry of the current section whose key matches and
        // whose result extra is present. The head and footer store it in value, the body in
        // customValue.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            templateDetailInfo?.let {
                when (templateType) {
                    TYPE_HEAD -> {
                        for (content in it.head ?: listOf()) {
                            if (content.key == "customContent" && data != null) {
                                val value = data.getStringExtra("customContent")
                                if (value != null) {
                                    content.value = value
                                    break
                                }
                            }
                            if (content.key == "customContent2" && data != null) {
                                val value = data.getStringExtra("customContent2")
                                if (value != null) {
                                    content.value = value
                                    break
                                }
                            }
                            if (content.key == "customContent3" && data != null) {
                                val value = data.getStringExtra("customContent3")
                                if (value != null) {
                                    content.value = value
                                    break
                                }
                            }
                        }
                    }
                    TYPE_BODY -> {
                        for (content in it.body ?: listOf()) {
                            if (content.key == "customContent" && data != null) {
                                val value = data.getStringExtra("customContent")
                                if (value != null) {
                                    content.customValue = value
                                    break
                                }
                            }
                            if (content.key == "customContent2" && data != null) {
                                val value = data.getStringExtra("customContent2")
                                if (value != null) {
                                    content.customValue = value
                                    break
                                }
                            }
                            if (content.key == "customContent3" && data != null) {
                                val value = data.getStringExtra("customContent3")
                                if (value != null) {
                                    content.customValue = value
                                    break
                                }
                            }
                        }
                    }
                    TYPE_FOOTER -> {
                        for (content in it.footer ?: listOf()) {
                            if (content.key == "customContent" && data != null) {
                                val value = data.getStringExtra("customContent")
                                if (value != null) {
                                    content.value = value
                                    break
                                }
                            }
                            if (content.key == "customContent2" && data != null) {
                                val value = data.getStringExtra("customContent2")
                                if (value != null) {
                                    content.value = value
                                    break
                                }
                            }
                            if (content.key == "customContent3" && data != null) {
                                val value = data.getStringExtra("customContent3")
                                if (value != null) {
                                    content.value = value
                                    break
                                }
                            }
                        }
                    }
                }
            }
            // The cached texts are updated from whatever extras came back, whether or not the
            // section had an entry, so a later add uses the new text.
            data?.getStringExtra("customContent")?.let { customContentValue = it }
            data?.getStringExtra("customContent2")?.let { customContent2Value = it }
            data?.getStringExtra("customContent3")?.let { customContent3Value = it }
        }
        // Reference price result. The row takes the new name (null when it equals the catalog
        // label), the price id, and the price name as its summary.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val fieldName = data?.getStringExtra("fieldName")
                val priceTypeBean = data?.getSerializableExtra("selectPriceTypeBean") as PriceTypeBean?
                var content = templateDetailInfo?.body?.find { it.key == "referencePrice" }
                val item = items.find { it.id == "referencePrice" }
                if (item != null) {
                    item.subValue = fieldName
                    item.selectPriceId = priceTypeBean?.priceTypeId?.toString()
                    item.moreText = priceTypeBean?.priceName
                    if (item.subValue == item.value)
                        item.subValue = null
                }
                // Without a body entry, a new TemplateContent with type 2 is built from the row
                // and kept in referencePriceContent. The name and the serialized price are then
                // written to whichever entry is in hand.
                if (content == null && item != null) {
                    content = TemplateContent(item.id, item.content, 2, item.subValue)
                    referencePriceContent = content
                }
                if (content != null) {
                    content.customName = if (item != null && fieldName == item.value) null else fieldName
                    if (priceTypeBean != null) {
                        content.customValue = JsonUtils.toJson(
                            PrintConfigCustomValue(
                                priceTypeBean.priceTypeId.toString(),
                                priceTypeBean.priceName
                            )
                        )
                    }
                }
                itemChooseAdapter?.setData(items)
            }
        } else if (requestCode == 2) {
            // The row's summary and merge flag follow the returned choice, and a missing extra
            // reads as not merged. The name is cleared to null when it equals the catalog label.
            if (resultCode == Activity.RESULT_OK) {
                val fieldName = data?.getStringExtra("fieldName")
                val isMergeAttr = data?.getBooleanExtra("isMergeAttr", false) ?: false
                // Request 2, customNumber. Its width is zeroed only when the field is merged.
                var content = templateDetailInfo?.body?.find { it.key == "customNumber" }
                val item = items.find { it.id == "customNumber" }
                if (item != null) {
                    item.subValue = fieldName
                    item.moreText = if (isMergeAttr) "合并属性" else "不合并属性"
                    item.mergeAttr = isMergeAttr
                    if (item.subValue == item.value)
                        item.subValue = null
                    if (isMergeAttr)
                        item.content = "0"
                }

                if (content == null && item != null) {
                    content = TemplateContent(item.id, item.content, 1, item.subValue, mergeAttr = isMergeAttr)
                }
                if (content != null) {
                    content.customName = if (item != null && fieldName == item.value) null else fieldName
                    content.mergeAttr = isMergeAttr
                    if (isMergeAttr)
                        content.value = "0"
                }
                itemChooseAdapter?.setData(items)
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                val fieldName = data?.getStringExtra("fieldName")
                val isMergeAttr = data?.getBooleanExtra("isMergeAttr", false) ?: false
                // Barcode result. A missing type falls back to "1" and the summary is rebuilt by
                // buildBarcodeText. The merge flag and type are copied to both row and entry, and
                // the entry keeps the type in customValue.
                val barcodeType = data?.getStringExtra("barcodeType") ?: "1"
                var content = templateDetailInfo?.body?.find { it.key == "barcodeList" }
                val item = items.find { it.id == "barcodeList" }
                if (item != null) {
                    item.subValue = fieldName
                    item.moreText = buildBarcodeText(isMergeAttr, barcodeType)
                    item.mergeAttr = isMergeAttr
                    item.barcodeType = barcodeType
                    if (item.subValue == item.value)
                        item.subValue = null
                    if (isMergeAttr)
                        item.content = "0"
                }

                if (content == null && item != null) {
                    content = TemplateContent(item.id, item.content, 1, item.subValue, mergeAttr = isMergeAttr)
                }
                if (content != null) {
                    content.customName = if (item != null && fieldName == item.value) null else fieldName
                    content.mergeAttr = isMergeAttr
                    if (isMergeAttr)
                        content.value = "0"
                    content.customValue = barcodeType
                }
                itemChooseAdapter?.setData(items)
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                // An empty or missing margin falls back to "0.5mm". The result is stored as the
                // body padding and shown on the margin row.
                var margin = data?.getStringExtra("margin")
                margin = if (margin.isNullOrEmpty()) "0.5mm" else margin
                templateDetailInfo?.extension?.bodyPadding = margin
                marginText?.text = margin
            }
        } else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                // Package spec result. The name and show-unit type go to the row and to the
                // entry's customName and customValue, and the summary comes from formatShowUnit.
                val fieldName = data?.getStringExtra("fieldName")
                //0不含单位
                //1含单位
                val showUnitType = data?.getStringExtra("showUnitType") ?: "0"
                var content = templateDetailInfo?.body?.find { it.key == "packageSku" }
                val item = items.find { it.id == "packageSku" }
                if (item != null) {
                    item.subValue = fieldName
                    item.moreText = formatShowUnit(showUnitType)
                    item.packageSpecShowUnit = showUnitType
                    if (item.subValue == item.value)
                        item.subValue = null
                }

                if (content == null && item != null) {
                    content = TemplateContent(item.id, item.content, 1, item.subValue, mergeAttr = false)
                }
                if (content != null) {
                    content.customName = if (item != null && fieldName == item.value) null else fieldName
                    content.customValue = showUnitType
                }
                itemChooseAdapter?.setData(items)
            }
        } else if ((requestCode == 188 || requestCode == 909) && resultCode == Activity.RESULT_OK) {
            // 处理图片选择结果
            onImageSelected(data)
        }
    }

    /**
     * 图片选择回调
     */
    private fun onImageSelected(data: Intent?) {
        // Uploads the first picked image. On success, the returned path is written into the head's
        // companyLOGO entry, if one exists, and into the logo row, whose summary becomes a single
        // space. On failure only a toast is shown, and the loading indicator is hidden in both
        // cases.
        val result = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
        result.first()?.let { media ->
            MediaPathHelper.getAvailableMediaPath(media)?.let { imagePath ->
                showLoading() // 显示上传中
                FileUploadUtils.uploadFiles(
                    BaseApplication.context,
                    arrayListOf(imagePath),
                    object : FileUploadUtils.UploadListener {
                        override fun onFileUploaded(path: String, index: Int, allCount: Int) {
                            hideLoading()
                            templateDetailInfo?.head?.find { it.key == "companyLOGO" }?.value = path
                            items.find { it.id == "companyLOGO" }?.apply {
                                this.content = path
                                this.moreText = " "
                                itemChooseAdapter?.setData(items)
                            }
                        }

                        override fun onUploadFailed(
                            index: Int,
                            allCount: Int
                        ) {
                            ToastUtils.showMessage("图片上传失败")
                            hideLoading()
                        }
                    })
            }
        }
    }

    /**
     * The crop is locked to the aspect ratio of the recommended logo size for this page size and
     * capped at that size. Selection is single, and the result arrives with request code 188.
     */
    private fun openImagePicker() {
        val cropSize = PrintTemplateUtils.getPageSize(templateDetailInfo?.pageSize)
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .withPermissionListeners()
            .setImageEngine(ImageEngineFactory.createImageEngine())
            .setSandboxFileEngine(PictureEngines.uriTransformEngine)
            .setCropEngine(PictureCropEngine()
                .setFreeStyleCropEnabled(false)
                .setHideBottomControls(true)
                .withAspectRatio(cropSize.width.toFloat(), cropSize.height.toFloat())
                .withMaxResultSize(cropSize.width, cropSize.height)
            )
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isPreviewImage(true)
            .isDisplayCamera(false)
            .isGif(false)
            .isOpenClickSound(false)
            .forResult(188)
    }

    /**
     * When shown again, the arguments are re-read and the pages rebuilt. When hidden, the fragment
     * removes itself from the activity's fragment manager.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadArguments()
            refreshPages()
        } else {
            activity?.supportFragmentManager?.beginTransaction()?.remove(this@TemplateContentConfigFragment)?.commit()
        }
    }

    /**
     * Rebuilds the pages and tabs; the tab strip is visible only for the body section.
     */
    fun refreshPages() {
        initViewPager()
        setupMagicIndicator()

        if (templateType != 2) {
            magic_indicator.setVisibleOrGone(false)
        } else {
            magic_indicator.setVisibleOrGone(true)
        }
    }

    /**
     * 宽度改变
     */
    private fun onTitleWidthFocusChange(minWidth: Int, template: String, view: View?, hasFocus: Boolean) {
        // On focus loss, an empty field counts as "0". A numeric value below minWidth shows a
        // toast naming the template: with minWidth 20, an input of 15 warns. A minWidth of -1
        // skips the check.
        if (!hasFocus) {
            val titleEt1 = titleWidthEdit?.text.toString().ifEmpty { "0" }
            if (minWidth != -1 && StringValidator.isNumeric(
                    titleEt1
                ) && titleEt1.toFloat() < minWidth
            ) { //输入值小于最小值
                ToastUtils.showMessage("${template}列宽度不能小于${minWidth}%")
            }
        }
    }

    private fun onContentWidthFocusChange(
        minWidth: Int,
        template: String,
        view: View?,
        hasFocus: Boolean
    ) {
        // Same check for the content field, with its own message.
        if (!hasFocus) {
            val contentEt2 = contentWidthEdit?.text.toString().ifEmpty { "0" }
            if (minWidth != -1 && StringValidator.isNumeric(
                    contentEt2
                ) && contentEt2.toFloat() < minWidth
            ) { //输入值小于最小值
                ToastUtils.showMessage("${template}宽度不能小于${minWidth}%")
            }
        }
    }

}
