/*
 * Create-or-edit screen for a staff account. A "StaffUserBean" intent extra switches it into edit
 * mode, where the staff's fields are copied into staffUserReq and the role, and staff detail and
 * sale settings are loaded. Role and warehouse picks come back through onActivityResult and are
 * written into the same staffUserReq, which accumulates the request until save. Saving calls the
 * presenter's create or update. The matching callback then stores the negative-stock sale setting,
 * and only that call's success finishes the screen with RESULT_OK.
 */
package com.kotlin.usercenter.ui.staff.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.staff.CommonStaffResp
import com.kotlin.usercenter.data.protocol.staff.CreateStaffResp
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.SaleSettingBean
import com.kotlin.usercenter.data.protocol.staff.SaveStaffSettingRequest
import com.kotlin.usercenter.data.protocol.staff.StaffSettingBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserBeanReq
import com.kotlin.usercenter.data.respository.StaffManager
import com.kotlin.usercenter.injection.component.staff.StaffComponent
import com.kotlin.usercenter.ui.staff.base.BaseStaffActivity

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivityForResult

@Route(path = "/userCenter/account/edit")
class StaffUserInfoEditActivity : BaseStaffActivity() {

    /**
     * Null means create mode; isEditing and the screen title both depend on this.
     */
    var staffUser: StaffUserBean? = null
    /**
     * Request codes that onActivityResult uses to tell the role picker's result from the warehouse
     * picker's.
     */
    val roleRequestCode = 100

    val stockRequestCode = 200

    /**
     * Sent to RoleSelectActivity under "ROLEBEAN" as the current choice, and replaced by the bean
     * it returns.
     */
    var role: RoleBean? = RoleBean()

    /**
     * Currently chosen warehouses, refilled from onStaffUpdated or the chooser result and sent
     * back to the chooser as its preselection.
     */
    var stocks: MutableList<StockBean> = mutableListOf()

    /**
     * Built up in steps: initPreData copies the staff, role results set roleId, getWarehouseNames
     * rebuilds warehouseIds, and fillRequestFromForm writes name, mobile and status just before
     * sending.
     */
    @Volatile
    var staffUserReq: StaffUserBeanReq = StaffUserBeanReq()

