/*
 * Form for creating or editing a consignee address, fed by the intent extras "address" (an Address
 * as JSON), "hasDefaultAddress" and "userId". initPreData fills the fields and the default switch,
 * and initPreViews wires the back button, the district picker, the save button and the text
 * watchers. A tap on the area field loads districts, builds a picker model and shows the picker,
 * whose selection sets areaCode and areaNames. saveAddress either sends the Address to the
 * repository when a user id was given, or returns it as JSON to the caller through setResult.
 */
package com.kotlin.clientcenter.ui.client.detail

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
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.respository.ElriTorRepository
import com.kotlin.usercenter.ui.logininfo.regsister.CustomPickerDialogFragment
import com.suke.widget.SwitchButton
import app.config.SupportConfig
import picker.OnOptionsSelectListener

/**
 * 编辑收货地址
 */
class EditConsigneeAddressActivity : BaseActivity() , TextWatcher{

    /**
     * -1 means no user id was passed; isEditMode compares against this value, so it must be
     * assigned before the listeners and layout in initPreViews depend on it.
     */
    var userId:Long = -1
    var pickerViewModel: OptionsPickerViewModel<DistrictBean>? = null
    var areaNames:MutableList<String> = ArrayList()
    /**
     * Null until an address is loaded or a district is picked; both paths turn a missing code into
     * -1.
     */
    var areaCode:Int? = null
    /**
     * Stays null for a new address and is copied as is into the Address built by saveAddress.
     */
    var addressId:Long? = null

