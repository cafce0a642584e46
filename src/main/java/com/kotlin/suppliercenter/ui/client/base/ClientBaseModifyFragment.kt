/*
 * Drives a screen that creates a new supplier record or edits an existing one. The argument
 * `clientId` picks the mode: when it is absent the fragment creates, and when it is present it
 * loads the record and fills the form. Permission elements are loaded first; whether that succeeds
 * or fails, the staff list is fetched next, and in create mode the default salesperson is filled
 * in without opening a picker. Region, tags, remark, salesperson and map address are chosen on
 * other screens or in a dialog, and each writes into the shared `client` object. Submit copies the
 * fields into `client`, checks them, and sends a create or update request whose response
 * `onClientLoaded` handles by path.
 */
package com.kotlin.suppliercenter.ui.client.base

import com.kotlin.base.ui.activity.BaseActivity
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
import com.kotlin.base.data.protocol.user.DistrictBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.OptionsPickerViewModel
import com.kotlin.base.data.protocol.user.Poi
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.utils.setEditDigitsFilter
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.detail.ClientRemarkActivity
import com.kotlin.suppliercenter.ui.client.select.ClientTagSelectActivity
import com.kotlin.suppliercenter.ui.common.CommonSelectTypeActivity
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.ui.logininfo.regsister.CustomPickerDialogFragment

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.jetbrains.anko.support.v4.startActivityForResult

import picker.OnOptionsSelectListener

/**
 * 手动新增或编辑客户的fragment
 */
class ClientBaseModifyFragment : BaseClientFragment() {


    /**
     * Request codes sent with the screens launched from here; `onActivityResult` matches them to
     * decide how to read the returned Intent.
     */
    companion object {

        const val REQUEST_STAFF = 100

        const val REQUEST_CLIENT_REMARK = 200

        const val REQUEST_CLIENT_REMARK_RESULT = 300

        const val REQUEST_CLIENT_TAG = 400

        const val REQUEST_ADDRESS= 500
    }

    //权限
    internal var authorizationElements: AuthorizationElements? = null

    //id，为空时为新增
    var clientId: String? = null
    //标题
    var title: String? = null
    //供应商标签
    var clientTag: String? = null
    //备注
    var memo: String? = null
    // 客户数据
    var client = Client()
    //所属地区
    var districtPicker : OptionsPickerViewModel<DistrictBean>? = null

    //为true时只回填默认业务员，不打开选择页
    var pendingDefaultStaff: Boolean = false


    /**
     * Replaces the held `client` with the loaded one, so fields the form never shows, such as
     * `userId` for the update call, survive until submit; a null argument changes nothing.
     */
    private fun fillClientData(client: Client?) {
        if (null == client) return
        this.client = client

        userName.setRightText(client.name)
        phone.setRightText(client.mobile ?: "")
        phone2.setRightText(client.telephone ?: "")
        companyName.setRightText(client.companyName ?: "")
        balance.getRightEditView()?.setPlainPriceText(client.balance?.toString() ?: "")
        staffName.setRightText(client.staffName ?: "")
        client.staffId = client.staffId

        // Area names are joined with no separator, so ["A","B"] is shown as "AB".
        val sb = StringBuilder()
        client.areaName?.let { list ->
            for (area in list) {
                sb.append(area)
            }
        }
        itemDetailArea.setRightText(sb)
        addressDetail.setText(client.address ?: "")
        remark.setRightText(client.memo ?: "")
        // The remark is also kept in `memo`, because the remark screen updates only this field and
        // `validateAndFillClient` copies it back into `client`.
        memo = client.memo ?: ""
        // Status "F" turns the stop-use switch on; on submit, `validateAndFillClient` writes "F"
        // back when the switch is on and "T" when it is off.
        stopUse.setSwitchButtonOpen(client.status == "F")
        // Only an explicit true locks the phone field; null or false leaves it editable.
        if (client.mobileIsVerified == true) {
            phone.getRightEditView()?.isEnabled = false
            phone.setMoreClickListener(true) {
                showFragmentToast("已验证的手机号不能修改")
            }
        }
    }



