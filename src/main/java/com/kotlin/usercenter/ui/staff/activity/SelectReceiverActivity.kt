package com.kotlin.usercenter.ui.staff.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.state2.FilterState
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.data.protocol.setting.SavePushPeopleRequest
import com.kotlin.base.data.protocol.setting.SystemPushPeopleResult
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.usercenter.R
import com.kotlin.usercenter.adapter.SelectPushReceiverAdapter
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserResult
import com.kotlin.usercenter.data.respository.StaffManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the current push recipients for one pushType, shows role entries and enabled staff as
 * toggles, and saves the toggled selection back through CompanySettingRepository.savePushPeople.
 */
@Route(path = "/userCenter/push/selectReceiver")
class SelectReceiverActivity : BaseActivity() {
    /**
     * Comes from the "pushType" intent extra in initPreData, or "" when absent; it is the key for
     * getPushPeople and is converted with toInt() on save, so it must hold a decimal integer by
     * then.
     */
    var pushType: String = ""
    /**
     * Shows roleItems; staffAdapter below shows staffItems, and both use the same adapter class.
     */
    val roleAdapter: SelectPushReceiverAdapter = SelectPushReceiverAdapter()
    val staffAdapter: SelectPushReceiverAdapter = SelectPushReceiverAdapter()

    // Entry index: 1 creator, 2 role, 3 customer's salesperson, 4 staff account
    val roleItems: ArrayList<FilterState> = arrayListOf()
    /**
     * Holds only index-4 entries, one per staff member whose status maps to true, with label set
     * to the staffId so the entry can be sent back as a sid.
     */
    val staffItems: ArrayList<FilterState> = arrayListOf()
    /**
     * Each view below is looked up on first access, so it must not be touched before the layout
     * from getLayoutResId is in place.
     */
    private val saveButton: Button by lazy {
        findViewById(R.id.btnSave)
    }

    private val staffRecyclerView: RecyclerView by lazy {
        findViewById(R.id.rvStaff)
    }

    private val specifiedAccountSwitchView: SwitchCompat by lazy {
        findViewById(R.id.switchViewSpecifiedAccount)
    }

    private val roleRecyclerView: RecyclerView by lazy {
        findViewById(R.id.rvRole)
    }

