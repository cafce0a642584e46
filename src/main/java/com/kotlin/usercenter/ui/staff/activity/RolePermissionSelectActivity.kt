/*
 * Lets a user set a staff role's name and permissions, then create or update the role and hand it
 * back to the caller. The role comes in the intent extra "ROLEBEAN"; with no extra a new role is
 * made, and the role's permission ids seed both the request and the check marks. Permissions load
 * into two lists: the left one shows parent groups and the right one shows the children of the
 * clicked group. One shared listener keeps each parent's part/all flags in step with its children.
 * On save, the selected child ids go into request and are sent as a create or an update, and
 * onRoleDetail closes the screen with the saved role.
 */
package com.kotlin.usercenter.ui.staff.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.usercenter.R
import com.kotlin.usercenter.adapter.OnPermissionSelectListener
import com.kotlin.usercenter.adapter.PremissListRightAdapter
import com.kotlin.usercenter.adapter.PremissionListLeftAdapter
import com.kotlin.usercenter.data.protocol.staff.PermissionBean
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.RoleBeanReq
import com.kotlin.usercenter.data.protocol.staff.RoleBeanResp
import com.kotlin.usercenter.injection.component.staff.StaffComponent
import com.kotlin.usercenter.ui.staff.base.BaseStaffActivity

class RolePermissionSelectActivity : BaseStaffActivity() {