    /**
     * An empty or missing `clientId` means create mode. In edit mode the detail request fills the
     * form through `onClientLoaded`, and balance and initial debt are locked.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        clientId = arguments?.getString("clientId")
        title = arguments?.getString("title")
        clientTag = arguments?.getString("clientTag")
        if (!isAddMode()) {
            // Here `isAddMode()` is false, which means `clientId` is not empty, so the `!!` cannot
            // fail.
            mPresenter.loadSupplierDetail("web/ucenter-srv/v0/supplier/get/{clientId}", clientId!!)
            balance.setEnabled(false)
            staffName.setBackgroundType(1)
            initialDebt.setEnabled(false)
        }
    }

    override fun setListeners() {

        mTabLayoutMarketHeaderBar.leftIcon.setOnClickListener {
            getActivity()?.finish()
        }

        // Sends the current tag ids so the tag screen can show them as selected; the result is
        // read under REQUEST_CLIENT_TAG.
        itemClientTag.setOnClickListener {
            //选择客户标签
            startActivityForResult<ClientTagSelectActivity>(
                REQUEST_CLIENT_TAG,
                "Client_TAG_IDS" to client.tagIds
            )
        }


        // The save permission is checked first. `validateAndFillClient` then writes the form into
        // `client` as a side effect, so its call must come before either save. Update also sends
        // `client.userId`, which comes from the record loaded in `fillClientData`.
        mSubmitClient.setOnClickListener {
            if(hasAuthorization(authorizationElements,AuthorizationPages.AddClientPage.Elements.save) ){
                if (validateAndFillClient()) {
                    if (isAddMode()) {
                        mPresenter.saveClient("web/ucenter-srv/v0/supplier/create", client)
                    } else {
                        mPresenter.saveClient("web/ucenter-srv/v0/supplier/update/{clientId}", client, client.userId)
                    }
                }
            }else{
                showFragmentToast("您没有“供应商管理”权限\n无法进行相关操作")
            }

        }

        // Clearing the flag makes `onStaffListLoaded` open the salesperson picker instead of only
        // filling in the default.
        staffName.setOnClickListener {
            pendingDefaultStaff = false
            mPresenter.loadStaffUsers("web/ucenter-srv/v0/staff/names")
        }
        // District data is fetched only while no picker is cached. `onDistrictLoaded` caches a
        // picker only when all three levels are present, so an incomplete response leads to
        // another fetch on the next tap.
        itemDetailArea.setOnClickListener {
            if(districtPicker == null){
                mPresenter.loadDistricts("web/config-srv/v0/district/list")
            }else{
                showDistrictPicker()
            }
        }
        // The more-icon opens the map location screen; the chosen Poi comes back under
        // REQUEST_ADDRESS.
        itemDetailArea.getImageMore()?.setOnClickListener {
            ARouter.getInstance().build("/main/home/localtion").navigation(getActivity(), REQUEST_ADDRESS)
        }
        // Sends the current remark for editing; the edited text comes back under
        // REQUEST_CLIENT_REMARK_RESULT.
        remark.setOnClickListener {
            startActivityForResult<ClientRemarkActivity>(
                REQUEST_CLIENT_REMARK_RESULT, "Content" to (memo ?: "")
            )
        }
    }

    /**
     * Runs after the permission request finishes, whether it succeeded or failed; the set flag
     * means the staff result only fills in the default salesperson.
     */
    private fun loadStaffNames(){
        pendingDefaultStaff = true
        mPresenter.loadStaffUsers("web/ucenter-srv/v0/staff/names")
    }

    /**
     * Builds the picker model from the district response. The second and third levels are maps
     * keyed by the parent key. An entry whose value or list is null is skipped by
     * `return@forEach`, which skips only that entry. The third-level map stays null when
     * `result.three` is null.
     */
    private fun buildDistrictPicker(result: DistrictBeanInfo): OptionsPickerViewModel<DistrictBean>?{
        val mOption1Items = result.first
        val mOption2Items = HashMap<String,List<DistrictBean>>()
        // `onDistrictLoaded` checks that `second` is not null before this runs, so `!!` holds on
        // that path.
        result.second!!.forEach {
            mOption2Items[it.key] = it.value?.list ?: return@forEach
        }
        var mOption3Items:HashMap<String,List<DistrictBean>>? = null
        result.three?.let { item3 ->
            mOption3Items = HashMap()
            item3.forEach {
                mOption3Items?.set(it.key,
                    it.value?.list ?: return@forEach
                )
            }
        }
        return OptionsPickerViewModel(
            mOption1Items,
            mOption2Items,
            mOption3Items,
            "所属地区",
            3
        )

    }