    private val backImageView: ImageView by lazy {
        findViewById(R.id.imgViewBack)
    }
    override fun isNavigationBarDark(): Boolean? {
        return true
    }
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // Read here so it is set before initDataAfterViews starts the loads that pass it on.
        pushType = intent.getStringExtra("pushType") ?: ""
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_select_receiver
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        staffRecyclerView.layoutManager =
            LinearLayoutManager(this@SelectReceiverActivity)
        roleRecyclerView.layoutManager =
            LinearLayoutManager(this@SelectReceiverActivity)
        staffRecyclerView.adapter = staffAdapter
        roleRecyclerView.adapter = roleAdapter
        saveButton.setOnClickListener {
            onSaveClick(it)
        }
        // Both lists share the same toggle behaviour: a child click flips the tapped entry's
        // enable flag.
        staffAdapter.setOnItemChildClickListener { adapter, view, position ->
            onStaffItemClick(adapter, view, position)
        }
        roleAdapter.setOnItemChildClickListener { adapter, view, position ->
            onRoleItemClick(adapter, view, position)
        }
        // CompoundButton calls this only when the checked state changes, so setting isChecked
        // after loading also shows or hides the staff list.
        specifiedAccountSwitchView.setOnCheckedChangeListener { buttonView, isChecked ->
            onSpecifiedAccountCheckedChanged(buttonView, isChecked)
        }
        backImageView.setOnClickListener {
            onBackClick(it)
        }
    }
    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // The three loads start together through async and each moves to the IO dispatcher;
        // results are awaited in turn, and an exception from any load or from building the entries
        // reaches the catch, which hides the loading view and reports the error.
        launch(Dispatchers.Main) {
            try {
                showLoading(false, false, null)
                val pushPeopleResultDeferred = async {
                    loadPushPeople()
                }
                val roleListDeferred = async {
                    loadRoleList()
                }
                val staffListDeferred = async {
                    loadStaffList()
                }
                val pushPeopleResult = pushPeopleResultDeferred.await()
                val roleListResult = roleListDeferred.await()
                val staffListResult = staffListDeferred.await()
                hideLoading()
                // Role entries are built in a fixed order: the creator entry, default roles, the
                // salesperson entry, then non-default roles. For roles A (default) and B
                // (non-default) the list becomes [creator, A, salesperson, B].
                val item1 = FilterState()
                item1.enable = pushPeopleResult.admin == 1
                item1.index = 1
                item1.keyword = "创建者"
                roleItems.add(item1)
                roleListResult.forEach {
                    if (it.isDefault == BooleanStringType.TRUE.key) {
                        val item = FilterState()
                        // A role starts enabled only if the saved rids contain its roleId as text;
                        // null rids gives false.
                        item.enable =
                            pushPeopleResult.rids?.contains(it.roleId?.toString()) ?: false
                        item.index = 2
                        item.keyword = it.title ?: ""
                        // The label keeps the roleId as text, which submitPushPeople adds to rids
                        // when the entry is enabled.
                        item.label = it.roleId.toString()
                        roleItems.add(item)
                    }
                }
                val customerAndBusinessItem = FilterState()
                customerAndBusinessItem.enable = pushPeopleResult.beStaff == 1
                customerAndBusinessItem.index = 3
                customerAndBusinessItem.keyword = "客户所属业务员"
                roleItems.add(customerAndBusinessItem)

                roleListResult.forEach {
                    if (it.isDefault == BooleanStringType.FALSE.key) {
                        val item = FilterState()
                        item.enable =
                            pushPeopleResult.rids?.contains(it.roleId?.toString()) ?: false
                        item.index = 2
                        item.keyword = it.title ?: ""
                        item.label = it.roleId?.toString()
                        roleItems.add(item)
                    }
                }

                staffListResult.staffs?.forEach {
                    // Staff are filtered by mapping their status key through BooleanStringType and
                    // casting the mapped value to Boolean; only staff that map to true are listed.
                    val staffEnable = BooleanStringType.getBoleanByKey(it.status)?.value as Boolean
                    if (staffEnable) {
                        val item = FilterState()
                        // Enabled when the saved sids contain this staffId; null sids gives false.
                        item.enable =
                            pushPeopleResult.sids?.contains(it.staffId) ?: false
                        item.index = 4
                        item.keyword = it.staffName ?: ""
                        item.label = it.staffId
                        staffItems.add(item)

                    }
                }
                // submitPushPeople reads roleItems and staffItems, so the toggles made through the
                // adapters must land on these same FilterState objects.
                roleAdapter.setNewData(roleItems)
                staffAdapter.setNewData(staffItems)
                // The switch starts on only when at least one staff account was saved; null or
                // empty sids leaves it off.
                specifiedAccountSwitchView.isChecked =
                    ((pushPeopleResult.sids?.isNotEmpty()) ?: false)
            } catch (e: Exception) {
                hideLoading()
                ErrorUtils.showError(e)
            }

        }

    }

    /**
     * blockingFirst waits on the IO thread for the first emission and throws if the stream errors
     * or ends without one, which makes the awaiting code fail.
     */
    suspend fun loadPushPeople(): SystemPushPeopleResult = withContext(SupervisorJob() + Dispatchers.IO) {
        CompanySettingRepository.getPushPeople(pushType).blockingFirst()
    }

    suspend fun loadRoleList(): List<RoleBean> = withContext(SupervisorJob() + Dispatchers.IO) {
        StaffManager.getRoles().blockingFirst()
    }

    suspend fun loadStaffList(): StaffUserResult = withContext(SupervisorJob() + Dispatchers.IO) {
        StaffManager.fetchStaffOverview().blockingFirst()

    }

    /**
     * Rebuilds the recipient set from the toggles: index 1 sets admin, index 3 sets beStaff,
     * enabled index-2 entries with a label fill rids, and enabled staff entries fill sids. For
     * creator on, role "7" on, salesperson off, role "9" off and staff "s1" on, it sends admin=1,
     * beStaff=0, rids=["7"], sids=["s1"].
     */
    private fun submitPushPeople() {
        val systemPushPeopleResult = SystemPushPeopleResult()
        val rids = arrayListOf<String>()
        val sids = arrayListOf<String>()

        roleItems.forEach { roleItem ->
            if (roleItem.index == 1) {
                systemPushPeopleResult.admin = if (roleItem.enable) 1 else 0
            } else if (roleItem.index == 2 && roleItem.label != null && roleItem.enable) {
                rids.add(roleItem.label!!)
            } else if (roleItem.index == 3) {
                systemPushPeopleResult.beStaff = if (roleItem.enable) 1 else 0
            }
        }
        // Only enabled staff with a label are sent; after the switch is turned off none are
        // enabled, so sids is sent empty.
        staffItems.forEach { staffItem ->
            if (staffItem.label != null && staffItem.enable) {
                sids.add(staffItem.label!!)
            }
        }
        systemPushPeopleResult.rids = rids
        systemPushPeopleResult.sids = sids
        val pushPeopleRequest = SavePushPeopleRequest()
        pushPeopleRequest.pushType = pushType.toInt()
        pushPeopleRequest.pushPeople = systemPushPeopleResult
        // On success a toast is shown and the screen closes; on error it stays open with the
        // toggles kept, so the user can save again.
        CompanySettingRepository.savePushPeople(pushPeopleRequest).subscribeWithLifecycleBinding(
            object : SimpleObserver<Any>() {
                override fun onNext(t: Any) {
                    ToastUtils.showMessage("保存成功")
                    finish()
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)

                }

            })
    }

    private fun onSaveClick(itemView: View) {
        submitPushPeople()

    }

    private fun onRoleItemClick(
        adapter: BaseQuickAdapter<*, *>,
        itemView: View,
        itemPosition: Int
    ) {
        // The tapped entry flips in place, and the whole list is redrawn to show the new state.
        val item = roleAdapter.data[itemPosition] as FilterState
        item.enable = !item.enable
        roleAdapter.notifyDataSetChanged()
    }

    private fun onStaffItemClick(
        adapter: BaseQuickAdapter<*, *>,
        itemView: View,
        itemPosition: Int
    ) {
        val item = staffAdapter.data[itemPosition] as FilterState

        item.enable = !item.enable
        staffAdapter.notifyDataSetChanged()
    }

    /**
     * Turning the switch off hides the staff list and clears every staff selection, and turning it
     * back on does not restore them.
     */
    private fun onSpecifiedAccountCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            staffRecyclerView.visibility = View.VISIBLE
        } else {
            staffRecyclerView.visibility = View.GONE
            staffItems.forEach {
                it.enable = false
            }
            staffAdapter.notifyDataSetChanged()

        }

    }
    /**
     * Closes without saving, so any toggles made are discarded.
     */
    private fun onBackClick(itemView: View) {
        finish()
    }
}
