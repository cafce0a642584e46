/*
 * Shows and edits one print template's settings as a list of rows, reading from and writing into
 * the template held by PrintTemplateActivity. On first display, or when shown again, it either
 * requests the template detail and custom field list or rebinds the rows from the held template.
 * bindData first picks which rows are visible from the template type and page size, then fills
 * each row's text through PrintEnum lookups. Most rows open another fragment through showFragment
 * with a tag and an integer type. The two QR rows start PrintQRCodeSetActivity and write its
 * result into the template extension before rebinding. Presenter responses come back through
 * onDataResult, keyed by request path.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.CustomQRCodeSetting
import com.kotlin.altaria.data.protocol.print.PrintEnum
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo
import com.kotlin.altaria.injection.component.SettingComponent

/**
 * 打印模板配置主界面
 * 　根据打印机不同，模板类型不同，显示的界面会有所不同
 */
class TemplateConfigFragment : BasePrintSettingFragment() {

    /** 正在编辑的模板（sendTemplateDetail 交给 PrintTemplateActivity 保存） */
    val templateDetailInfo: TemplateDetailInfo?
        get() = (context as? PrintTemplateActivity)?.templateDetail

    /**
     * All row views are lateinit and assigned in initViews, so any method that touches them before
     * initViews runs throws UninitializedPropertyAccessException.
     */
    private lateinit var tmpNameView: CommonTextItemView //模板名
    private lateinit var pageSizeView: CommonTextItemView //纸张大小
    private lateinit var headSpaceView: CommonTextItemView //页头间距
    private lateinit var overflowHeightView: CommonTextItemView //页面溢出高度【打印分页】
    private lateinit var printNumView: CommonTextItemView //份数
    private lateinit var printWithView: CommonTextItemView //打印宽
    private lateinit var fontSizeView: CommonTextItemView //字号
    private lateinit var pageStyleView: CommonTextItemView //页面风格
    private lateinit var qrCodeView: CommonTextItemView //小票二维码
    private lateinit var qrCode2View: CommonTextItemView //小票二维码2
    private lateinit var tableHeadView: CommonTextItemView //表头内容
    private lateinit var tableContentView: CommonTextItemView //内容信息
    private lateinit var tableFooterView: CommonTextItemView //表尾内容
    private lateinit var optionsConfigView:CommonTextItemView //多规格设置
    private lateinit var goodsSortView: CommonTextItemView //商品顺序设置
    private lateinit var contentLayout: LinearLayout
    private lateinit var scrollView: ScrollView
    private lateinit var previewButton: Button
    private lateinit var rootLayout: RelativeLayout
    companion object {
        /**
         * Request codes passed to startActivityForResult by the two QR rows; onActivityResult uses
         * them to decide whether a result goes to the first or the second QR setting.
         */
        const val REQUEST_QR_CODE = 1
        const val REQUEST_QR_CODE2 = 2
    }

    /**
     * Created on the first tap of the print width label and reused afterwards, so repeated taps
     * show the same popup instance.
     */
    var printTipDialog: RealPrintWithTipDialog? = null