    /**
     * Shows the cached picker. On selection, the area code comes from the deepest level that has a
     * value: with level 3 null and level 2 set, level 2's code is stored.
     */
    private fun showDistrictPicker(){
        CustomPickerDialogFragment.create<DistrictBean>().withListener(object : OnOptionsSelectListener<DistrictBean> {
            /**
             * 区域选择
             */
            override fun onOptionsSelect(
                opt1Pos: Int,
                opt1Data: DistrictBean?,
                opt2Pos: Int,
                opt2Data: DistrictBean?,
                opt3Pos: Int,
                opt3Data: DistrictBean?
            ) {
                client.areaCode = (opt3Data ?: opt2Data ?: opt1Data)?.areaCode
                // The label joins the three wheel texts with single spaces; a missing level leaves
                // an empty slot between the spaces.
                itemDetailArea.setRightText("${opt1Data?.wheelText ?: ""} ${opt2Data?.wheelText ?: ""} ${opt3Data?.wheelText ?: ""}")
            }
        }).withOptionsBean(districtPicker).show(childFragmentManager, "CityPickerDialogFragment")
    }

    /**
     * Removing the key listener makes the tag field display-only, so tags change only through the
     * tag screen. The phone field accepts digits only, up to 11, which matches the 11-digit rule
     * in `validateAndFillClient`. A security keyboard that opens in number mode is attached to the
     * parent layout.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        title?.let { mTabLayoutMarketHeaderBar.setTitle(it) }
        itemClientTag.getRightEditView()?.keyListener = null
        itemClientTag.getRightEditView()?.ellipsize = TextUtils.TruncateAt.END

        itemClientTag.getRightEditView()?.setText(clientTag?:"")

        phone.getRightEditView()?.inputType = InputType.TYPE_CLASS_NUMBER
        phone.getRightEditView()?.filters = arrayOf(InputFilter.LengthFilter(11))
        //数字
        balance.getRightEditView()?.setEditDigitsFilter()
        initialDebt.getRightEditView()?.setEditDigitsFilter(integerDigits = 0)
        val keyboardConfig = KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
        SecurityKeyboard(mParentLayout, keyboardConfig)
    }

    /**
     * Builds the list items in every case. In create mode with the flag set, each staff member
     * marked as default is copied into `client`, so if several are marked, the last one wins. With
     * the flag cleared, the list opens in the picker only when the staff permission allows it.
     */
    override fun onStaffListLoaded(path: String, result: List<StaffUserBean>) {
        val items = ArrayList<SimpleListItem>()
        result.forEach {
            if(isAddMode() && it.isDefault && pendingDefaultStaff){
                client.staffId = it.staffId?.toLong()
                client.staffName = it.staffName
                staffName.setRightText(client.staffName.toString())
            }
            items.add(
                SimpleListItem(it.staffId, 100, it.staffName)
            )

        }
        // With the flag set, the list is built but not shown, and the flag stays set until the
        // staff row is tapped.
        if(!pendingDefaultStaff){
            if(hasAuthorization(authorizationElements,AuthorizationPages.AddClientPage.Elements.staff)) {
                //选择所属业务员
                startActivityForResult<CommonSelectTypeActivity>(
                    REQUEST_STAFF, "listItems" to items,
                    "title" to "选择所属业务员",
                    "selectId" to client.staffId

                )
            }else{
                showFragmentToast("您没有“查看所有供应商”权限\n无法进行相关操作")
            }
        }



    }


    /**
     * Copies the form into `client` and checks it in order: name, then company, then mobile. The
     * first field that fails shows its error tip and returns false, so the fields after it are not
     * copied this time. The mobile number is optional; when given it must be "1" followed by 10
     * digits, so "13800000000" passes and "2380000000" fails.
     */
    fun validateAndFillClient(): Boolean {
        client.mobile = phone.getRightValueText()
        client.telephone = phone2.getRightValueText()
        client.companyName = companyName.getRightValueText()
        // The company error tip is cleared before the name check, so an earlier company error is
        // not left showing while only the name is invalid.
        companyName.showErrorTip = false
        companyName.updateView()
        client.name = userName.getRightValueText()
        if (client.name.isNullOrEmpty()) {
            userName.showErrorTip = true
            userName.updateView()
            return false
        }
        userName.showErrorTip = false
        userName.updateView()
        if (client.companyName.isNullOrEmpty()) {
            companyName.showErrorTip = true
            companyName.updateView()
            return false
        }
        companyName.showErrorTip = false
        companyName.updateView()
        if (!client.mobile.isNullOrEmpty() && !Pattern.matches("^1[0-9]{10}\$", client.mobile)) {
            phone.showErrorTip = true
            phone.updateView()
            return false
        }
        phone.showErrorTip = false
        phone.updateView()
        // Balance and debt are overwritten only when their text is not null; otherwise the value
        // already held, for example from the loaded record, is kept.
        if (balance.getRightValueText() != null) {
            client.balance = balance.getRightValueText()?.let { it.toDoubleOrZeroLegacy() }
        }
        if (initialDebt.getRightValueText() != null) {
            client.debit = initialDebt.getRightValueText()?.let { it.toDoubleOrZeroLegacy() }
        }
        client.staffName = staffName.getRightValueText()
        client.address = addressDetail.text?.toString()
        // The remark comes from `memo`, which the remark screen updated, not from the value held
        // in `client.memo`.
        client.memo = memo ?: ""
        client.status = if (stopUse.isSwitchButtonOpen()) "F" else "T"
        return true
    }