    private val mHeaderBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.mHeaderBar) }

    private val roleName: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.roleName) }

    private val leftRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.leftRecyclerView) }

    private val rightRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rightRecyclerView) }

    private val categoryLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.categoryLayout) }

    var leftAdapter: PremissionListLeftAdapter? = null
    var rightAdapter: PremissListRightAdapter? = null
    var permissionListener: OnPermissionSelectListener? = null
    /**
     * Found by slug in onPermissionList; costPermission and createPermission feed the rule checked
     * in onSaveClick.
     */
    var goodsPermission: PermissionBean? = null
    var costPermission: PermissionBean? = null
    var createPermission: PermissionBean? = null


    var isSubmit = false

    /**
     * Starts as an empty RoleBean, so create mode works when the intent carries no role.
     */
    var role: RoleBean? = RoleBean(permissionIds = arrayListOf())
    var permissionList = arrayListOf<PermissionBean>()

    /**
     * A null roleId becomes "" and gives false (create mode); any roleId that is not empty gives
     * true (update mode).
     */
    fun isEditRole():Boolean
    {
        return !TextUtils.isEmpty((role?.roleId ?: "").toString())
    }

    @Volatile
    var request: RoleBeanReq = RoleBeanReq()

    override fun injectComponent(activityComponent: StaffComponent?) {
        activityComponent?.injectRolePermissionSelectActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_authority_select_list
    }

    override fun onPermissionList(
        path: String,
        result: List<PermissionBean>
    ) {
        when (path) {
            "web/ucenter-srv/v0/staff/permissions" -> {
                //加载数据
                permissionList.clear()
                permissionList.addAll(result)
                // Walks only the top level and its direct children; if several entries share a
                // slug, the last one wins.
                for (item in permissionList) {
                    if (item.slug == "goods") {
                        this.goodsPermission = item
                    }
                    val children = item.children
                    if (children != null) {
                        for (citem in children) {
                            if (citem.slug == "goods_cost") {
                                this.costPermission = citem
                            } else if (citem.slug == "buy_create") {
                                this.createPermission = citem
                            }
                        }
                    }
                }
                // Check marks are set before the lists receive the data, so the first bind already
                // shows them.
                markSelectedPermissions(permissionList)
                if (permissionList.isNotEmpty()) {
                    leftRecyclerView.setVisibleOrGone(permissionList.isNotEmpty())
                    leftAdapter?.setNewData(permissionList)
                    //默认选择第一个
                    val firstItem = permissionList[0]
                    // Marks the first group as current so onSelectChanged knows which left row to
                    // update, and its children fill the right list.
                    firstItem.isCurrentOperate = true
                    val firstChildren = firstItem.children
                    if (firstChildren != null) {
                        rightRecyclerView.setVisibleOrGone(firstChildren.isNotEmpty())
                        rightAdapter?.setNewData(firstChildren)
                    }

                }
            }

        }
    }

    override fun onRoleDetail(
        path: String,
        result: RoleBeanResp
    ) {
        when (path) {
            "web/ucenter-srv/v0/staff/roleCreate", "web/ucenter-srv/v0/staff/role/{roleId}" -> {
                var state = result.result!!
                // Counts as a failure only when result is false and no roleId came back; for
                // example, false with roleId 12 still closes the screen as saved.
                if (!state && TextUtils.isEmpty((result.roleId ?: "").toString())) {
                    showContextToast("保存失败")
                } else {
                    finishWithResult(result)
                    finish()
                }
            }
        }
    }

    /**
     * The roleId comes from the loaded role when editing and from the response when creating.
     * permissionIds is read from request, which prepareRequest set just before the call, and the
     * key matches the one initPreData reads.
     */
    private fun finishWithResult(result: RoleBeanResp) {
        val resultIntent = Intent()
        val newRole = RoleBean()
        if (isEditRole()) {
            newRole.roleId = role?.roleId
        } else {
            newRole.roleId = result.roleId
        }
        newRole.title = roleName.getRightValueText()
        newRole.permissionIds = request.permissionIds
        resultIntent.putExtra("ROLEBEAN", newRole)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun getTitleBar(): View? {
        return mHeaderBar
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        val roleData = getIntent()
        // role is replaced only when the extra is present; the cast requires the extra to be a
        // RoleBean.
        roleData?.let {
            val roleBean = roleData.getSerializableExtra(
                "ROLEBEAN"
            )
            if (roleBean != null) {
                role = roleBean as RoleBean
                request.permissionIds = role?.permissionIds
            }
        }
    }


    override fun initPreViews(savedInstanceState: Bundle?) {
        roleName.setRightText(role?.title ?: "")
        // The name field can be edited only when isDefault maps to false, the same flag that makes
        // onSaveClick skip saving.
        roleName.getRightEditView()?.isEnabled=!BooleanStringType.getBoleanByKey(role?.isDefault).value
        //权限选择监听器
        permissionListener = object : OnPermissionSelectListener {
            override fun onPermissionClick(item: PermissionBean?) {
                //展示子权限
                item?.let {
                    val children = item?.children
                    if (children != null) {
                        rightRecyclerView.setVisibleOrGone(children.isNotEmpty())
                        rightAdapter?.setNewData(children)
                    }
                }

            }

            // Copies the child selection state to the first left row flagged isCurrentOperate and
            // redraws only that row; its index i counts the rows skipped before it.
            override fun onSelectChanged(
                partSelected: Boolean,
                allSelected: Boolean
            ) {
                var i = 0
                for (item in this@RolePermissionSelectActivity.permissionList) {
                    if (item.isCurrentOperate) {
                        item.selectPartChildren = partSelected
                        item.selectAllChildren = allSelected
                        leftAdapter?.notifyItemChanged(i)
                        break
                    }
                    i++
                }
            }

        }
        //集成列表
        setupLeftList()
        setupRightList()
    }

    override fun initListeners() {
        mHeaderBar.getRightTextView()?.setOnClickListener(View.OnClickListener {
            onSaveClick(it)
        })
    }

    override fun initDataAfterViews() {
        // Runs after both adapters exist, so onPermissionList can hand them data.
        presenter.loadPermissions("web/ucenter-srv/v0/staff/permissions")
    }

    private fun setupLeftList() {
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        leftRecyclerView.layoutManager = mLayoutManager
        //列表适配器
        leftAdapter = PremissionListLeftAdapter(!BooleanStringType.getBoleanByKey(role?.isDefault).value,
            BooleanStringType.getBoleanByKey(role?.isBoss).value).apply { openLoadAnimation(1) }
        leftAdapter?.setPreLoadNumber(1)
        leftRecyclerView.adapter = leftAdapter //设置适配器
        leftAdapter?.selectChangeListener = permissionListener
    }

    private fun setupRightList() {
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rightRecyclerView.layoutManager = mLayoutManager
        //列表适配器
        rightAdapter = PremissListRightAdapter(!BooleanStringType.getBoleanByKey(role?.isDefault).value,
            BooleanStringType.getBoleanByKey(role?.isBoss).value).apply { openLoadAnimation(1) }
        rightAdapter?.setPreLoadNumber(1)
        rightRecyclerView.adapter = rightAdapter //设置适配器
        rightAdapter?.selectChangeListener = permissionListener
    }

    /**
     * For each group, a child is checked when its id is in the role's permissionIds. The parent
     * flags come from the count: with 3 children, 2 matches set selectPartChildren, 3 set
     * selectAllChildren, and 0 sets neither. An empty child list gives 0 == 0 and is marked
     * all-selected. Flags are only set here, never cleared.
     */
    private fun markSelectedPermissions(permissionList: ArrayList<PermissionBean>?) {
        val permissions = role?.permissionIds
        if (permissions == null) {
            return
        }
        permissionList?.forEach { item ->
            val children = item.children
            if (children != null) {
                val allIds = children.map { it.permissionId.let { it1 -> it1!!.toLong() } }
                children.forEach {
                    it.currentSelect = permissions.contains(it.permissionId)
                }
                val selectedChildrenCount = allIds.filter {
                    permissions.contains(it)
                }.size
                if (selectedChildrenCount > 0 && selectedChildrenCount < allIds.size) {
                    item.selectPartChildren = true
                } else if (selectedChildrenCount == allIds.size) {
                    item.selectAllChildren = true
                }
            }
        }
    }

    private fun onSaveClick(view: View) {
       // 基础角色不需要保存
        if (BooleanStringType.getBoleanByKey(role?.isDefault).value) {
            finish()
            return
        }
        // Prevents a second submit while a save is in flight: isSubmit is set when the save goes out
        // (offline the presenter sends nothing) and cleared by hideLoading when its answer comes.
        if (isSubmit) {
            return
        }
        //当前-开启采购，不可取消商品-成本管理项
        if(costPermission!=null&&!costPermission!!.currentSelect&&createPermission!=null&&createPermission!!.currentSelect)
        {
            showErrorDialog("开启采购-开单权限后，商品-成本管理权限不可取消") { }
            return
        }
        isSubmit = presenter.isNetwork
        prepareRequest()
        // The update path needs role.roleId, which isEditRole has just checked is present.
        if (!isEditRole()) {
            presenter.createRole("web/ucenter-srv/v0/staff/roleCreate", request)
        } else {
            presenter.updateRole(
                "web/ucenter-srv/v0/staff/role/{roleId}",
                role?.roleId!!,
                request
            )
        }
    }

    /**
     * Every answer to a save (saved, 保存失败, or an error) ends with the presenter hiding the
     * loading, so a save that did not close the screen can be tapped again.
     */
    override fun hideLoading() {
        super.hideLoading()
        isSubmit = false
    }

    private fun prepareRequest() {
        this.request.permissionIds = collectSelectedPermissionIds()
        this.request.title = roleName.getRightValueText()
    }

    /**
     * 收集当前选中的所有子permission id
     */
    private fun collectSelectedPermissionIds():ArrayList<Long>
    {
        // Only groups flagged part or all selected contribute, so a checked child under a group
        // with neither flag is not sent. For example, a group with children 5 and 7, where only 7
        // is checked and selectPartChildren is set, adds just 7.
        val selectedPermissions= arrayListOf<Long>()
        val selectedPartItems = permissionList.filter { it.selectPartChildren || it.selectAllChildren }
        selectedPartItems.forEach { item ->
            val children = item.children
            if (children != null) {
                val selectedChildrenCount = children.filter {
                    it.currentSelect
                }.map { it.permissionId!! }
                selectedPermissions.addAll(selectedChildrenCount)
            }
        }
        return selectedPermissions
    }
}
