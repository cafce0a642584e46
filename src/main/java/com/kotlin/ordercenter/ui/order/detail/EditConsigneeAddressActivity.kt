/*
 * Lets the user create or edit the shipping address of one order and sends it to the server. Setup
 * runs in two phases: initPreViews wires the click and text listeners, then initDataAfterViews
 * reads the extras and fills the form. Tapping the area field fetches districts, builds a
 * three-level picker model and shows a picker. The picker's choice sets the shared areaCode and
 * areaNames. Saving copies the form into an Address and an UpdateAddressRequest; on success it
 * returns the Address as JSON under "address" with RESULT_OK and finishes.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.config.SupportConfig
import com.kotlin.base.data.protocol.user.Address
import com.kotlin.base.data.protocol.user.DistrictBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.OptionsPickerViewModel
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.elritor.data.respository.ElriTorRepository
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.order.UpdateAddressRequest
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.kotlin.usercenter.ui.logininfo.regsister.CustomPickerDialogFragment
import com.suke.widget.SwitchButton
import picker.OnOptionsSelectListener

/**
 * Description:编辑收货地址
 */
class EditConsigneeAddressActivity : BaseActivity(), TextWatcher {

    /**
     * Area code sent with the request. It comes from the deepest level chosen in the picker, or
     * from the address passed in when editing, and stays null if neither happened.
     */
    var areaCode: Int? = null
    /**
     * Set only when an existing address is edited; for a new address it stays null in the returned
     * Address.
     */
    var addressId: Long? = null
    /**
     * Rebuilt from a fresh district fetch on every tap of the area field.
     */
    var pickerModel: OptionsPickerViewModel<DistrictBean>? = null  // 地址选择器数据
    /**
     * Holds one wheel text per picker level, with "" for a missing level. It is attached to the
     * returned Address only after the update succeeds.
     */
    var areaNames: List<String> = arrayListOf()
    /**
     * -1 means no user id was passed; hasDefaultAddress tests for exactly this value.
     */
    var userId: Long = -1 //用户ID
    var orderId: Long = -1 //订单ID

