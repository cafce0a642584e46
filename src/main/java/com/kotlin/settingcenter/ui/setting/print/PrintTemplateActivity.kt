/*
 * Runs a print-template screen that swaps four fragments inside one container frame and
 * reconfigures the shared header bar for each. showFragment is the single navigation entry: it
 * picks the fragment for a tag, builds its arguments from templateDetail or from the config
 * fragment's own detail, registers it in the fragments map, and hides the current fragment while
 * adding or showing the new one. finishWithResult handles going back: from the list it closes the
 * activity, from config it returns to the list, and from the select or content screens it returns
 * to config. Authorization elements are fetched after the views are set up and gate the add
 * button.
 */
package com.kotlin.settingcenter.ui.setting.print

import com.kotlin.base.ext.showActivityToast
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.utils.PrintTemplateUtils
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.TemplateDetailInfo
import com.kotlin.altaria.data.protocol.print.TemplateExtension
import com.kotlin.altaria.injection.component.SettingComponent

class PrintTemplateActivity : BasePrintSettingDarkThemeActivity() {
    var modified = false
    private var authorizationElements: AuthorizationElements? = null
    /**
     * Template being created or edited; set to null whenever config is left for the list, and
     * rebuilt by resetTemplateDetail when adding or when the paper size changes.
     */
    @Volatile
    var templateDetail: TemplateDetailInfo? = null
    @Volatile
    var customFieldList: CustomFieidListInfo? = null
    private val listFragment by lazy { PrintTemplateListFragment() }
    private val configFragment by lazy { TemplateConfigFragment() }
    private val configSelectFragment by lazy { TemplateConfigSelectFragment() }
    private val contentConfigFragment by lazy { TemplateContentConfigFragment() }
    /**
     * Drives only the config header title; it becomes false when the add button is pressed and
     * true again when config is opened with a non-empty template id string.
     */
    var editMode = true
    /**
     * Stays -1 until initPreData reads the intent extra.
     */
    var templateType: Int = -1
    private val containerFrame by lazy { findViewById<FrameLayout>(R.id.container_frame) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * Confirming drops the unsaved templateDetail and goes back to the list; cancelling only
     * closes the dialog and stays on config.
     */
    private fun showDiscardDialog() {
        InputTipDialog.create(
            context = this,
            title = "直接返回将不会保存修改的数据\n确认要直接返回吗？",
            callBack = object : InputTipDialog.InputTipListener {
                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                    dailog.dismiss()
                    templateDetail = null
                    showFragment(PRINT_TEMPLATE_LIST_FRAGMENT_TAG)
                }

                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                }
            }
        ).show()
    }

    /**
     * Builds an empty detail of the current templateType with a fresh extension and no head, body
     * or footer rows, and clears configFragment.templateId.
     */
    private fun resetTemplateDetail() {
        templateDetail = TemplateDetailInfo()
        templateDetail?.type = templateType
        templateDetail?.extension = TemplateExtension()
        templateDetail?.head = null
        templateDetail?.body = null
        templateDetail?.footer = null
        configFragment.templateId = null
    }

    /**
     * rightType 0 hides the right view, 1 shows an add icon, and 2 shows a save text button. The
     * same right view is reused on every screen, so its drawables, text and background are cleared
     * first; otherwise the icon or label of the previous screen would remain.
     */
    private fun setupHeaderBar(title: String, rightType: Int) {
        // The back arrow always goes through finishWithResult, which chooses the target from the
        // current fragment.
        tabBar.callback = (object : HeaderBar.BackCallback {
            override fun onBack() {
                finishWithResult()
            }
        })
        tabBar.getTitleView().text = title
        tabBar.getRightTextView().setCompoundDrawables(null, null, null, null)
        tabBar.getRightTextView().text = ""
        tabBar.getRightTextView().setBackgroundColor(Color.TRANSPARENT)
        when (rightType) {
            0 -> tabBar.getRightTextView().setVisibleOrGone(false)
            1 -> {
                tabBar.getRightTextView().setVisibleOrGone(true)
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size.
                val drawable = resources.getDrawable(R.drawable.icon_add_black)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tabBar.getRightTextView().setCompoundDrawables(null, null, drawable, null)
            }
            2 -> {
                tabBar.getRightTextView().setVisibleOrGone(true)
                tabBar.getRightTextView().text = "保存"
                tabBar.getRightTextView().setBackgroundResource(R.drawable.btn_common_selector)
            }
        }
        // The listener is replaced on every call and branches on the captured rightType; type 0
        // gets no click action.
        tabBar.getRightTextView().setOnClickListener {
            when (rightType) {
                1 -> {
                    // Adding needs the save element of the add-template page from the
                    // authorization elements fetched in initDataAfterViews.
                    if (checkAuthorization(
                            authorizationElements,
                            AuthorizationPages.addTemplatePage.Elements.save
                        )
                    ) {
                        // The detail is reset and editMode cleared before showFragment, because
                        // showFragment picks the "新增打印模板" title from editMode.
                        resetTemplateDetail()
                        editMode = false
                        showFragment(
                            TEMPLATE_CONFIG_FRAGMENT_TAG,
                            Bundle().apply { putBoolean("isNew", true) })
                    } else {
                        showActivityToast("您没有“打印设置”权限\n无法进行相关操作")
                    }
                }

                // On the config screen the save button is handled entirely by
                // configFragment.saveTemplate.
                2 -> configFragment.saveTemplate()
            }
        }
    }

    override fun finishWithResult(data: Any?, needAlert: Boolean) {
        when (currentFragment) {
            is PrintTemplateListFragment -> finish()
            is TemplateConfigFragment -> {
                // needAlert decides whether unsaved edits are confirmed through the discard dialog
                // or dropped at once.
                if (needAlert) {
                    showDiscardDialog()
                } else {
                    templateDetail = null
                    showFragment(PRINT_TEMPLATE_LIST_FRAGMENT_TAG)
                }
            }
            is TemplateConfigSelectFragment -> {
                // When the paper size changed, only pageSize and name survive the reset. The ""
                // passed next is a non-Bundle string of length 0, so config gets an empty Bundle,
                // no temp_id, and editMode stays as it was.
                val bundle = data as Bundle?
                if (bundle?.getBoolean("sizeChanged", false) == true) {
                    val paperSize = templateDetail?.pageSize
                    val templateName = templateDetail?.name
                    resetTemplateDetail()
                    templateDetail?.pageSize = paperSize
                    templateDetail?.name = templateName
                    showFragment(TEMPLATE_CONFIG_FRAGMENT_TAG, "")
                } else showFragment(TEMPLATE_CONFIG_FRAGMENT_TAG, data)
            }
            is TemplateContentConfigFragment -> {
                // Content config hands its data to the config fragment unchanged.
                showFragment(TEMPLATE_CONFIG_FRAGMENT_TAG, data)
            }
        }
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // Defaults to type 1 when the intent has no extra.
        templateType = intent.getIntExtra("templateType", 1)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        showFragment(PRINT_TEMPLATE_LIST_FRAGMENT_TAG)
    }

    /**
     * Returns currentFragment, which is the new fragment unless the key is unknown.
     */
    fun showFragment(key: String, value: Any? = null): Fragment? {
        var fragment: Fragment? = null
        if (key == PRINT_TEMPLATE_LIST_FRAGMENT_TAG) {
            fragment = listFragment
            val title = PrintTemplateUtils.getTemplateName(templateType)
            when (templateType) {
                // Types 6 and 7 get no add button on the list.
                6, 7 -> setupHeaderBar(title, 0)
                else -> setupHeaderBar(title, 1)
            }
        } else if (key == TEMPLATE_CONFIG_FRAGMENT_TAG) {
            fragment = configFragment
            // value is either a ready Bundle used as is, or a template id String; a non-empty id
            // switches to edit mode. A value of any other type fails the cast.
            if (value != null) {
                var bundle = Bundle()
                if (value is Bundle) {
                    bundle = value
                } else {
                    (value as String).apply {
                        if (length > 0) {
                            editMode = true
                            bundle.putString("temp_id", this)
                        }
                    }
                }
                fragment?.arguments = bundle
            }
            if (!editMode)
                setupHeaderBar("新增打印模板", 2)
            else
                setupHeaderBar("编辑打印模板", 2)
        } else if (key == TEMPLATE_CONFIG_SELECT_FRAGMENT_TAG) {
            fragment = configSelectFragment
            // value must be an Int from 1 to 10 naming the setting to edit; selectId carries its
            // current value as a String. Any other number leaves selectId null and the header
            // untouched.
            if (value != null) {
                var selectId: String? = null
                val bundle = Bundle()
                bundle.putInt("type", value as Int)
                if (value == 1) {
                    selectId = templateDetail?.pageSize?.toString()
                    setupHeaderBar("纸张尺寸", 0)
                } else if (value == 2) {
                    selectId = templateDetail?.extension?.printNum
                    setupHeaderBar("打印份数", 0)
                } else if (value == 3) {
                    selectId = templateDetail?.extension?.pageStyle
                    setupHeaderBar("纸张样式", 0)
                } else if (value == 4) {
                    selectId = templateDetail?.extension?.fontSize
                    setupHeaderBar("字号大小", 0)
                } else if (value == 5) {
                    selectId = templateDetail?.extension?.printQRCode
                    setupHeaderBar("打印二维码", 0)
                } else if (value == 6) {
                    selectId = templateDetail?.realPagerWidth?.toString()
                    setupHeaderBar("实际打印宽度", 0)
                } else if (value == 7) {
                    selectId = templateDetail?.extension?.multiSpecification
                    setupHeaderBar("多规格打印", 0)
                } else if (value == 8) {
                    // Joins method and order with '_', so a method of 2 and an order of 1 give
                    // "2_1"; a null part is appended as "null".
                    selectId =
                        StringBuilder().append(templateDetail?.extension?.sortMethod).append('_')
                            .append(templateDetail?.extension?.sortOrder).toString()
                    setupHeaderBar("商品排序", 0)
                } else if (value == 9) {
                    selectId = templateDetail?.extension?.headSpace
                    setupHeaderBar("顶空设置", 0)
                } else if (value == 10) {
                    selectId = templateDetail?.extension?.pageOverflowHeight
                    setupHeaderBar("打印高度溢出设置", 0)
                }
                bundle.putString("selectId", selectId)
                fragment?.arguments = bundle
            }
        } else if (key == TEMPLATE_CONTENT_CONFIG_FRAGMENT_TAG) {
            fragment = contentConfigFragment
            if (value != null) {
                var mData: ArrayList<*>? = null
                // Rows come from the config fragment's own templateDetailInfo, not from the
                // activity's templateDetail, and only while config is the current fragment;
                // otherwise data is null.
                val templateDetailInfo =
                    if (currentFragment is TemplateConfigFragment) {
                        (currentFragment as TemplateConfigFragment).templateDetailInfo
                    } else null
                // A non-Int value leaves the fragment's previous arguments in place.
                if (value is Int) {
                    if (value == 1) {
                        mData = templateDetailInfo?.head
                        setupHeaderBar("表头设置", 0)
                    } else if (value == 2) {
                        mData = templateDetailInfo?.body
                        setupHeaderBar("表体设置", 0)
                    } else if (value == 3) {
                        mData = templateDetailInfo?.footer
                        setupHeaderBar("表尾设置", 0)
                    }
                    val bundle = Bundle()
                    bundle.putInt("type", value)
                    bundle.putSerializable("data", mData)
                    fragment?.arguments = bundle
                }
            }
        }
        // Each tag is registered once. An unknown key leaves fragment null, and the !! here then
        // throws.
        if (fragments?.get(key) == null) {
            fragments?.put(key, fragment!!)
        }
        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            // The first fragment is added with a plain commit. Later switches hide the current
            // fragment and either add or show the target. Reselecting the current fragment runs no
            // transaction, though its arguments have already been replaced above.
            if (currentFragment == null) {
                transaction.add(R.id.container_frame, fragment).commit()
            } else if (currentFragment != fragment) {
                if (!fragment.isAdded) {
                    transaction.hide(currentFragment!!)
                        .add(R.id.container_frame, fragment)
                        .commitAllowingStateLoss()
                } else {
                    transaction.hide(currentFragment!!)
                        .show(fragment)
                        .commitAllowingStateLoss()
                }
            }
            currentFragment = fragment
        }
        return currentFragment
    }

    /**
     * Keeps only results for the elements path; results for other paths are ignored.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            this.authorizationElements = result
        }
    }

    override fun onCommonInterceptorHandleError(
        text: String?, path: String?, code: Long?, exception: Throwable?
    ): Boolean {
        // A failed elements request leaves no permissions and reports the error as handled, so the
        // base handler is skipped; errors on other paths go to super.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            this.authorizationElements = null
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Until this request answers, authorizationElements stays null when the add button is checked.
     */
    override fun initDataAfterViews() {
        presenter.fetchAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements", AuthorizationPages.addTemplatePage.pageName
        )
    }

    override fun injectComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectPrintTemplateActivity(this)
    }

    override fun getLayoutResId(): Int = R.layout.activity_print_temp
    fun getTemplateTypeCode() = templateType
    /**
     * True only for template types 1 and 6.
     */
    fun isSpecialTemplateType() =
        setOf(1, 6).contains(templateType)
}
