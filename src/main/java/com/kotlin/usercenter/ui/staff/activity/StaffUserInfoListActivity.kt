/*
 * Shows the staff accounts in two non-scrolling lists, active and stopped, with a quota line and
 * an add button in the header bar. Loading runs as a fixed chain: initDataAfterViews asks the
 * presenter for authorization elements, and when that request succeeds or fails, the staff list is
 * requested next. onStaffList then stores the quota and splits the staff by status between the two
 * adapters. The add button and the list rows open the edit screen for a result, and any return
 * with the same request code restarts the whole chain.
 */
package com.kotlin.usercenter.ui.staff.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.CommonLinearLayoutManager
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.usercenter.R
import com.kotlin.usercenter.adapter.StaffUserBeanListAdapter
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserResult
import com.kotlin.usercenter.injection.component.staff.StaffComponent
import com.kotlin.usercenter.ui.staff.base.BaseStaffActivity

import org.jetbrains.anko.startActivityForResult

/**
 * desc   : 员工用户信息列表
 */
@Route(path = "/userCenter/account/authority")
class StaffUserInfoListActivity : BaseStaffActivity() {
    /**
     * Both the add and the edit launches use this code, and onActivityResult reloads whenever it
     * matches, whatever the resultCode.
     */
    val requestCode = 100

    /**
     * Both values stay null until the first staff list arrives, and while either is null
     * hasRemainingQuota returns false.
     */
    var max: Int? = null
    var used: Int? = null

    var normalAdapter: StaffUserBeanListAdapter? = StaffUserBeanListAdapter()
    var stopAdapter: StaffUserBeanListAdapter? = StaffUserBeanListAdapter()
    private val recyclerViewNormal by lazy { findViewById<RecyclerView>(R.id.mRecyclerViewNormal) }
    private val recyclerViewStop by lazy { findViewById<RecyclerView>(R.id.mRecyclerViewStop) }
    private val titleStop by lazy { findViewById<TextView>(R.id.titleStop) }
    private val usedTips by lazy { findViewById<TextView>(R.id.used_tips) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * The getter ignores the backing field and returns normalAdapter's data list, so clear and
     * addAll in onStaffList change the adapter's own list.
     */
    var normalStaffs: MutableList<StaffUserBean> = ArrayList()
        get() = normalAdapter?.data as MutableList<StaffUserBean>
        set(value) {
            field = value
        }

    var stopStaffs: MutableList<StaffUserBean> = ArrayList()
        get() = stopAdapter?.data as MutableList<StaffUserBean>
        set(value) {
            field = value
        }

    /**
     * This stays null until the elements load, and is reset to null when that request fails.
     */
    var authorizationElements: AuthorizationElements? = null

    override fun isNavigationBarDark(): Boolean? = true

    override fun injectComponent(staffComponent: StaffComponent?) {
        staffComponent?.injectStaffUserInfoListActivity(this)
    }

    override fun getLayoutResId() = R.layout.activity_account_authority

    override fun initPreViews(savedInstanceState: Bundle?) {
        tabBar.getRightTextView().setVisibleOrGone(true)
        val drawable = resources.getDrawable(com.kotlin.altaria.R.drawable.icon_add_black)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tabBar.getRightTextView().setCompoundDrawables(null, null, drawable, null)
        tabBar?.getRightTextView()?.setOnClickListener {
            // Quota is checked before permission, so a full quota shows its toast even to a user
            // who lacks the add right.
            if (!hasRemainingQuota()) {
                showContextToast("可开通账号已满，请联系客服扩容")
            } else {
                if (checkAuthorization(authorizationElements, AuthorizationPages.SettingAccountPage.Elements.add)) {
                    startActivityForResult<StaffUserInfoEditActivity>(requestCode)
                } else {
                    showContextToast("您没有“帐号管理”权限\n无法进行相关操作")
                }
            }
        }

        setupLists()
    }

    override fun initDataAfterViews() {
        // The path string is also the key that onAuthorizationElementsResult and
        // onCommonInterceptorHandleError match on.
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.SettingAccountPage.pageName)
    }