    /**
     * Acts only when all three levels arrived; otherwise nothing is shown and `districtPicker`
     * stays null. The picker is built on the IO dispatcher, and showing it waits on that result,
     * so the dialog never opens with an unbuilt model.
     */
    override fun onDistrictLoaded(path: String, result: DistrictBeanInfo) {
        if(result.first != null && result.second != null && result.three != null){
            //在IO线程构建地区数据后弹出选择框
            var mDeferred = async(Dispatchers.IO) {
                districtPicker = buildDistrictPicker(result)
            }
            launch {
                mDeferred.await()
                showDistrictPicker()
            }
        }
    }

    /**
     * Responses are told apart by request path. A successful create sets RESULT_OK before closing,
     * so the caller can see the save. An update closes only when `client.result` is not null, and
     * sets no result code.
     */
    override fun onClientLoaded(path: String, client: Client) {
        when (path) {
            "web/ucenter-srv/v0/supplier/get/{clientId}" -> {
                fillClientData(client)
            }
            "web/ucenter-srv/v0/supplier/create" -> {
                showFragmentToast("提交成功")
                getActivity()?.setResult(Activity.RESULT_OK)
                getActivity()?.finish()
            }
            "web/ucenter-srv/v0/supplier/update/{clientId}" -> {
                if (null != client.result) {
                    showFragmentToast("更新成功")
                    getActivity()?.finish()
                }
            }

        }
    }