    private val btnSave: Button by lazy { findViewById<Button>(R.id.btnSave) } //保存按钮
    private val layoutDefaultAddress: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutDefaultAddress) } //默认地址选择
    private val switchDefaultAddress: SwitchButton by lazy { findViewById<SwitchButton>(R.id.switchDefaultAddress) } //设为默认地址按钮
    private val etDetailedAddress: EditText by lazy { findViewById<EditText>(R.id.etDetailedAddress) } //详细地址
    private val tvArea: TextView by lazy { findViewById<TextView>(R.id.tvArea) } //区域
    private val etPhone: EditText by lazy { findViewById<EditText>(R.id.etPhone) } //手机号码
    private val etConsignee: EditText by lazy { findViewById<EditText>(R.id.etConsignee) } //收货人
    private val tvTitle: TextView by lazy { findViewById<TextView>(R.id.tvTitle) }
    private val imgViewBack: ImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) } //返回按钮

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        imgViewBack.setOnClickListener { finish() }

        // Each tap fetches the districts again. The picker opens only from onNext, so a failed
        // fetch shows an error and no picker.
        tvArea.setOnClickListener {
            ElriTorRepository.getDistricts().subscribeWithLifecycleBinding(
                object : SimpleObserver<DistrictBeanInfo>() {
                    override fun onNext(result: DistrictBeanInfo) {
                        pickerModel = buildPickerModel(result)
                        showCityPicker()
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                })
        }

        // 保存地址
        btnSave.setOnClickListener { submitAddressUpdate() }

        // 判断是否有Default地址
        userId = intent.getLongExtra("userId", -1)
        // userId must be read just before this check. With no "userId" extra the value stays -1
        // and the default-address row is hidden.
        if (!hasDefaultAddress()) {
            layoutDefaultAddress.visibility = View.GONE
        }

        // The activity itself is the watcher for all three text fields, so editing any of them
        // re-checks whether saving is allowed.
        with(etConsignee) {
            addTextChangedListener(this@EditConsigneeAddressActivity)
        }

        with(etDetailedAddress) {
            addTextChangedListener(this@EditConsigneeAddressActivity)
        }

        with(etPhone) {
            addTextChangedListener(this@EditConsigneeAddressActivity)
        }
    }

    /**
     * Level two is required: the !! throws if second is null. Level three is optional and becomes
     * null when three is absent. In both maps, return@forEach skips an entry whose item or list is
     * null. For example, a map of two entries where one list is null yields one key.
     */
    private fun buildPickerModel(node1: DistrictBeanInfo): OptionsPickerViewModel<DistrictBean> {
        val node1Data = node1.first
        val node2Data = HashMap<String, List<DistrictBean>>().apply {
            node1.second!!.forEach { (key, item) ->
                put(key, item?.list ?: return@forEach)
            }
        }

        val node3Data = if (node1.three != null) HashMap<String, List<DistrictBean>>().apply {
            node1.three!!.forEach { (key, item) ->
                put(key, item?.list ?: return@forEach)
            }
        } else null

        return OptionsPickerViewModel(
            node1Data, node2Data, node3Data, "地区", 3
        )
    }

    private fun showCityPicker() {
        val dialog = CustomPickerDialogFragment
            .create<DistrictBean>()
            .withListener(object : OnOptionsSelectListener<DistrictBean> {
                override fun onOptionsSelect(
                    opt1Pos: Int,
                    opt1Data: DistrictBean?,
                    opt2Pos: Int,
                    opt2Data: DistrictBean?,
                    opt3Pos: Int,
                    opt3Data: DistrictBean?
                ) {
                    // The most specific level wins. If opt3Data is null but opt2Data is present,
                    // the level-two code is used; the level-one code is used only when both deeper
                    // levels are null.
                    areaCode = when {
                        opt3Data != null -> opt3Data.areaCode
                        opt2Data != null -> opt2Data.areaCode
                        else -> opt1Data?.areaCode
                    }

                    // Missing levels become empty text, so a two-level choice leaves a trailing
                    // space in the label.
                    tvArea.text = "${opt1Data?.wheelText ?: ""} ${opt2Data?.wheelText ?: ""} ${opt3Data?.wheelText ?: ""}"
                    areaNames = arrayListOf(
                        opt1Data?.wheelText ?: "",
                        opt2Data?.wheelText ?: "",
                        opt3Data?.wheelText ?: ""
                    )

                    // The button check reads only the three text fields, so picking an area alone
                    // can't enable saving.
                    refreshSaveButton()
                }
            })
            .withOptionsBean(pickerModel)
        dialog.setTextColor(Color.parseColor("#FFFC770F"))

        dialog.show(supportFragmentManager, "CityPickerDialogFragment")
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        orderId = intent.getLongExtra("orderId", -1)

        val addressString = intent.getStringExtra("address")
        val hasDefaultAddress = intent.getBooleanExtra("hasDefaultAddress",true)

        // New address: if the extra says no default exists, the switch is forced on and locked.
        // Otherwise it starts off and stays editable. The extra defaults to true when absent.
        if (addressString.isNullOrEmpty()){
            // 收货地址为空,则新增地址 不隐藏SwitchButton
            val isChecked = !hasDefaultAddress
            switchDefaultAddress.isChecked = isChecked
            switchDefaultAddress.isEnabled = !isChecked
            tvTitle.text ="新增收货地址"
        }else{
            // 编辑收货地址
            tvTitle.text ="编辑收货地址"
            // Editing: the form is filled from the JSON extra. The area label here joins names
            // with no separator, while the picker joins them with spaces.
            val address = JsonUtils.fromJson(addressString, Address::class.java)
            addressId = address.addressId
            areaNames = address.areaName?:ArrayList()
            etConsignee.setText(address.name ?: "")
            etPhone.setText(address.mobile)
            areaCode = address.areaCode
            tvArea.text = address.areaName?.joinToString("")
            etDetailedAddress.setText(address.address)
            // The switch is locked on when this address is already the default or when no default
            // exists yet. This keeps the user from turning off the only possible default.
            val isChecked = address.isDefault == true || !hasDefaultAddress
            switchDefaultAddress.isChecked = isChecked
            switchDefaultAddress.isEnabled = !isChecked
        }

        refreshSaveButton()
        // userId is read again here with the same key and fallback, so it matches the value read
        // in initPreViews.
        userId = intent.getLongExtra("userId", -1)
    }

    fun hasDefaultAddress(): Boolean = userId != -1L

    /**
     * Copies the current form into a local Address, then sends an UpdateAddressRequest for
     * orderId. The request carries null in its third position, and areaNames is not part of it.
     */
    fun submitAddressUpdate() {
        val address = Address()
        address.addressId = addressId
        address.address = etDetailedAddress.text.toString()
        address.name = etConsignee.text.toString()
        address.mobile = etPhone.text.toString()
        address.areaCode = areaCode

        // 创建请求对象
        val request = UpdateAddressRequest(
            orderId,
            address.address,
            null,
            address.areaCode,
            mobile = address.mobile  ,
            name = address.name
        )

        // The loading state is cleared in both onNext and onError, so it never stays up after the
        // call ends.
        showLoading(false, false, null)

        // 发起网络请求
        OrderCenterRepository.updateAddress(request).subscribeWithLifecycleBinding(
            object : SimpleObserver<Any>() {
                override fun onNext(result: Any) {
                    hideLoading()
                    ToastUtils.showMessage("收货地址更新成功")
                    // Area names are attached only after the server accepts the update. The caller
                    // then receives the full Address, names included, as JSON under "address".
                    address.areaName = areaNames
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("address", JsonUtils.toJson(address))
                    })
                    finish()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    ErrorUtils.showError(e)
                }
            }
        )
    }

    private fun refreshSaveButton() {
            // Enabled only when consignee, detailed address and phone are all non-empty. Text made
            // only of spaces counts as filled, and the area is not checked.
            btnSave.isEnabled = (etConsignee.text.isNullOrEmpty()
                ||etDetailedAddress.text.isNullOrEmpty()
                ||etPhone.text.isNullOrEmpty()).not()
    }

    override fun isNavigationBarDark(): Boolean? = SupportConfig.IS_ENABLED

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Called for each of the three watched fields, after every change.
     */
    override fun afterTextChanged(s: Editable?) {
        refreshSaveButton()
    }

    override fun getLayoutResId(): Int = R.layout.activity_edit_consignee_address1
}
