/*
 * Runs a form for creating a new client or editing an existing one, choosing the mode by whether a
 * client id argument was supplied. In edit mode the stored client is loaded and shown in the form.
 * In both modes the page's permission elements are requested first. That reply, or its failure,
 * triggers the store settings request, and the settings reply in turn requests price types and
 * staff, whose replies fill default choices for a new client. Pickers started from taps return in
 * onActivityResult and write into the shared `client` object. Submit copies the form into `client`
 * and sends it to the create, merge or update endpoint, and onClientResult handles each reply by
 * matching the same path string.
 */
package com.kotlin.clientcenter.ui.client.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.data.protocol.user.DistrictBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.OptionsPickerViewModel
import com.kotlin.base.data.protocol.user.Poi
import com.kotlin.base.ext.*
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.utils.*
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.deepCopyForMerge
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.detail.ClientRemarkActivity
import com.kotlin.clientcenter.ui.client.edit.ClientAduitActivity
import com.kotlin.clientcenter.ui.client.home.ClientFragment
import com.kotlin.clientcenter.ui.client.select.ClientTagSelectActivity
import com.kotlin.clientcenter.ui.common.CommonSelectTypeActivity
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.ui.logininfo.regsister.CustomPickerDialogFragment
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivityForResult
import picker.OnOptionsSelectListener

/**
 * Presenter replies arrive through the overridden on...Result callbacks with the request path, so
 * handlers that serve several requests branch on that literal string.
 */