    private val btnSave: Button by lazy { findViewById<Button>(R.id.btnSave) }
    private val layoutDefaultAddress: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutDefaultAddress) }
    private val switchDefaultAddress: SwitchButton by lazy { findViewById<SwitchButton>(R.id.switchDefaultAddress) }
    private val etDetailedAddress: EditText by lazy { findViewById<EditText>(R.id.etDetailedAddress) }
    private val tvArea: TextView by lazy { findViewById<TextView>(R.id.tvArea) }
    private val etPhone: EditText by lazy { findViewById<EditText>(R.id.etPhone) }
    private val etConsignee: EditText by lazy { findViewById<EditText>(R.id.etConsignee) }
    private val tvTitle: TextView by lazy { findViewById<TextView>(R.id.tvTitle) }
    private val imgViewBack: ImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        val address = intent.getStringExtra("address")
        // An absent extra counts as true, meaning a default address already exists.
        val hasDefaultAddress = intent.getBooleanExtra("hasDefaultAddress",true)
        // A missing or empty JSON string means a new address. Example: hasDefaultAddress=false
        // gives a checked, disabled switch, since the first address must be the default.
        if(address == null || address.isEmpty() ){
            switchDefaultAddress.isChecked = !hasDefaultAddress
            switchDefaultAddress.isEnabled = hasDefaultAddress
            tvTitle.text = "新增收货地址"
        }else {
            tvTitle.text = "编辑收货地址"
            val mAddress: Address = JsonUtils.fromJson(address, Address::class.java)
            addressId = mAddress.addressId
            // Takes a mutable copy so the list can later be replaced by the picker without
            // touching the parsed object.
            areaNames = mAddress.areaName?.toMutableList() ?: ArrayList()
            etConsignee.setText(mAddress.name ?: "")
            etPhone.setText(mAddress.mobile)
            areaCode = mAddress.areaCode ?: -1
            // Joined with no separator, while a picker selection writes the names separated by
            // spaces.
            tvArea.text = mAddress.areaName?.joinToString("")
            etDetailedAddress.setText(mAddress.address)

            // Example: isDefault=false with hasDefaultAddress=true gives an unchecked, enabled
            // switch; an address that is already the default stays checked and locked.
            val isDefaultAddress =  mAddress.isDefault == true || !hasDefaultAddress
            switchDefaultAddress.isChecked = isDefaultAddress
            switchDefaultAddress.isEnabled = !isDefaultAddress
        }

        // Sets the button from the prefilled fields rather than waiting for the first text change.
        updateSaveButtonState()
        //用户id
        userId = intent.getLongExtra("userId", -1)
    }

    override fun isNavigationBarDark(): Boolean? {
        return SupportConfig.IS_ENABLED
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener { finish() }
        tvArea.setOnClickListener {
            // Districts are fetched on each tap and the picker model is rebuilt from the result,
            // so nothing is cached between taps.
            ElriTorRepository.getDistricts().subscribeWithLifecycleBinding(
                object : SimpleObserver<DistrictBeanInfo>() {
                    override fun onNext(result: DistrictBeanInfo) {
                        pickerViewModel = buildPickerModel(result)
                        showCityPicker()
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                }
            )
        }

        btnSave.setOnClickListener { saveAddress() }

        // The default switch is hidden when no user id was given, matching saveAddress, which
        // sends isDefault only on the server path.
        if(!isEditMode()){
            layoutDefaultAddress.visibility = View.GONE
        }

        // All three fields share this activity as their watcher, which in turn calls
        // updateSaveButtonState.
        etConsignee.addTextChangedListener(this)
        etDetailedAddress.addTextChangedListener(this)
        etPhone.addTextChangedListener(this)
    }

    /**
     * 保存收货地址
     */
    fun saveAddress() {
        val address = Address()
        address.addressId = this.addressId
        address.address = etDetailedAddress.text.toString()
        address.name = etConsignee.text.toString()
        address.mobile = etPhone.text.toString()
        address.areaCode = areaCode

        // The server path sends userId and isDefault but no areaName; the result path sends
        // areaName instead.
        if(isEditMode()){
            address.userId = this.userId
            address.isDefault = switchDefaultAddress.isChecked
            showLoadingSimple()
            ElriTorRepository.saveAddress(address).subscribeWithLifecycleBinding(
                object : SimpleObserver<Any>(){
                    override fun onError(e: Throwable) {
                        hideLoading()
                        ErrorUtils.showError(e)
                    }

                    override fun onNext(result: Any) {
                        hideLoading()
                        ToastUtils.showMessage("保存成功")
                        finish()
                    }
                },
                this
            )
        }else{
            address.areaName = areaNames
            val intent = Intent()
            // Returned under the same "address" key the activity reads its input from.
            intent.putExtra("address",JsonUtils.toJson(address))
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }


    /**
     * 是否传入了用户id（直接提交到服务端保存）
     */
    fun isEditMode() = userId != -1L

    /**
     * Level one is used as given, and levels two and three are maps from a string key to their
     * child lists, with null lists skipped. A null level two throws, while a null level three
     * leaves data3 null.
     */
    private fun buildPickerModel(data: DistrictBeanInfo): OptionsPickerViewModel<DistrictBean> {

        val data1 = data.first

        val data2: HashMap<String, List<DistrictBean>> = hashMapOf()
        for(k in data.second!!.keys){
            if(data.second!![k]?.list == null) continue
            data2[k] = data.second!![k]!!.list!!
        }

        var data3: HashMap<String, List<DistrictBean>>? = null
        if(data.three != null){
            data3 = hashMapOf()
            for(k in data.three!!.keys){
                if(data.three!![k]?.list == null) continue
                data3[k] = data.three!![k]!!.list!!
            }
        }

        return OptionsPickerViewModel(data1, data2, data3, "地区", 3)
    }

    /**
     * 显示城市选择器
     */
    private fun showCityPicker(){
        val picker = CustomPickerDialogFragment.create<DistrictBean>().withListener(object:OnOptionsSelectListener<DistrictBean>{
            override fun onOptionsSelect(opt1Pos: Int, opt1Data: DistrictBean?, opt2Pos: Int, opt2Data: DistrictBean?, opt3Pos: Int, opt3Data: DistrictBean?) {
                // The deepest chosen level wins. Example: level 3 null and level 2 with code
                // 110100 give areaCode 110100.
                if(opt3Data != null){
                    areaCode = opt3Data.areaCode
                }
                else if(opt2Data != null){
                    areaCode = opt2Data.areaCode
                }
                else if(opt1Data != null){
                    areaCode = opt1Data.areaCode
                }
                else{
                    areaCode = null
                }

                // Ensures that a selection with no data stores -1 rather than null.
                areaCode = areaCode ?: -1
                // Missing levels leave empty text, so their separating spaces still appear.
                tvArea.text = "${opt1Data?.wheelText ?: ""} ${opt2Data?.wheelText ?: ""} ${opt3Data?.wheelText ?: ""}"

                // Always three entries, with empty strings standing in for missing levels.
                areaNames = arrayListOf(opt1Data?.wheelText ?: "",opt2Data?.wheelText ?: "", opt3Data?.wheelText ?: "")

                // Does not check the area; only the three text fields decide whether the button is
                // enabled.
                updateSaveButtonState()
            }
        }).withOptionsBean(pickerViewModel)
        picker.setTextColor(Color.parseColor("#FFFC770F"))
        picker.show(supportFragmentManager,"CityPickerDialogFragment")
    }

    /**
     * 更新保存按钮状态
     */
    private fun updateSaveButtonState() {
        // `!= false` treats null text as empty; text made only of spaces counts as filled.
        if(etConsignee.text?.isEmpty() != false
            || etDetailedAddress.text?.isEmpty() != false
            || etPhone.text?.isEmpty() != false){
            btnSave.isEnabled = false
        }else{
            btnSave.isEnabled = true
        }
    }

    /**
     * Only the after-change hook is used; the other two TextWatcher callbacks are left empty.
     */
    override fun afterTextChanged(s: Editable?) {
        updateSaveButtonState()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_consignee_address
    }

}