    /**
     * Row visibility for template types 1 and 2, keyed on page size. Example: size 241 shows page
     * style, font size, print width, head space, options and overflow height, and hides print
     * count. Size 80 shows print count and none of those others. A null size matches none of the
     * sets, so every size-based row is hidden.
     */
    private fun setupTypeOneFields(templateType: Int, size: Int?) {
        pageStyleView.setVisibleOrGone(
            setOf(120, 241).contains(size))
        fontSizeView.setVisibleOrGone(
            setOf(
                120,
                241,
                655)
                .contains(size))
        printNumView.setVisibleOrGone(
            setOf(58, 80, 110).contains(size))
        printWithView.setVisibleOrGone(241 == size)
        headSpaceView.setVisibleOrGone(
            setOf(120, 241).contains(size))

        // For type 2 both QR rows end up hidden. For type 1 both are shown unless the size is 120;
        // a null size counts as not 120, so they stay visible.
        qrCodeView.setVisibleOrGone(
            (120 != size) && setOf(
                1,
                6)
                .contains(templateType))
        qrCode2View.setVisibleOrGone(
            (120 != size) && 1 == templateType)
        // The "1" label is used only for type 1, where a second QR row can appear beside it.
        qrCodeView.setLeftLabText(
            if (1 == templateType) "打印二维码1" else "打印二维码")

        optionsConfigView.setVisibleOrGone(
            setOf(
                120,
                241,
                655)
                .contains(size))

        overflowHeightView.setVisibleOrGone(
            setOf(
                120,
                241,
                655)
                .contains(size))

        goodsSortView.setVisibleOrGone(true)
        // For the receipt sizes 58, 80 and 110 the goods sort row gets background type 4 and a
        // 16dp top margin. The margin is written into the row's existing params, and the cast
        // requires the row's parent to be a LinearLayout.
        if (setOf(
                58,
                80,
                110)
                .contains(size)) {
            goodsSortView.setBackgroundType(4)
            val params = goodsSortView.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, q.rorbin.badgeview.DisplayUtil.dp2px(context, 16f), 0, 0)
        }
    }

    /**
     * Types 6 and 7 hide the name, page size and all size-based rows whatever the size. The first
     * QR row is hidden and then set again below, so it ends up visible for type 6 and hidden for
     * type 7. Options show only for type 6 at size 241, and the goods sort row is always shown
     * with the 16dp margin.
     */
    private fun setupTypeSixSevenFields(templateType: Int, size: Int?) {
        tmpNameView.setVisibleOrGone(false)
        pageSizeView.setVisibleOrGone(false)
        qrCodeView.setVisibleOrGone(false)
        qrCode2View.setVisibleOrGone(false)
        pageStyleView.setVisibleOrGone(false)
        fontSizeView.setVisibleOrGone(false)
        printNumView.setVisibleOrGone(false)
        printWithView.setVisibleOrGone(false)
        headSpaceView.setVisibleOrGone(false)
        qrCodeView.setVisibleOrGone(setOf(
            1,
            6).contains(templateType))
        qrCodeView.setLeftLabText(
            if (1 == templateType) "打印二维码1" else "打印二维码")
        
        optionsConfigView.setVisibleOrGone(
            (templateType == 6 && size == 241))
        overflowHeightView.setVisibleOrGone(false)
        goodsSortView.setVisibleOrGone(true)
        goodsSortView.setBackgroundType(4)
        val params = goodsSortView.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, q.rorbin.badgeview.DisplayUtil.dp2px(context, 16f), 0, 0)
    }

    /**
     * Same size rules as types 1 and 2, except that both QR rows are always hidden.
     */
    private fun setupTypeFourFiveNineFields(templateType: Int, size: Int?) {
        pageStyleView.setVisibleOrGone(
            setOf(120, 241).contains(size))
        fontSizeView.setVisibleOrGone(
            setOf(
                120,
                241,
                655)
                .contains(size))
        printNumView.setVisibleOrGone(
            setOf(58, 80, 110).contains(size))
        printWithView.setVisibleOrGone(241 == size)
        headSpaceView.setVisibleOrGone(
            setOf(120, 241).contains(size))
        qrCodeView.setVisibleOrGone(false)
        qrCode2View.setVisibleOrGone(false)
        
        optionsConfigView.setVisibleOrGone(
            setOf(
                120,
                241,
                655)
                .contains(size))

        overflowHeightView.setVisibleOrGone(
            setOf(
                120,
                241,
                655)
                .contains(size))

        goodsSortView.setVisibleOrGone(true)
        if (setOf(
                58,
                80,
                110)
                .contains(size)) {
            goodsSortView.setBackgroundType(4)
            val params = goodsSortView.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, q.rorbin.badgeview.DisplayUtil.dp2px(context, 16f), 0, 0)
        }
    }

    /**
     * Same size rules again, but the QR, options and goods sort rows are all hidden.
     */
    private fun setupTypeEightFields(templateType: Int, size: Int?) {
        pageStyleView.setVisibleOrGone(
            setOf(120, 241).contains(size))
        fontSizeView.setVisibleOrGone(
            setOf(
                120,
                241,
                655)
                .contains(size))
        printNumView.setVisibleOrGone(
            setOf(58, 80, 110).contains(size))
        printWithView.setVisibleOrGone(241 == size)
        headSpaceView.setVisibleOrGone(
            setOf(120, 241).contains(size))
        qrCodeView.setVisibleOrGone(false)
        qrCode2View.setVisibleOrGone(false)
        optionsConfigView.setVisibleOrGone(false)

        overflowHeightView.setVisibleOrGone(
            setOf(
                120,
                241,
                655)
                .contains(size))

        goodsSortView.setVisibleOrGone(false)
    }

    /**
     * Types not listed here match no branch, including the -1 returned when the host is not a
     * PrintTemplateActivity. Row visibility then stays as the layout inflated it, or as the last
     * call left it.
     */
    private fun updateFieldsByTemplateType(templateType: Int, size: Int?) {
        when (templateType) {
            1,
            2 -> setupTypeOneFields(templateType, size)
            4,
            5,
            9 -> setupTypeFourFiveNineFields(templateType, size)
            6,
            7 -> setupTypeSixSevenFields(templateType, size)
            8 -> setupTypeEightFields(templateType, size)
        }
    }

    /**
     * Example: fieldName "X" with sortOrder "desc" gives "X倒序打印". Any other order, including null,
     * gives "X正序打印".
     */
    private fun buildSortTitle(fieldName: String?, sortOrder: String?): String {
        val order = if ("desc" == sortOrder) "倒序" else "正序"
        return "$fieldName${order}打印"
    }

    /**
     * Returns null when no sort method is set. A method of at most five characters is treated as a
     * built-in key and looked up in PrintEnum as method_order; for example "abc" with order "desc"
     * becomes "abc_desc". A longer value is matched against the custom field ids, and the matching
     * field name is joined with the order by buildSortTitle.
     */
    private fun buildGoodsSortText(): String? {
        val sortMethod = templateDetailInfo?.extension?.sortMethod ?: return null
        return if (sortMethod.length <= 5) {
            PrintEnum.getGoodsSort("${sortMethod}_${templateDetailInfo?.extension?.sortOrder}").toString()
        } else {
            // fieldName is null when the custom field list is not loaded or no field id equals
            // sortMethod.
            val fieldName = customFieldList?.fields
                ?.firstOrNull { it.fieldId.toString() == sortMethod }?.fieldName
            buildSortTitle(fieldName, templateDetailInfo?.extension?.sortOrder)
        }
    }

    /**
     * Returns -1 when the fragment is not attached to a PrintTemplateActivity, and the -1 then
     * selects no visibility branch.
     */
    private fun getTemplateType(): Int {
        return if (activity is PrintTemplateActivity) {
            (activity as PrintTemplateActivity).templateType
        } else {
            -1
        }
    }

    private fun loadOrFetchData() {
        // The detail is fetched only when none is held yet. Otherwise the rows are rebound from
        // templateDetailInfo, so showing this fragment again reflects in-memory edits without a
        // new request.
        if (templateDetailInfo == null) {
            // 获取模板详情
            fetchTemplateData()
        } else {
            bindData()
        }

    }

    /**
     * Puts the explain icon at the end of the print width label. Only the label opens the tip
     * popup; a tap elsewhere on the row reaches the row listener, which opens the print width
     * setting.
     */
    private fun setupPrintWithTipIcon() {
        val drawable = resources.getDrawable(R.drawable.icon_explain)
        // setCompoundDrawables draws with the bounds already set on the drawable, so without this
        // line the icon would have empty bounds.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        printWithView.getMLabelTv()?.setCompoundDrawables(null, null, drawable, null)
        printWithView.getMLabelTv()?.compoundDrawablePadding = 5
        printWithView.getMLabelTv()?.setOnClickListener {
            if (printTipDialog == null) {
                // The popup fills the screen, has no blurred background and does not close on
                // outside taps.
                printTipDialog = RealPrintWithTipDialog(activity).apply {
                    setPopupWindowFullScreen(true)
                    setBlurBackgroundEnable(false)
                    setOutSideDismiss(false)
                }
            }
            printTipDialog?.showPopupWindow()
        }
    }

    /**
     * Visibility is updated first, then the text of every row is filled, whether the row is
     * visible or not. Nullable numbers go through toString, so a missing value reaches PrintEnum
     * as the string "null". Head space and overflow height fall back to "0mm".
     */
    private fun bindData() {
        val size = templateDetailInfo?.pageSize
        updateFieldsByTemplateType(getTemplateType(), size)

        tmpNameView.getRightEditView()?.setText(templateDetailInfo?.name)
        pageSizeView.getRightEditView()?.setText(PrintEnum.getPrintPageSize(templateDetailInfo?.pageSize.toString(), false))
        headSpaceView.getRightEditView()?.setText(templateDetailInfo?.extension?.headSpace ?: "0mm")
        overflowHeightView.getRightEditView()?.setText(templateDetailInfo?.extension?.pageOverflowHeight ?: "0mm")
        // 份数
        printNumView.getRightEditView()?.setText(PrintEnum.getPrintNumber(templateDetailInfo?.extension?.printNum.toString()))
        // 打印宽
        printWithView.getRightEditView()?.setText(PrintEnum.getPrintPagerWidth(templateDetailInfo?.realPagerWidth.toString()))
        // 页面风格
        pageStyleView.getRightEditView()?.setText(PrintEnum.getPrintStyle(templateDetailInfo?.extension?.pageStyle.toString()))
        // 字号
        fontSizeView.getRightEditView()?.setText(PrintEnum.getPrintFontSize(templateDetailInfo?.extension?.fontSize.toString()))
        // 二维码1
        qrCodeView.getRightEditView()?.setText(PrintEnum.getPrintQR(templateDetailInfo?.extension?.printQRCode.toString()))
        // 二维码2
        qrCode2View.getRightEditView()?.setText(PrintEnum.getPrintQR(templateDetailInfo?.extension?.printQRCode2.toString()))
        // 多规格设置
        optionsConfigView.getRightEditView()?.setText(PrintEnum.getOptionsPrint(templateDetailInfo?.extension?.multiSpecification.toString()))
        
        // The goods sort text is set only once custom fields are loaded; until then the row keeps
        // its previous text.
        if (customFieldList != null && customFieldList!!.fields != null) {
            val sortTitle = buildGoodsSortText()
            goodsSortView.getRightEditView()?.setText(sortTitle)
        }

    }

    /**
     * 前往配置界面
     */
    private fun openSettingByType(type: Int) {
        // Does nothing unless the context is a PrintTemplateActivity. The type chooses what the
        // select fragment edits. The listeners below use 1 for page size, 2 print count, 3 page
        // style, 4 font size, 6 print width, 7 options, 8 goods sort, 9 head space and 10 overflow
        // height.
        if (context is PrintTemplateActivity) {
            (context as PrintTemplateActivity).showFragment(
                BasePrintSettingDarkThemeActivity.TEMPLATE_CONFIG_SELECT_FRAGMENT_TAG, type)
        }
    }

    /**
     * Opens the content config fragment instead, with 1 for the table head, 2 for the content and
     * 3 for the footer.
     */
    private fun openSettingByAltType(type: Int) {
        if (context is PrintTemplateActivity) {
            (context as PrintTemplateActivity).showFragment(
                BasePrintSettingDarkThemeActivity.TEMPLATE_CONTENT_CONFIG_FRAGMENT_TAG, type)
        }
    }

    /**
     * Both buttons only dismiss the dialog, and any text passed to onConfirm is ignored.
     */
    private class DialogActionListener : InputTipDialog.InputTipListener {

        override fun onConfirm(dailog: InputTipDialog, text: String?) {
            dailog.dismiss()
        }

        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }
    }

    /**
     * 获取模板详情
     */
    private fun fetchTemplateData() {
        // A missing or empty temp_id leaves templateId null and sends no request, which is the
        // path a new template takes. Any other value must parse as an Int, or toInt throws
        // NumberFormatException.
        val tid = arguments?.getString("temp_id")
        if (tid.isNullOrEmpty()) {
            templateId = null
        } else {
            templateId = tid.toInt()
            // The path keeps its {templateId} placeholder, and the id is passed separately.
            // onDataResult matches responses against this same literal path.
            mPresenter.fetchTemplateDetail("/web/print-srv/v0/template/get/{templateId}", templateId!!)
            mPresenter.fetchCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList")
        }

    }

    /**
     * Shows msg in an InputTipDialog whose listener only closes it.
     */
    private fun showErrorDialog(msg: String) {
        val builder = InputTipDialog.InputTipDialogBuilder.create(context,
            msg,
            null,
            DialogActionListener(),
            false,
            null,
            null,
            null,
            null,
            1)
        builder.show()
    }

    /**
     * Must run before onViewReady and bindData, since both use these lateinit views.
     */
    override fun initViews(root: View) {
        tmpNameView = root.findViewById(R.id.tmpName)
        pageSizeView = root.findViewById(R.id.pageSize)
        headSpaceView = root.findViewById(R.id.headSpace)
        overflowHeightView = root.findViewById(R.id.ctivOverflowHeight)
        printNumView = root.findViewById(R.id.printNum)
        pageStyleView = root.findViewById(R.id.pageStyle)
        fontSizeView = root.findViewById(R.id.fontSize)
        qrCodeView = root.findViewById(R.id.qrCode)
        qrCode2View = root.findViewById(R.id.qrCode2)

        printWithView = root.findViewById(R.id.printWith)

        tableHeadView = root.findViewById(R.id.tableHead)
        tableContentView = root.findViewById(R.id.tableContent)
        tableFooterView = root.findViewById(R.id.tableFooter)
        
        optionsConfigView = root.findViewById(R.id.optionsConfig)
        goodsSortView = root.findViewById(R.id.goodsSort)
        contentLayout = root.findViewById(R.id.llyt)
        scrollView = root.findViewById(R.id.scroll_view)
        previewButton = root.findViewById(R.id.previewBrn)
        rootLayout = root.findViewById(R.id.root_layout)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // A new template has no temp_id, and fetchTemplateData requests custom fields only when
        // one is present, so they are requested here. The == true check also treats a missing or
        // non-Boolean argument as not new.
        if (arguments?.get("isNew") == true) {
            mPresenter.fetchCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList")
        }
        loadOrFetchData()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)

        setupPrintWithTipIcon()

        pageSizeView.setOnClickListener {
            // A non-null templateId means an existing template is being edited, and its paper size
            // may not change.
            if (templateId != null) {
                showErrorDialog("编辑时不允许修改纸张大小")
            } else {
                openSettingByType(1)
            }
        }
        printNumView.setOnClickListener {
            openSettingByType(2)
        }
        headSpaceView.setOnClickListener {
            openSettingByType(9)
        }
        overflowHeightView.setOnClickListener {
            openSettingByType(10)
        }
        pageStyleView.setOnClickListener {
            openSettingByType(3)
        }
        fontSizeView.setOnClickListener {
            openSettingByType(4)
        }
        // Sends the current first QR type, its custom setting and the template type. The result
        // comes back in onActivityResult under REQUEST_QR_CODE.
        qrCodeView.setOnClickListener {
            val intent = Intent(context, PrintQRCodeSetActivity::class.java)
            intent.putExtra("printQRCodeType", templateDetailInfo?.extension?.printQRCode)
            intent.putExtra("customQRCodeSetting",
                templateDetailInfo?.extension?.customQRCodeSetting)
            intent.putExtra("templateType",getTemplateType())

            startActivityForResult(intent, REQUEST_QR_CODE)
        }
        // Same flow for the second QR, whose result is stored in customQRCodeSetting2 and
        // printQRCode2.
        qrCode2View.setOnClickListener {
            val intent = Intent(context, PrintQRCodeSetActivity::class.java)
            intent.putExtra("printQRCodeType", templateDetailInfo?.extension?.printQRCode2)
            intent.putExtra("customQRCodeSetting",
                templateDetailInfo?.extension?.customQRCodeSetting2)
            intent.putExtra("templateType", getTemplateType())
            startActivityForResult(intent, REQUEST_QR_CODE2)
        }

        printWithView.setOnClickListener {
            openSettingByType(6)
        }
        tableHeadView.setOnClickListener {
            openSettingByAltType(1)
        }
        tableContentView.setOnClickListener {
            openSettingByAltType(2)
        }
        tableFooterView.setOnClickListener {
            openSettingByAltType(3)
        }
        previewButton.setOnClickListener {
            preView()
        }
        optionsConfigView.setOnClickListener {
            openSettingByType(7)
        }
        goodsSortView.setOnClickListener {
            openSettingByType(8)
        }

        // bindData's setText on this row also fires the watcher, so the held name is rewritten in
        // trimmed form after each bind.
        tmpNameView.getRightEditView()?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The name is stored trimmed on every change. Edits made while templateDetailInfo
                // is null are not stored.
                templateDetailInfo?.name = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Dispatches on both the request path and the result type. A response whose type does not
     * match its path falls through without any effect.
     */
    override fun <T> onDataResult(path: String, result: T) {
        super.onDataResult(path, result)
        if (path == "/web/print-srv/v0/template/get/{templateId}" && result is TemplateDetailInfo) {
            // head, body and footer are replaced by empty lists when null, so later code that
            // reads or appends to them always gets a list.
            if (result.footer == null) {
                result.footer = arrayListOf()
            }
            if (result.body == null) {
                result.body = arrayListOf()
            }
            if (result.head == null) {
                result.head = arrayListOf()
            }

            // bindData reads templateDetailInfo rather than result, so it runs after
            // sendTemplateDetail.
            sendTemplateDetail(result)
            bindData()
        } else if (path == "/web/print-srv/v1/template/create" && result is PrintResultInfo) {
            // Create and update both end with a toast and finishSetting; only the message differs.
            showFragmentToast("创建成功")
            finishSetting()
        } else if (path == "/web/print-srv/v1/template/update/{templateId}" && result is PrintResultInfo) {
            showFragmentToast("更新成功")
            finishSetting()
        } else if (path == "web/goods-srv/v1/Config/GetCustomFieldList" && result is CustomFieidListInfo) {
            // The goods sort text is rebuilt now that custom field names may be known. If the
            // template is not held yet, buildGoodsSortText returns null and the row is given null
            // text.
            sendCustomFields(result)
            val sortTitle = buildGoodsSortText()
            goodsSortView.getRightEditView()?.setText(sortTitle)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result leaves the template unchanged. On RESULT_OK both values are
        // overwritten, and a missing extra becomes null.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_QR_CODE -> {
                    val type = data?.getStringExtra("printQRCodeType")
                    val customQRCodeSetting = data?.getSerializableExtra("customQRCodeSetting") as CustomQRCodeSetting?
                    templateDetailInfo?.extension?.apply {
                        this.customQRCodeSetting = customQRCodeSetting
                        this.printQRCode = type
                    }
                    bindData()
                }
                REQUEST_QR_CODE2 -> {
                    val type = data?.getStringExtra("printQRCodeType")
                    val customQRCodeSetting = data?.getSerializableExtra("customQRCodeSetting") as CustomQRCodeSetting?
                    templateDetailInfo?.extension?.apply {
                        this.customQRCodeSetting2 = customQRCodeSetting
                        this.printQRCode2 = type
                    }
                    bindData()
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment becomes visible again, the rows are rebound from the held template, so
        // values changed in other fragments appear. The detail is fetched only if no template is
        // held yet.
        if (!hidden) {
            loadOrFetchData()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_config_setting

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectTemplateConfigFragment(this)
    }
    
    /**
     * 刷新自定义字段列表
     */
    fun refreshCustomFields() {
        // The response is handled by the custom field branch of onDataResult, which also refreshes
        // the goods sort text.
        mPresenter.fetchCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList")
    }
}