    /**
     * 是否还有剩余名额
     */
    private fun hasRemainingQuota(): Boolean {
        if (max == null || used == null) return false
        // With max 5 and used 4 this is true; with max 5 and used 5 it is false, so the add button
        // shows the full-quota toast.
        return max!! > used!!
    }

    /**
     * 显示用户名额数量
     */
    private fun showQuota(rsp: StaffUserResult) {
        max = rsp.max
        used = rsp.used
        usedTips.text = "授权可开通账号${max}个，已开通${used}个"
    }

    /**
     * 设置正常列表
     */
    private fun setupNormalList() {

        recyclerViewNormal.layoutManager = object : CommonLinearLayoutManager(this@StaffUserInfoListActivity, CommonLinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically() = false
        }
        // This replaces the adapter created at field initialization, so from here on normalStaffs
        // reads the data of this new adapter.
        normalAdapter = StaffUserBeanListAdapter().apply { openLoadAnimation(RecyclerView.VERTICAL) }
        normalAdapter?.setPreLoadNumber(1)
        recyclerViewNormal.adapter = normalAdapter
        normalAdapter?.setOnItemClickListener { adapter, view, position ->
            if (normalStaffs[position].isCreator == BooleanStringType.TRUE.key) {
                showContextToast("创建者账号不可以更改权限")
                return@setOnItemClickListener
            }
            startEditActivity(normalStaffs[position])
        }
    }

    /**
     * 设置Stop状态的账号列表
     */
    private fun setupStopList() {

        recyclerViewStop.layoutManager = object : CommonLinearLayoutManager(this@StaffUserInfoListActivity, CommonLinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically() = false
        }
        stopAdapter = StaffUserBeanListAdapter().apply { openLoadAnimation(RecyclerView.VERTICAL) }
        stopAdapter?.setPreLoadNumber(1)
        recyclerViewStop.adapter = stopAdapter
        stopAdapter?.setOnItemClickListener { adapter, view, position ->
            startEditActivity(stopStaffs[position])
        }
    }

    /**
     * 设置列表
     */
    private fun setupLists() {
        setupNormalList()
        setupStopList()
    }

    /**
     * 启动编辑Activity
     */
    private fun startEditActivity(staffUserBean: StaffUserBean?) {
        startActivityForResult<StaffUserInfoEditActivity>(requestCode, "StaffUserBean" to staffUserBean)
    }

    override fun onStaffList(path: String, result: StaffUserResult) {
        when (path) {
            "web/ucenter-srv/v0/staff/staffs" -> {
                showQuota(result)
                // If staffs is null the quota text still updates, but both lists keep their
                // previous content.
                result.staffs?.apply {
                    normalStaffs.clear()
                    // A status counts as active only when getBoleanByKey maps it to true; an
                    // unknown key maps to null and lands in the stopped list below, because that
                    // filter uses != true.
                    normalStaffs.addAll(this.filter { BooleanStringType.getBoleanByKey(it.status)?.value == true })
                    recyclerViewNormal.setVisibleOrGone(normalStaffs.isNotEmpty(), false)
                    // setNewData receives the adapter's own list back through the getter, which
                    // refreshes what is shown.
                    normalAdapter?.setNewData(normalStaffs)

                    stopStaffs.clear()
                    stopStaffs.addAll(this.filter { BooleanStringType.getBoleanByKey(it.status)?.value != true })
                    // The stopped section's title is hidden together with its list when the list
                    // is empty.
                    titleStop.setVisibleOrGone(stopStaffs.isNotEmpty(), false)
                    recyclerViewStop.setVisibleOrGone(stopStaffs.isNotEmpty(), false)
                    stopAdapter?.setNewData(stopStaffs)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // The reload starts again from authorization, so permission changes are picked up
            // along with the staff list.
            initDataAfterViews()
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                authorizationElements = result
                // The staff list is requested only after the authorization result, so
                // authorizationElements is already set when the user can tap add.
                presenter.loadStaffList("web/ucenter-srv/v0/staff/staffs")
            }
        }
    }

    override fun getTitleBar(): View? = tabBar

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                // When the authorization request fails, elements are cleared and the staff list
                // still loads; returning true marks the error as handled for this path, and other
                // paths go to the superclass.
                authorizationElements = null
                presenter.loadStaffList("web/ucenter-srv/v0/staff/staffs")
                return true
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }
}