class ClientBaseModifyFragment : BaseClientFragment() {
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // A missing or empty id puts the whole fragment in create mode, as decided by isNewClient.
        clientId = arguments?.getString("clientId")
        title = arguments?.getString("title")
        if (!isNewClient()) {
            clientId?.let {
                // The "{clientId}" placeholder is passed literally with the id as a separate
                // argument, and onClientResult matches this exact literal to route the reply to
                // initClientData.
                mPresenter.loadClientDetail("web/ucenter-srv/v0/client/get/{clientId}", it)
            }

            //编辑客户不显示余额和初始欠款
            balanceView.setVisibleOrGone(false)
            // Both fields stay hidden for the whole edit session; validateAndFillClient only
            // overwrites balance and debit when the view text is non-null.
            initialDebtView.setVisibleOrGone(false)
        }
    }

    /**
     * Every handler here reads or writes `client` or the pending flags, so these listeners must be
     * wired after initViews has bound the lateinit views.
     */
    override fun setListeners() {
        mTabLayoutMarketHeaderBar.leftIcon.setOnClickListener {
            closeOnBack(it)
        }
        mClientTag.setOnClickListener { openTagSelect(it) }
        mSubmitClient.setOnClickListener { submitClient(it) }
        mOfferTypeName.setOnClickListener { requestOfferTypes(it) }
        mStaffNameView.setOnClickListener { requestStaffNames(it) }
        addressAreaView.setOnClickListener { showDistrictPicker(it) }
        addressAreaView.getImageMore()?.setOnClickListener { openLocationPicker(it) }
        mRemarkView.setOnClickListener { openRemarkEditor(it) }
        // The price and order switch is shown only while the mall switch is both checked and
        // visible. For example, if the mall switch was hidden by the store settings, the price
        // switch stays hidden even when the mall switch is checked.
        switchViewMall.setOnCheckedChangeListener { _, _ ->
            switchViewPriceAndOrder.setVisibleOrGone(switchViewMall.isSwitchChecked && switchViewMall.visibility == View.VISIBLE)
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // The invite icon is only visible while creating a client.
        mTabLayoutMarketHeaderBar.rightIcon?.setVisibleOrGone(isNewClient())
        mTabLayoutMarketHeaderBar.rightIcon?.setOnClickListener { openInvite(it) }
        title?.let { mTabLayoutMarketHeaderBar.setTitle(it) }

        // Removing the key listener stops typing in the tag field, so the text only changes
        // through the tag picker result; long tag lists are cut at the end.
        mClientTag.rightEditView?.keyListener = null
        mClientTag.rightEditView?.ellipsize = TextUtils.TruncateAt.END
        mPhone.rightEditView?.inputType = InputType.TYPE_CLASS_NUMBER
        // The 11 character limit matches the mobile check in validateAndFillClient, which requires
        // a 1 followed by ten digits.
        mPhone.rightEditView?.filters = arrayOf(InputFilter.LengthFilter(11))
        balanceView.rightEditView?.setEditDigitsFilter(true)
        initialDebtView.rightEditView?.setEditDigitsFilter(false)

        // Attaches a custom keyboard to the parent layout, set to open with the number layout by
        // default.
        SecurityKeyboard(mParentLayout, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER))
    }

    override fun loadAsyncData() {
        // Both modes call the same endpoint with a different page name, and the reply goes to
        // onAuthorizationElementsResult, which starts the rest of the loading chain.
        if (isNewClient()) {
            //新增
            mPresenter.loadAuthorizationElements(
                "web/ucenter-srv/v0/auth/elements",
                AuthorizationPages.AddClientPage.pageName
            )
        } else {
            //修改
            mPresenter.loadAuthorizationElements(
                "web/ucenter-srv/v0/auth/elements",
                AuthorizationPages.EditClientPage.pageName
            )
        }
    }

    //region 属性参数
    var clientId: String? = null
    /**
     * Used only to set the header title when present.
     */
    var title: String? = null
    /**
     * The working model for the form: pickers and server replies mutate it, and submit sends it.
     * In edit mode initClientData replaces it with the loaded object, so its clientId drives the
     * update path.
     */
    var client = Client()

    //页面权限元素
    var authorizationElements: AuthorizationElements? = null
    //备注记录
    var remark: String? = null
    //区域地址记录
    var districtPicker: OptionsPickerViewModel<DistrictBean>? = null //所属区域

    //销售员选择
    var staffDefaultPending: Boolean = false //标记默认值待定
    //报价类型
    var priceTypeDefaultPending: Boolean = false
    //endregion

    private lateinit var llClient: LinearLayout
    /**
     * Each of these views is bound in initViews; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var switchViewPriceAndOrder: CommonTextItemView
    private lateinit var switchViewMall: CommonTextItemView
    private lateinit var mSwitchView: CommonTextItemView
    private lateinit var mRemarkView: CommonTextItemView
    private lateinit var mBottomLine: View
    private lateinit var contentLayout: RelativeLayout
    private lateinit var mAddressDetailEdit: EditText
    private lateinit var mFrameLayoutLeft: View
    private lateinit var addressAreaView: CommonTextItemView
    private lateinit var mClientTag: CommonTextItemView
    private lateinit var mStaffNameView: CommonTextItemView
    private lateinit var balanceView: CommonTextItemView
    private lateinit var initialDebtView: CommonTextItemView
    private lateinit var mOfferTypeName: CommonTextItemView
    private lateinit var companyNameView: CommonTextItemView
    private lateinit var mPhone2: CommonTextItemView
    private lateinit var mPhone: CommonTextItemView
    private lateinit var userNameView: CommonTextItemView
    private lateinit var mTabLayoutMarketHeaderBar: TextMarketHeaderBar
    private lateinit var mParentLayout: RelativeLayout
    private lateinit var mSubmitClient: Button

    /**
     * Request codes for the pickers, matched in onActivityResult; the staff and price codes are
     * also stored in each SimpleListItem handed to the selection screen.
     */
    companion object {
        const val REQUEST_STAFF_SELECT = 100
        const val REQUEST_PRICE_TYPE_SELECT = 200
        const val REQUEST_REMARK = 300
        const val REQUEST_TAG_SELECT = 400
        const val REQUEST_LOCATION = 500
    }
    /**
     * Serves two callers. When staffDefaultPending is true, set by loadStoreSettings, it only
     * fills the default staff for a new client and opens nothing. When the flag is false, set by a
     * user tap, it opens the staff picker if permitted.
     */
    override fun onStaffListResult(path: String, result: MutableList<StaffUserBean>) {
        //销售员选择
        val listItem = mutableListOf<SimpleListItem>()
        result.forEach {
            // If several staff are marked default, each one overwrites the previous, so the last
            // one in the list wins.
            if (this.isNewClient() && it.isDefault && staffDefaultPending) {
                client.staffId = it.staffId?.toLong()
                client.staffName = it.staffName
                mStaffNameView.rightText = client.staffName.toString()
            }
            val simpleListItem = SimpleListItem(it.staffId, REQUEST_STAFF_SELECT, it.staffName)
            listItem.add(simpleListItem)
        }
        // The picker opens only after a tap, never during the automatic default fill.
        if (!staffDefaultPending) {
            if (hasAuthorization(authorizationElements, AuthorizationPages.AddClientPage.Elements.staff))
                startActivityForResult<CommonSelectTypeActivity>(
                    REQUEST_STAFF_SELECT,
                    "listItems" to listItem,
                    "title" to "选择所属业务员",
                    "selectId" to client.staffId
                )
            else
                showFragmentToast("您没有“查看所有客户”权限\n无法进行相关操作")
        }
    }

    /**
     * The `client` parameter is the server reply and shadows the field; `this.client` means the
     * form's model.
     */
    override fun onClientResult(path: String, client: Client) {
        when (path) {
            "web/ucenter-srv/v0/client/create" -> {
                // A zero result with a guest flag means a registered client already holds this
                // phone, so the audit offer is shown instead of closing the form.
                if (client.result == 0 && client.isGuest == true) {
                    showDuplicateAuditDialog(client)
                } else {
                    showFragmentToast("提交成功")
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
            }
            "web/ucenter-srv/v0/client/get/{clientId}" -> initClientData(client)

            "web/ucenter-srv/v0/client/merge" -> {
                // Result 1 closes with need_finish set to 1. Any other value shows a failure
                // toast, and a null result does nothing.
                client.result?.let { result ->
                    if (result.toInt() == 1) {
                        showFragmentToast("更新成功")
                        val intent = Intent().apply {
                            putExtra("need_finish", 1)
                        }
                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    } else
                        showFragmentToast("更新失败")
                }
            }

            "web/ucenter-srv/v1/client/update/{clientId}" -> {
                // Result 0 means the phone is taken and 1 means success, which closes with
                // need_finish set to 0. Any other value offers to merge with the linked client.
                client.result?.let { result ->
                    when (result.toInt()) {
                        //更新失败（手机号被占用）
                        0 -> {
                            showFragmentToast("更新失败")
                            showErrorDialog("使用该手机号的客户已存在", 1)
                        }
                        //更新成功
                        1 -> {
                            showFragmentToast("更新成功")
                            val intent = Intent().apply {
                                putExtra("need_finish", 0)
                            }
                            activity?.setResult(Activity.RESULT_OK, intent)
                            activity?.finish()
                        }
                        //更新失败（有关联的客户），提示是否合并客户
                        else -> {
                            // Confirming switches the form into merge mode. It locks the phone and
                            // copies both merge ids onto `this.client`; with both ids set, the
                            // next submit goes to the merge endpoint. Address, area code and
                            // coordinates from the reply are also copied into the form.
                            showErrorDialog("该手机号已有关联客户\n是否合并客户？", 3, "合并") {
                                mTabLayoutMarketHeaderBar.setTitle("合并客户")
                                mPhone.rightEditView?.isEnabled = false
                                mPhone.setMoreClickListener(true) {
                                    showFragmentToast("已验证的手机号不能修改")
                                }
                                client.newClientId?.let {
                                    this.client.newClientId = it
                                }
                                client.oldClientId?.let {
                                    this.client.oldClientId = it
                                }
                                client.address?.let { address ->
                                    this.client.address = address
                                    mAddressDetailEdit.setText(address)
                                }
                                client.areaCode?.let {
                                    this.client.areaCode = it.toInt()
                                }
                                client.lat?.let {
                                    this.client.lat = it
                                }
                                client.lng?.let {
                                    this.client.lng = it
                                }
                                // Levels are joined with no separator, so levels "A" and "B"
                                // display as "AB".
                                client.areaName?.let { areaName ->
                                    this.client.areaName = areaName
                                    val sb = StringBuilder()
                                    areaName.forEach { level ->
                                        sb.append(level)
                                    }
                                    addressAreaView.rightText = sb
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDistrictResult(path: String, result: DistrictBeanInfo) {
        // The picker is built only when all three district levels are present. Otherwise nothing
        // is shown and districtPicker stays null, so the next tap requests the list again.
        if (result.first != null && result.second != null && result.three != null) {
            // The maps are built on the IO dispatcher. The launched coroutine awaits that work
            // before showing the dialog, so the dialog never sees a half-built districtPicker.
            val mDeferred = async(Dispatchers.IO) {
                districtPicker = buildDistrictPicker(result)
            }
            launch {
                mDeferred.await()
                showDistrictPickerDialog()
            }
        }
    }

    // 将地区数据整理为三级选择器数据
    private fun buildDistrictPicker(result: DistrictBeanInfo): OptionsPickerViewModel<DistrictBean> {
        // The first level passes through as is. For the second and third levels, entries whose
        // value or list is null are dropped.
        val first = result.first
        val second = HashMap<String, List<DistrictBean>>()
        // The `!!` throws if the second level is null; onDistrictResult checks this before
        // calling.
        for ((key, value) in result.second!!) {
            if (value == null || value.list == null) {
                continue
            }
            second[key] = value.list!!
        }
        // A missing third level yields null rather than an empty map.
        val three = if (result.three != null) {
            val map = HashMap<String, List<DistrictBean>>()
            for ((key, value) in result.three!!) {
                if (value == null || value.list == null) {
                    continue
                }
                map[key] = value.list!!
            }
            map
        } else {
            null
        }
        return OptionsPickerViewModel(first, second, three, "所属地区", 3)
    }

    /**
     * Layout inflated by the base fragment; initViews then binds its views.
     */
    override fun getLayoutId(): Int =
        R.layout.c_activity_manual_base_modify_client

    /**
     * View field names do not always match their layout ids, so look up the id here before
     * changing a field.
     */
    override fun initViews(view: View) {
        mTabLayoutMarketHeaderBar = view.findViewById(R.id.mTabLayoutMarketHeaderBar)
        userNameView = view.findViewById(R.id.mUserName)
        mPhone = view.findViewById(R.id.mPhone)
        mPhone2 = view.findViewById(R.id.mPhone2)
        companyNameView = view.findViewById(R.id.company_name)
        mOfferTypeName = view.findViewById(R.id.offerTypeName)
        balanceView = view.findViewById(R.id.bance)
        initialDebtView = view.findViewById(R.id.initialDebt)
        mStaffNameView = view.findViewById(R.id.staffName)
        mClientTag = view.findViewById(R.id.item_client_tag)
        addressAreaView = view.findViewById(R.id.item_detail_eara)
        mFrameLayoutLeft = view.findViewById(R.id.mFrameLayoutLeft)
        mAddressDetailEdit = view.findViewById(R.id.adress_detail)
        contentLayout = view.findViewById(R.id.content)
        mBottomLine = view.findViewById(R.id.mBottomLine)
        mRemarkView = view.findViewById(R.id.remark)
        mSwitchView = view.findViewById(R.id.stopUse)
        switchViewMall = view.findViewById(R.id.switchViewMall)
        switchViewPriceAndOrder = view.findViewById(R.id.switchViewPriceAndOrder)
        llClient = view.findViewById(R.id.ll_client)
        mSubmitClient = view.findViewById(R.id.mSubmitClient)
        mParentLayout = view.findViewById(R.id.mParentLayout)
    }

    /**
     * Only the auth-elements path is handled. Storing the elements before loading the settings
     * means the later permission checks see this result.
     */
    override fun onAuthorizationElementsResult(
        path: String,
        result: AuthorizationElements
    ) {
        //权限按钮
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = result
            //加载商城配置
            loadStoreSettings()
        }
    }


    /**
     * A failed permission request is treated as handled: the elements are cleared, and store
     * settings still load so defaults get filled. Errors for other paths go to the base handler.
     */
    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = null
            loadStoreSettings()
            return true
        }

        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Same two-mode scheme as onStaffListResult, driven by priceTypeDefaultPending. Last-time
     * pricing is filtered out, and only enabled types are listed; when several are defaults, the
     * last one wins.
     */
    override fun onPriceTypeResult(path: String, result: PriceTypeListInfo) {
        //报价类型
        val listItem = mutableListOf<SimpleListItem>()
        result.prices?.let { priceTypes ->
            priceTypes.filter { priceType ->
                priceType.priceTypeId != PurchasePriceType.LASTTIME_PRICE.priceTypeId
            }.forEach { priceType ->
                if (priceType.enabled!!) {
                    if (this.isNewClient() && priceType.isDefault!! && priceTypeDefaultPending) {
                        client.priceTypeId = priceType.priceTypeId
                        client.priceName = priceType.priceName
                        mOfferTypeName.rightText = client.priceName.toString()
                    }
                    val simpleListItem = SimpleListItem(
                        priceType.priceTypeId?.toString(),
                        REQUEST_PRICE_TYPE_SELECT,
                        priceType.priceName
                    )
                    listItem.add(simpleListItem)
                }
            }
            // If prices is null, this block is skipped, so even a user tap opens no picker.
            if (!priceTypeDefaultPending) {
                if (hasAuthorization(authorizationElements, AuthorizationPages.AddClientPage.Elements.price))
                    startActivityForResult<CommonSelectTypeActivity>(
                        REQUEST_PRICE_TYPE_SELECT,
                        "listItems" to listItem,
                        "title" to "选择价格类型",
                        "selectId" to client.priceTypeId
                    )
                else
                    showFragmentToast("您没有“设置价格类型”权限\n无法进行相关操作")
            }
        }
    }

    /**
     * Sets both pending flags before any request, so the price and staff replies fill defaults
     * instead of opening pickers. The flags stay true until the user taps one of those fields.
     */
    private fun loadStoreSettings() {
        staffDefaultPending = true//标记默认值待定
        priceTypeDefaultPending = true

        val source = mPresenter.getSettingResult("web/config-srv/v0/company/store")

        source.subscribeWithLifecycleBinding(object : SimpleObserver<SettingResultlInfo>() {
            override fun onNext(t: SettingResultlInfo) {
                // Only the literal "F" hides the mall switch, so a missing storeSetting shows it.
                // A new client gets the switch turned on.
                if (t.storeSetting?.openToCustomer == "F")
                    switchViewMall.visibility = View.GONE
                else {
                    switchViewMall.visibility = View.VISIBLE
                    if (this@ClientBaseModifyFragment.isNewClient()) {
                        switchViewMall.setSwitchButtonOpen(true)
                    }

                }
                // The price switch is shown only when the mall switch is visible and
                // showPriceToCustomer is not "F".
                if (switchViewMall.visibility == View.VISIBLE) {
                    if (t.storeSetting?.showPriceToCustomer == "F")
                        switchViewPriceAndOrder.visibility = View.GONE
                    else {
                        switchViewPriceAndOrder.visibility = View.VISIBLE
                        if (this@ClientBaseModifyFragment.isNewClient()) {
                            switchViewPriceAndOrder.setSwitchButtonOpen(true)
                        }
                    }
                } else {
                    switchViewPriceAndOrder.visibility = View.GONE
                }

                //获取报价类型
                mPresenter.loadPriceTypes("web/ucenter-srv/v0/client/offerTypes")
                //获取业务员
                mPresenter.loadStaffUsers("web/ucenter-srv/v0/staff/names")
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        })
    }

    /**
     * Finishes the host activity without setting a result.
     */
    private fun closeOnBack(it: View) {
        activity?.finish()
    }

    /**
     * Checks the save permission, then copies and validates the form. If validation fails, nothing
     * is sent. Create mode posts the model; if both merge ids are set, a deep copy goes to merge;
     * otherwise it updates with clientId as the path argument.
     */
    private fun submitClient(it: View) {
        if (hasAuthorization(authorizationElements, AuthorizationPages.AddClientPage.Elements.save)) {
            if (validateAndFillClient())
                if (isNewClient())
                    mPresenter.saveClient("web/ucenter-srv/v0/client/create", client)
                else if (client.newClientId != null && client.oldClientId != null) {
                    mPresenter.saveClient("web/ucenter-srv/v0/client/merge", client.deepCopyForMerge())
                } else
                    mPresenter.saveClient("web/ucenter-srv/v1/client/update/{clientId}", client, client.clientId)
        } else
            showFragmentToast("您没有“客户管理”权限\n无法进行相关操作")
    }

    //统一处理基础数据
    fun validateAndFillClient(): Boolean {
        // Fields are written into `client` before validation, so a failed check still leaves name,
        // mobile, telephone and company name changed. The company name is trimmed, and its error
        // tip is always cleared.
        client.run {
            name = userNameView.rightValueText
            mobile = mPhone.rightValueText
            telephone = mPhone2.rightValueText
            companyName = companyNameView.rightValueText?.trim()?.toString()

            companyNameView.showErrorTip = false

            companyNameView.updateView()
            // A name is required; an empty or null name shows the error tip and stops the submit.
            if (name.isNullOrEmpty()) {
                userNameView.showErrorTip = true
                userNameView.updateView()
                return false
            } else {
                userNameView.showErrorTip = false
                userNameView.updateView()
            }
            // Mobile is optional, but when present it must be 1 followed by ten digits. For
            // example, "13800138000" passes, while "23800138000" or a 10-digit number fails.
            if (!mobile.isNullOrEmpty()) {
                val isMatch = Pattern.matches("^1[0-9]{10}$", mobile)
                if (!isMatch) {
                    mPhone.showErrorTip = true
                    mPhone.updateView()
                    return false
                }
            }
            mPhone.showErrorTip = false
            mPhone.updateView()
            // Price and staff names come from the view text, which the picker results update,
            // while their ids are set directly on `client`.
            priceName = mOfferTypeName.rightValueText
            if (balanceView.rightValueText != null) {
                balance = balanceView.rightValueText?.toDoubleOrZeroLegacy()
            }

            if (initialDebtView.rightValueText != null) {
                debit = initialDebtView.rightValueText?.toDoubleOrZeroLegacy()
            }

            staffName = mStaffNameView.rightValueText
            mAddressDetailEdit.text.run {
                address = this?.toString()
            }
            memo = this@ClientBaseModifyFragment.remark ?: ""
            // The mapping is inverted here: a checked switch means status "F". initClientData
            // reads it the same way, so a round trip keeps the state.
            status = if (mSwitchView.isSwitchChecked) "F" else "T"
            isOpen = if (switchViewMall.isSwitchChecked) "T" else "F"
            showPrice = if (switchViewPriceAndOrder.isSwitchChecked) "T" else "F"
        }
        return true
    }

    //region 合并客户与更新
    private fun showDuplicateAuditDialog(client: Client?) {
        // Confirming starts the audit screen with the returned client id and then finishes the
        // host activity, so this form closes either way. A null client or id becomes the text
        // "null".
        RedTipDialog.create(
            activity,
            "该手机号的客户已注册\n是否审核该客户账号?",
            callBack = object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) {
                    dailog.dismiss()
                    activity?.startActivityForResult<ClientAduitActivity>(
                        ClientFragment.auditRequestCode,
                        "clientId" to client?.clientId.toString(),
                        "title" to "审核客户"
                    )
                    activity?.finish()
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            },
            isTipType = true
        ).show()
    }
    //endregion

    private fun openInvite(it: View) {
        // Opens the invite screen by ARouter route; it is reachable only from the header icon
        // shown in create mode.
        ARouter.getInstance()
            .build("/marketingcenter/client/invite").navigation()
    }


    /**
     * A null or empty clientId means create mode; permissions, defaults, the submit endpoint and
     * the visible fields all branch on this.
     */
    private fun isNewClient(): Boolean = clientId.isNullOrEmpty()

    private fun requestOfferTypes(it: View) {
        // Clearing the flag makes the coming price reply open the picker instead of only filling
        // the default.
        priceTypeDefaultPending = false
        mPresenter.loadPriceTypes("web/ucenter-srv/v0/client/offerTypes")
    }

    private fun requestStaffNames(it: View) {
        // Same as requestOfferTypes, for the staff picker.
        staffDefaultPending = false //非设置默认值
        mPresenter.loadStaffUsers("web/ucenter-srv/v0/staff/names")
    }

    private fun showDistrictPicker(it: View) {
        (if (districtPicker == null) {
            mPresenter.loadDistrict("web/config-srv/v0/district/list")
        } else {
            showDistrictPickerDialog()
        })
    }

    internal fun showDistrictPickerDialog() {
        CustomPickerDialogFragment.create<DistrictBean>()
            .withListener(object : OnOptionsSelectListener<DistrictBean> {
                override fun onOptionsSelect(opt1: Int, option1: DistrictBean?, opt2: Int, option2: DistrictBean?, opt3: Int, option3: DistrictBean?) {
                    // The area code comes from the deepest selected level. For example, a province
                    // and city with no district gives the city's code.
                    client.areaCode = when { option3 != null -> option3.areaCode; option2 != null -> option2.areaCode; else -> option1?.areaCode }
                    // A missing level becomes empty text, which leaves extra spaces between the
                    // names shown.
                    addressAreaView.rightText = "${option1?.wheelText ?: ""} ${option2?.wheelText ?: ""} ${option3?.wheelText ?: ""}"
                }

            })
            .withOptionsBean(districtPicker)
            .show(childFragmentManager, "CityPickerDialogFragment")

    }

    private fun openLocationPicker(it: View) {
        // The chosen place comes back through the REQUEST_LOCATION branch of onActivityResult.
        ARouter.getInstance().build("/main/home/localtion").navigation(activity, REQUEST_LOCATION)
    }

    private fun openTagSelect(it: View) {
        // Current tag ids are passed so the picker can show them as already selected.
        startActivityForResult<ClientTagSelectActivity>(
            REQUEST_TAG_SELECT,
            "Client_TAG_IDS" to client.tagIds)
    }

    private fun openRemarkEditor(it: View) {
        // The current remark, or empty text, is passed for editing.
        startActivityForResult<ClientRemarkActivity>(REQUEST_REMARK, "Content" to (remark ?: ""))
    }

    /**
     * The result code is never checked; each branch acts only when data is non-null. The soft
     * keyboard is hidden first for every request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        this@ClientBaseModifyFragment.hideSoftInput(mStaffNameView.rightEditView, activity)
        when (requestCode) {
            REQUEST_LOCATION -> {
                (data?.getSerializableExtra("ADRESS_SELECT") as? Poi)?.let {
                    var areaText: String? = null
                    var detailAddress: String? = null
                    // `client.address` gets the full address here, but submit later overwrites it
                    // with the detail field's text.
                    client.address = it.address
                    client.lat = it.location?.lat
                    client.lng = it.location?.lng
                    client.areaCode = it.ad_info?.adcode?.toInt()
                    // Province, city and district are joined with two spaces for display, and
                    // without spaces to form a prefix that is removed from the full address.
                    if (it.ad_info?.province?.isNotEmpty() == true) {
                        areaText = it.ad_info?.province
                        detailAddress = it.ad_info?.province
                    }
                    if (it.ad_info?.city?.isNotEmpty() == true) {
                        areaText = "$areaText  ${it.ad_info?.city}"
                        detailAddress = detailAddress + it.ad_info?.city
                    }
                    if (it.ad_info?.district?.isNotEmpty() == true) {
                        areaText = "$areaText  ${it.ad_info?.district}"
                        detailAddress = detailAddress + it.ad_info?.district
                    }
                    // For example, with province "P", city "C", district "D" and address "PCD Road
                    // 1", the prefix "PCD" differs from the address, so the detail becomes " Road
                    // 1". If the address equals the prefix, the detail keeps the prefix.
                    if (detailAddress?.isNotEmpty() == true) {
                        if (detailAddress.trim() != it.address?.trim())
                            detailAddress = it.address?.replace(detailAddress, "")
                    }
                    addressAreaView.rightText = areaText
                    mAddressDetailEdit.setText(detailAddress)
                }
            }
            REQUEST_TAG_SELECT -> {
                data?.let {
                    // Stores the tag ids for submit, and the display text for the field.
                    client.tagIds = it.getIntegerArrayListExtra("Client_TAG_IDS")
                    mClientTag.rightText = it.getStringExtra("Client_TAG_Datas")
                }
            }
            REQUEST_REMARK -> {
                data?.let {
                    // A missing extra leaves remark null, which shows as empty and is sent as
                    // empty text.
                    remark = it.getStringExtra("Content")?.trim()?.toString()
                    it.apply {
                        mRemarkView.rightText = remark ?: ""
                    }
                }
            }
            REQUEST_PRICE_TYPE_SELECT -> {
                data?.apply {
                    getStringExtra("selectId")?.let {
                        // toLong throws NumberFormatException on a non-numeric id. Only the id is
                        // stored, and priceName is read from the view on submit.
                        client.priceTypeId = it.toLong()
                        mOfferTypeName.rightText = getStringExtra("selectname").toString()
                    }
                }
            }

            REQUEST_STAFF_SELECT -> {
                data?.apply {
                    getStringExtra("selectId")?.let {
                        // Same as the price branch; staffName is taken from the view text at
                        // submit.
                        client.staffId = it.toLong()
                        mStaffNameView.rightText = getStringExtra("selectname").toString()
                    }
                }
            }
        }
    }

    //客户信息回执
    private fun initClientData(client: Client?) {
        // Replaces the working model with the loaded client, so the update endpoint later uses its
        // clientId and any fields the form does not show.
        client?.let { it ->
            this.client = it
            //客户回执
            userNameView.rightText = it.name
            mPhone.rightText = it.mobile ?: ""
            mPhone2.rightText = it.telephone ?: ""
            companyNameView.rightText = it.companyName ?: ""
            mOfferTypeName.rightText = it.priceName ?: ""
            balanceView.rightEditView?.setFormattedPrice((it.balance ?: "").toString())
            mStaffNameView.rightText = it.staffName ?: ""
            this.client.staffId = it.staffId
            //详细地址
            val sb = StringBuilder()
            // Area levels are joined with no separator, as in the merge branch of onClientResult.
            this.client.areaName?.forEach { level -> sb.append(level) }
            addressAreaView.rightText = sb
            mAddressDetailEdit.setText(it.address ?: "")
            //备注
            mRemarkView.rightText = it.memo ?: ""
            remark = it.memo ?: ""
            // Switch states use the same mapping as validateAndFillClient: status "F" means
            // checked, and isOpen or showPrice "T" means checked.
            mSwitchView.setSwitchButtonOpen(it.status == "F")
            switchViewMall.setSwitchButtonOpen(it.isOpen == "T")
            switchViewPriceAndOrder.setSwitchButtonOpen(it.showPrice == "T")
            //tag
            val sb1 = StringBuffer()
            // A separator is added between tags but not after the last one, so tags A, B and C
            // show as "A、B、C".
            it.tags?.forEachIndexed { index, tag ->
                sb1.append(tag.tagName)
                if (index < it.tags!!.size - 1)
                    sb1.append("、")
            }
            mClientTag.rightEditView?.setText(sb1.toString())
            //手机号验证
            if (it.mobileIsVerified == true) {
                mPhone.rightEditView?.isEnabled = false
                mPhone.setMoreClickListener(true) {
                    showFragmentToast("已验证的手机号不能修改")
                }
            }
        }
    }

    /**
     * Tells the base fragment to inflate this layout asynchronously.
     */
    override fun isOpenAsyncLoadLayout(): Boolean = true

    /**
     * Injects dependencies through the given component; a null component skips injection.
     */
    override fun setClientComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.inject(this)
    }

    /**
     * Only delegates to the base class and adds no handling here.
     */
    override fun onSettingsResult(result: SettingOriginalInfo) {
        super.onSettingsResult(result)
    }

}