    /**
     * Binds every lateinit view; it must run before the listeners, `restoreState` or any callback
     * touches these fields.
     */
    override fun initViews(view: View) {
        mTabLayoutMarketHeaderBar = view.findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)
        companyName = view.findViewById<CommonTextItemView>(R.id.company_name)
        userName = view.findViewById<CommonTextItemView>(R.id.mUserName)
        phone = view.findViewById<CommonTextItemView>(R.id.mPhone)
        phone2 = view.findViewById<CommonTextItemView>(R.id.mPhone2)
        balance = view.findViewById<CommonTextItemView>(R.id.bance)
        staffName = view.findViewById<CommonTextItemView>(R.id.staffName)
        initialDebt = view.findViewById<CommonTextItemView>(R.id.initialDebt)
        itemClientTag = view.findViewById<CommonTextItemView>(R.id.item_client_tag)
        itemDetailArea = view.findViewById<CommonTextItemView>(R.id.item_detail_eara)//所属地区
        addressDetail = view.findViewById<EditText>(R.id.adress_detail)
        content = view.findViewById<RelativeLayout>(R.id.content)
        mBottomLine = view.findViewById<View>(R.id.mBottomLine)
        remark = view.findViewById<CommonTextItemView>(R.id.remark)
        stopUse = view.findViewById<CommonTextItemView>(R.id.stopUse)
        ll_client = view.findViewById<LinearLayout>(R.id.ll_client)
        mSubmitClient = view.findViewById<Button>(R.id.mSubmitClient)
        mParentLayout = view.findViewById<RelativeLayout>(R.id.mParentLayout)



    }


    override fun injectComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.injectClientBaseModify(this)
    }

    /**
     * Asks for the permission elements of the create page or the edit page, depending on the mode;
     * both the result and the error handler go on to load staff names.
     */
    override fun loadAsyncData() {
        if(isAddMode()){
            mPresenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements",page = AuthorizationPages.AddClientPage.pageName)
        }else{
            mPresenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements",page = AuthorizationPages.EditClientPage.pageName)
        }
    }

    /**
     * Hides the keyboard, then handles the result by request code. `resultCode` is not checked;
     * when a screen returns no Intent, the `data?.let` blocks leave everything unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (getActivity() as BaseActivity).hideKeyboard(staffName.getRightEditView(),getActivity())
        when (requestCode) {
            REQUEST_STAFF ->//所属业务员
                data?.let {
                    it.getStringExtra("selectId")?.let {id->
                        client.staffId = id.toLong()
                        staffName.setRightText(data.getStringExtra("selectname").toString())
                    }
                }
            REQUEST_ADDRESS ->{
                // A missing extra, or one that is not a Poi, gives null through the safe cast, and
                // the block is skipped.
                val poi = data?.getSerializableExtra("ADRESS_SELECT") as? Poi

                poi?.let {bean ->
                    client.address = bean.address
                    client.lat = bean.location?.lat
                    client.lng = bean.location?.lng
                    // `toInt()` throws if adcode is not numeric.
                    client.areaCode = bean.ad_info?.adcode?.toInt()

                    //省市区，用于显示所属地区
                    var address : String?= null
                    //去掉省市区后的详细地址
                    var detailAddress : String?= null
                    // address joins province, city and district with two spaces for the area row.
                    // detailAddress joins them with no separator, to be cut from the full address.
                    if(!bean.ad_info?.province.isNullOrEmpty()){
                        address = bean.ad_info?.province
                        detailAddress = bean.ad_info?.province
                    }
                    if(!bean.ad_info?.city.isNullOrEmpty()){
                        address = "$address  ${bean.ad_info?.city}"
                        detailAddress = detailAddress + bean.ad_info?.city
                    }
                    if(!bean.ad_info?.district.isNullOrEmpty()){
                        address = "$address  ${bean.ad_info?.district}"
                        detailAddress = detailAddress + bean.ad_info?.district
                    }
                    // Example: province "P", city "C", district "D", address "PCD Road 1" gives
                    // the area label "P  C  D" and the detail " Road 1". When the trimmed joined
                    // names equal the full address, detailAddress keeps "PCD".
                    if (!detailAddress.isNullOrEmpty()) {
                        if (detailAddress.trim() != bean.address?.trim()) {
                            detailAddress = bean.address?.replace(detailAddress, "")
                        }
                    }

                    // The map result replaces both the area label and the detail text, and its
                    // area code overrides any earlier picker choice.
                    itemDetailArea.setRightText(address)
                    addressDetail.setText(detailAddress)


                }
            }
            // Stores the returned tag ids for submit and shows the display text the tag screen
            // returned.
            REQUEST_CLIENT_TAG -> {
                data?.let {
                    client.tagIds = it.getIntegerArrayListExtra("Client_TAG_IDS")
                    itemClientTag.setRightText(it.getStringExtra("Client_TAG_Datas"))
                }
            }
            // The trimmed remark is stored only in `memo`; it reaches `client` on the next submit.
            REQUEST_CLIENT_REMARK_RESULT -> {
                data?.let {
                    memo = (it.getStringExtra("Content"))?.trim()
                    remark.setRightText(memo ?: "")
                }
            }
        }
    }

    /**
     * Stores the permissions used by the save, staff and picker checks, then loads staff names for
     * the default salesperson.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if(path == "web/ucenter-srv/v0/auth/elements"){
            authorizationElements = result
            loadStaffNames()
        }

    }

    /**
     * When the permission request fails, permissions are cleared and staff names still load.
     * Returning true marks the error as handled; errors from other paths go to the base handler.
     */
    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?)
    : Boolean {
        if(path == "web/ucenter-srv/v0/auth/elements"){
            authorizationElements = null
            loadStaffNames()
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Null and empty `clientId` both count as create mode.
     */
    private fun isAddMode(): Boolean {
        return clientId.isNullOrEmpty()
    }

    override fun getLayoutId(): Int = R.layout.s_activity_manual_base_modify_client

    override fun isOpenAsyncLoadLayout(): Boolean = true

    private lateinit var mTabLayoutMarketHeaderBar: TextMarketHeaderBar
    private lateinit var companyName: CommonTextItemView
    private lateinit var userName: CommonTextItemView
    private lateinit var phone: CommonTextItemView
    private lateinit var phone2: CommonTextItemView
    private lateinit var balance: CommonTextItemView
    private lateinit var staffName: CommonTextItemView
    private lateinit var initialDebt: CommonTextItemView
    private lateinit var itemClientTag: CommonTextItemView
    private lateinit var itemDetailArea: CommonTextItemView//所属地区
    private lateinit var addressDetail: EditText
    private lateinit var content: RelativeLayout
    private lateinit var mBottomLine: View
    private lateinit var remark: CommonTextItemView
    private lateinit var stopUse: CommonTextItemView
    private lateinit var ll_client: LinearLayout
    private lateinit var mSubmitClient: Button
    private lateinit var mParentLayout: RelativeLayout

}