    private val saveButton: Button by lazy {
        find<Button>(R.id.mSaveBtn)
    }
    private val stopStatusView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.stop_status)
    }

    private val splitLineView: View by lazy {
        find<View>(R.id.split_line)
    }

    private val stockLayout: LinearLayout by lazy {
        find<LinearLayout>(R.id.ll_stock)
    }
    private val authorityStockView: TextView by lazy {
        find<TextView>(R.id.authority_stock)
    }

    private val authorityView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.authority)
    }

    private val mobileView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.mobile)
    }

    private val staffNameView: CommonTextItemView by lazy {
        find<CommonTextItemView>(R.id.staffName)
    }

    private val headerBarView: HeaderBar by lazy {
        find<HeaderBar>(R.id.mHeaderBar)
    }

    /**
     * Reflects the saleSetting flag negativeStockCanNotBilling; its checked state is what
     * saveSaleSetting stores.
     */
    private val negativeStockSwitch by lazy { find<SwitchCompat>(R.id.switchNegativeStockDisallowBilling) }

    override fun getLayoutResId(): Int = R.layout.activity_edit_user_staff_info

    override fun getTitleBar() = headerBarView

    override fun injectComponent(staffComponent: StaffComponent?) {
        staffComponent?.injectStaffUserInfoEditActivity(this)
    }

    override fun isNavigationBarDark() = true

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            if (getSerializableExtra("StaffUserBean") != null) {
                staffUser = getSerializableExtra("StaffUserBean") as StaffUserBean
                staffUserReq.also {
                    it.roleId = staffUser?.roleId
                    it.mobile = staffUser?.mobile
                    it.staffName = staffUser?.staffName
                    it.status = staffUser?.status
                    it.email = staffUser?.email
                }
                role?.also {
                    it.roleId = staffUser?.roleId
                }
                role?.also {
                    it.title = staffUser?.roleTitle
                }
            }

        }
        // In create mode there is no staffUser, so the id passed here falls back to 0.
        presenter.loadStaffDetail(((staffUser?.staffId?.toLong()) ?: 0))

        /*加载员工设置信息*/
        val staffId = staffUser?.staffId?.toLongOrNull() ?: 0
        // Settings are only fetched for a real id; in create mode the switch keeps its layout
        // default.
        if (staffId != 0L)
            StaffManager.getStaffSetting(staffId).subscribeWithLifecycleBinding(object : SimpleObserver<StaffSettingBean>() {
                override fun onNext(result: StaffSettingBean) {
                    //加载销售设置
                    result.saleSetting?.apply {
                        // saleSetting arrives as a JSON string; the switch is checked only when
                        // negativeStockCanNotBilling equals STATUS_TRUE, and a parse that yields
                        // null leaves it untouched.
                        val saleSettingInfo = JsonUtils.fromJson(this, SaleSettingBean::class.java)
                        saleSettingInfo?.let {
                            negativeStockSwitch.isChecked = HttpBusinessConstant.STATUS_TRUE == saleSettingInfo.negativeStockCanNotBilling
                        }
                    }

                }

                override fun onError(e: Throwable) = ErrorUtils.showError(e)
            })

    }

    private fun onRoleClick(view: View) {
        startActivityForResult<RoleSelectActivity>(
            roleRequestCode,
            "ROLEBEAN" to role)
    }

    /**
     * The form is copied into staffUserReq first, so edits made after the last picker result are
     * included; the path string is later echoed back to the callbacks that match it.
     */
    private fun onSaveClick(view: View) {
        fillRequestFromForm()
        //创建

        if (!isEditing()) {
            presenter.createStaff("web/ucenter-srv/v0/staff/create", staffUserReq)
        } else {
            //编辑
            presenter.updateStaff("web/ucenter-srv/v0/staff/staff/{staffId}",
                staffUser?.staffId?.toLong()!!,
                staffUserReq)
        }
    }

    /**
     * Serialises the switch as STATUS_TRUE or STATUS_FALSE inside SaleSettingBean and saves it
     * under the key "saleSetting"; only its success finishes the screen, and an error leaves it
     * open after showing the message.
     */
    private fun saveSaleSetting(staffId: Long) {

        val setting = if (negativeStockSwitch.isChecked) HttpBusinessConstant.STATUS_TRUE else HttpBusinessConstant.STATUS_FALSE
        val saleSetting = SaleSettingBean(setting)
        val saleSettingStr = JsonUtils.toJson(saleSetting)
        StaffManager.saveStaffSetting(SaveStaffSettingRequest(staffId, "saleSetting", saleSettingStr, null)).subscribeWithLifecycleBinding(
            object : SimpleObserver<Any>() {
                override fun onNext(result: Any) = finishWithResult()

                override fun onError(e: Throwable) = ErrorUtils.showError(e)
            })

    }

    /**
     * Replaces the warehouse selection with the server's list; null or empty shows "全部仓库",
     * otherwise getWarehouseNames both builds the label and refills staffUserReq.warehouseIds.
     */
    override fun onStaffUpdated(data: StaffUserBean) {
        stocks.clear()
        if (data.warehouses != null)

            stocks.addAll(data.warehouses!!)

        if (data.warehouses == null || data.warehouses?.isEmpty() ?: true) {
            authorityStockView.text = "全部仓库"
        } else {
            authorityStockView.text = getWarehouseNames(data.warehouses!!)
        }
    }

    override fun initListeners() {
        authorityView.setOnClickListener { onRoleClick(it) }

        saveButton.setOnClickListener { onSaveClick(it) }

        // Passes the current stocks as parcelables so the chooser opens with them preselected.
        stockLayout.setClickAction {
            val intent = Intent(this, StockAuthorChooseActivity::class.java)
            intent.putParcelableArrayListExtra("stockSelectList", ArrayList<Parcelable>(stocks))
            startActivityForResult(intent, stockRequestCode)
        }

    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        if (!isEditing()) {
            headerBarView.titleView.text = "创建用户"
        } else {
            //设置标题
            headerBarView.titleView.text = "编辑用户"

            bindStaffInfo()
        }
        // When BaseConstant.initialized is false, the warehouse row and its divider are hidden.
        if (!BaseConstant.initialized) {
            stockLayout.setVisibleOrGone(false)
            splitLineView.setVisibleOrGone(false)
        }
    }

    //用员工信息刷新UI
    private fun bindStaffInfo() {
        //员工名称
        staffNameView.setRightText(staffUser?.staffName.orEmpty())
        //员工电话
        mobileView.setRightText(staffUser?.mobile.orEmpty())
        //禁止编辑
        if (staffUser?.mobileIsVerified == "T") {
            // A mobile marked verified with "T" cannot be typed into; tapping the row only shows a
            // toast.
            mobileView.rightEditView?.isEnabled = false
            mobileView.setMoreClickListener(true) {
                showContextToast("已验证的手机号不能修改")
            }
        }
        //自定义数字键盘
        mobileView.rightEditView?.inputType = InputType.TYPE_CLASS_NUMBER
        // Numeric keyboard plus an 11-character limit on the mobile field.
        mobileView.rightEditView?.filters = arrayOf(InputFilter.LengthFilter(11))
        //设置角色
        authorityView.setRightText(staffUser?.roleTitle.toString())
        //是否停用
        stopStatusView.setSwitchButtonOpen(!BooleanStringType.getBoleanByKey(staffUser?.status).value)
    }

    //从表单生成请求
    private fun fillRequestFromForm() {
        staffUserReq.staffName = staffNameView.getRightValueText()
        staffUserReq.mobile = mobileView.getRightValueText()
        // The switch means "stopped", so status is its negation: switch on gives
        // getStringByBolean(false).key.
        staffUserReq.status = BooleanStringType.getStringByBolean(!stopStatusView.isSwitchChecked).key
    }

    /**
     * Waits 800 ms before setting RESULT_OK and finishing. If the saved staff is the logged-in
     * user, the cached authorization MD5 is cleared and authorization fetched again so that user's
     * own permissions refresh.
     */
    private fun finishWithResult() {
        postDelayedTask(800) {
            setResult(Activity.RESULT_OK)
            if (staffUser?.staffId == AccountInfoCache.getAccountInfo()?.userId) {
                AuthRepository.clearMd5()
                AuthRepository.prefetchAuthorization()
            }
            finish()
        }
    }

    /**
     * Edit mode is decided only by whether a StaffUserBean extra was received.
     */
    fun isEditing(): Boolean = staffUser != null

    /**
     * Besides returning the label, this clears and refills staffUserReq.warehouseIds. For
     * warehouses A, B, C it returns "A、B、C" with ids [a, b, c]; the separator is skipped only for
     * the last item. An empty list returns "全部仓库" and leaves the ids empty.
     */
    fun getWarehouseNames(stockList: List<StockBean>): String {
        var name: String = ""
        var i = 0

        staffUserReq.warehouseIds.clear()
        if (stockList.isEmpty()) {
            return "全部仓库"
        } else {
            for (stockInfo in stockList) {
                if (i == stockList.size - 1)
                    name += stockInfo.name
                else
                    name = name + stockInfo.name + "、"
                staffUserReq.warehouseIds.add(stockInfo.warehouseId)
                i++
            }


        }

        return name

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The role result is read whatever the resultCode is, but role and roleId change only when
        // a "ROLEBEAN" extra came back.
        if (requestCode == roleRequestCode) {
            data?.apply {
                if (getSerializableExtra("ROLEBEAN") != null) {
                    role = getSerializableExtra("ROLEBEAN") as RoleBean
                    authorityView.setRightText(role?.title.toString())
                    staffUserReq.roleId = role?.roleId

                }
            }

        } else if (requestCode == stockRequestCode && resultCode == Activity.RESULT_OK) {
            // Warehouse results count only on RESULT_OK. A missing list still clears stocks, so
            // the label becomes "全部仓库" and the warehouse ids are emptied.
            var stockList: ArrayList<StockBean?>? = null
            if (data != null && data.extras != null) {
                stockList = data.extras!!["stockSelectList"] as ArrayList<StockBean?>?
            }
            stocks.clear()
            stockList?.apply {
                stocks.addAll(stockList as List<StockBean>)
            }
            authorityStockView.text = getWarehouseNames(stocks)

        }
    }

    override fun onStaffResult(path: String, result: CommonStaffResp) {
        // Reacts only to the update path, then saves the sale setting for the edited staff, using
        // -1 when its id is not numeric.
        if (path == "web/ucenter-srv/v0/staff/staff/{staffId}") {
            saveSaleSetting(staffUser?.staffId?.toLongOrNull() ?: -1)
        }
    }

    override fun onStaffCreated(path: String, result: CreateStaffResp) {
        // Uses the id returned by the server, or 0 if it is not numeric; when the result has no
        // staffId, nothing further happens and the screen stays open.
        if (path == "web/ucenter-srv/v0/staff/create") {
            result.staffId?.apply {
                saveSaleSetting(this.toString().toLongOrNull() ?: 0)
            }
        }
    }
}
