/*
 * Lets the user pick a staff role and hands it back to the calling screen as a "ROLEBEAN" extra.
 * initPreData reads an optional preselected role, initDataAfterViews asks the presenter for the
 * role list, and onRoleList splits it into default (system) and custom roles. Each group is kept
 * as two parallel lists: RoleBean objects and the SimpleListItem rows shown by a
 * RoleListSelectAdapter. Clicking a selected row returns its role. A long click opens
 * RolePermissionSelectActivity to edit the role, and the header's right button opens the same
 * screen to add one. Edit and add results arrive through onActivityResult, and swiping a custom
 * row deletes that role on the server before removing it from both lists.
 */
package com.kotlin.usercenter.ui.staff.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.CommonLinearLayoutManager
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.usercenter.R
import com.kotlin.usercenter.adapter.RoleListSelectAdapter
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.RoleBeanResp
import com.kotlin.usercenter.injection.component.staff.StaffComponent
import com.kotlin.usercenter.ui.staff.base.BaseStaffActivity
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.anko.startActivityForResult

class RoleSelectActivity   :
    BaseStaffActivity() {



    companion object {
        /**
         * Labels used as each row's moreText: viewLabel on system roles, editLabel on custom
         * roles, including roles added later.
         */
        const val viewLabel = "查看"
        const val editLabel = "修改"
    }

    /**
     * Role currently in focus: first the one passed in by the caller, then the one last opened for
     * editing. onRoleUpdated applies only results whose roleId equals this role's.
     */
    var selectedRole : RoleBean? = null

    /**
     * Row lists stay index-aligned with customRoleBeans and systemRoleBeans, so a row position
     * also indexes the matching bean, and every add or remove must touch both.
     * CopyOnWriteArrayList iterators work on a snapshot, so the delete handler can remove rows
     * while iterating.
     */
    var customRoleItems: CopyOnWriteArrayList<SimpleListItem>? = null
    var systemRoleItems: CopyOnWriteArrayList<SimpleListItem>? = null
    var systemAdapter: RoleListSelectAdapter? = null
    var customAdapter: RoleListSelectAdapter? = null
    var selectedItem : SimpleListItem? = null

    /**
     * Filled by onRoleList. These same list objects are passed to the setup methods, so click
     * handlers see later additions and removals.
     */
    var systemRoleBeans : ArrayList<RoleBean>? = arrayListOf()
    var customRoleBeans : ArrayList<RoleBean>? = arrayListOf()

    /**
     * The request codes tell onActivityResult whether a result came from editing an existing role
     * or adding a new one.
     */
    var editRequestCode = 100

    var addRequestCode = 200




    /**
     * Row id is the roleId as a string, or null when the bean has none. The title becomes the row
     * text and the description its secondary text.
     */
    private fun createItem(bean: RoleBean, moreText: String): SimpleListItem {
        return SimpleListItem(
            id = bean.roleId?.toString(),
            type = editRequestCode,
            value = bean.title,
            voiceText = bean.description,
            moreText = moreText
        )
    }
    /**
     * Builds one row per bean in the same order, so row i matches beans[i]. Example: with
     * selectedRole.roleId 7, only the row whose id is "7" gets select = true.
     */
    private fun buildItems(beans: List<RoleBean>, moreText: String): CopyOnWriteArrayList<SimpleListItem> {
        val items = CopyOnWriteArrayList<SimpleListItem>()
        beans.forEachIndexed { index, bean -> items.add(createItem(bean,moreText))}
        
        // mark the role passed in by the caller as selected
        if(selectedRole?.roleId!=null){
            items.forEach {
                if(it.id==selectedRole?.roleId?.toString()){
                    it.select = true
                }
            }
        }

        return items
    }
    /**
     * A SwipeRecyclerView, so custom rows can carry a swipe delete menu. The system list is a
     * plain RecyclerView with no delete.
     */
    private val customRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerViewCustom) }
    private val systemRecyclerView by lazy { findViewById<RecyclerView>(R.id.mRecyclerViewSystem) }
    /**
     * Adds the only right-side menu item, so menu position 0 in onItemMenuClick refers to delete.
     */
    private val swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
        val width = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        val deleteItem = SwipeMenuItem(this).setBackground(R.drawable.ic_action_delete)
            .setText("删除")
            .setTextColor(Color.WHITE)
            .setWidth(width)
            .setHeight(Color.WHITE)
        rightMenu.addMenuItem(deleteItem)
    }
    private val onItemMenuClickListener = OnItemMenuClickListener { menuBridge, position ->
        onItemMenuClick(this, menuBridge, position)
    }
    private val headerBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * position must be a row index into this same beans list. The role is kept in selectedRole so
     * onRoleUpdated can match the edit result against it.
     */
    private fun openRoleDetail(beans: List<RoleBean>, position: Int) {
        selectedRole = beans[position]
        startActivityForResult<RolePermissionSelectActivity>(editRequestCode, "ROLEBEAN" to selectedRole)

    }


    /**
     * Does nothing when beans is null. onRoleList passes customRoleBeans, which starts as an empty
     * list.
     */
    private fun setupCustomList(beans: List<RoleBean>?) {
        if(beans!=null){
            customRoleItems = buildItems(beans,editLabel)
            customAdapter = RoleListSelectAdapter(this)

            with(customRecyclerView) {
                setSwipeMenuCreator(swipeMenuCreator)
                setOnItemMenuClickListener(onItemMenuClickListener)
                // Vertical scrolling is turned off for this list's layout manager.
                setLayoutManager(object : CommonLinearLayoutManager(this@RoleSelectActivity, RecyclerView.VERTICAL, false) {
                    override fun canScrollVertically() = false
                })
                adapter = customAdapter
            }
            customAdapter?.setData(customRoleItems)
            // A long click opens the role for editing under editRequestCode.
            customAdapter?.setLongClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(item: SimpleListItem?, position: Int) {
                    openRoleDetail(beans,position)
                }
            })
            customAdapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(item: SimpleListItem?, position: Int) {
                    // Throws when item or its select flag is null. A result is returned only when
                    // the clicked row ends up selected. The other list is cleared first, so only
                    // one row across both lists shows as selected.
                    val selected = item?.select!!

                    if (selected)
                    {
                        systemRoleItems?.forEach {
                            it.select = false
                        }
                        systemAdapter?.setData(systemRoleItems)
                        // position indexes customRoleBeans directly, which relies on rows and
                        // beans staying aligned.
                        returnResult(customRoleBeans?.get(position))
                    }
                }
            })

        }

    }

    /**
     * Mirrors setupCustomList for default roles, but with no swipe menu and viewLabel as the row
     * label.
     */
    private fun setupSystemList(beans: List<RoleBean>?) {
        if(beans!=null){

            systemRoleItems = buildItems(beans,viewLabel)
            systemAdapter = RoleListSelectAdapter(this)
            with(systemRecyclerView) {
                setLayoutManager(object : CommonLinearLayoutManager(this@RoleSelectActivity, RecyclerView.VERTICAL, false) {
                    override fun canScrollVertically() = false
                })
                adapter = systemAdapter
            }

            systemAdapter?.setData(systemRoleItems)
            systemAdapter?.setLongClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(item: SimpleListItem?, position: Int) {
                    openRoleDetail(beans,position)
                }
            })
            systemAdapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
                override fun onItemClick(item: SimpleListItem?, position: Int) {
                    val selected = item?.select!!

                    if (selected)
                    {
                        customRoleItems?.forEach {
                            it.select = false
                        }
                        customAdapter?.setData(customRoleItems)
                        returnResult(systemRoleBeans?.get(position))
                    }
                }
            })
        }
    }

    /**
     * The new RoleBean carries isDefault FALSE, so the added role counts as custom. Its result is
     * handled under addRequestCode.
     */
    private fun onAddRoleClick(activity : RoleSelectActivity,view: View){
        startActivityForResult<RolePermissionSelectActivity>(addRequestCode, "ROLEBEAN" to RoleBean(isDefault = BooleanStringType.FALSE.key))

    }
    /**
     * Only a right-side swipe on menu index 0 deletes anything. position is the row's index in
     * customRoleItems.
     */
    private fun onItemMenuClick(activity : RoleSelectActivity,swipeMenuBridge: SwipeMenuBridge, position: Int) {
        swipeMenuBridge.closeMenu()
        val direction = swipeMenuBridge.getDirection()
        val menuPosition = swipeMenuBridge.getPosition()
        // delete the custom role behind the swiped item
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION && menuPosition == 0) {


                selectedItem = activity.customRoleItems?.get(position)
                // Throws if the item id is null or not a number. The request is only sent when
                // deleteRole returns non-null.
                presenter.deleteRole ("web/ucenter-srv/v0/staff/role/{roleId}",selectedItem?.id?.toLong()!!) ?. run {
                // The row is captured as item so that onNext removes the row chosen when the
                // request started, even if selectedItem changes in the meantime.
                val item = selectedItem
                this.subscribeWithLifecycleBinding(object: BaseObserver<RoleBeanResp>(activity) {
                    override fun onSubscribe(d: io.reactivex.rxjava3.disposables.Disposable) {
                        super.onSubscribe(d)
                        // Loading is shown on subscribe and hidden in both onError and onNext.
                        activity.showLoading(true, false, null)

                    }
                    override fun onError(e: Throwable) {
                        activity.hideLoading()
                        ErrorUtils.showError(e)
                    }

                    override fun onNext(result: RoleBeanResp) {
                        activity.hideLoading()

                        item?:return

                        // Removes the first row with the same id from the row list and the
                        // adapter, and removes the bean at the same index. index comes from the
                        // pre-removal snapshot, so it matches customRoleBeans. The return leaves
                        // onNext after the first match.
                        activity.customRoleItems!!.forEachIndexed { index, it ->
                            if( it?.id == item?.id) {
                                activity.customRoleItems?.remove(it)
                                activity.customAdapter?.removeItem(it)
                                activity.customRoleBeans?.removeAt(index)
                                activity.customAdapter?.notifyDataSetChanged()
                                return
                            }
                        }

                    }
                },activity)
            }
        }
    }
    /**
     * Hands the role back with RESULT_OK under "ROLEBEAN" and closes the screen.
     */
    private fun returnResult(role: RoleBean?){
        val intent = Intent().apply {
            putExtra("ROLEBEAN",role)
        }
        setResult(Activity.RESULT_OK,intent)
        finish()
    }
    /**
     * Ignores results for other roles; because == is used, two null ids also count as a match.
     * Custom roles are searched first, and system roles only when no custom match is found.
     */
    private fun onRoleUpdated(role: RoleBean?){
        if(role?.roleId == selectedRole?.roleId){

            // Only permissionIds are copied into selectedRole. Titles are updated on rows and
            // beans by updateItemsByRole.
            selectedRole?.permissionIds = role?.permissionIds


            var find : Boolean = updateItemsByRole(customRoleItems,customRoleBeans,role,false)
            if(find){
                return
            }
             updateItemsByRole(systemRoleItems,systemRoleBeans,role,find)
        }

    }

    /**
     * Returns true when any row or bean has the role's id, or when source is already true.
     * Matching rows get the new title both in the list and in the adapter. The adapter is chosen
     * by whether items is the same object as systemRoleItems.
     */
    private fun updateItemsByRole(
        items: List<SimpleListItem>?,
        beans: List<RoleBean>?,
        role: RoleBean?,
        source: Boolean
    ): Boolean{

        var find : Boolean = source

        items?.filter { it.id == role?.roleId?.toString() }?.forEach {
            find = true
            it.value = role!!.title
            (if (items === systemRoleItems) systemAdapter else customAdapter)?.updateDataItem(it, value = it.value)
        }

        beans?.filter { it.roleId?.toString() == role?.roleId?.toString() }?.forEach {
            find = true
            it.title = role!!.title
        }

        return find
    }

    /**
     * The roles path splits beans by isDefault. Each call appends to the bean lists, so a second
     * call for that path would duplicate rows. The "{roleId}" path is accepted and ignored.
     */
    override fun onRoleList(path: String,beans: List<RoleBean>) {
        when(path)
        {
            "web/ucenter-srv/v0/staff/roles" -> {

                // default roles are the system ones, the rest are custom roles
                systemRoleBeans?.addAll(beans.filter { BooleanStringType.getBoleanByKey(it.isDefault).value })
                customRoleBeans?.addAll(beans.filter { !BooleanStringType.getBoleanByKey(it.isDefault).value })

                setupSystemList(systemRoleBeans)
                setupCustomList(customRoleBeans)
            }
            "web/ucenter-srv/v0/staff/role/{roleId}" -> {
            }

        }

    }

    override fun injectComponent(component: StaffComponent?) {
        component?.injectRoleSelectActivity(this)
    }

    override fun getTitleBar(): View? = headerBar

    /**
     * Turns the header's right text view into a visible add button wired to onAddRoleClick.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {

        val rightTextView = headerBar.rightTextView
        rightTextView.setVisibleOrGone(true)

        rightTextView.setDrawableResources(rightResourcesId = R.drawable.icon_add_black)
        headerBar?.rightTextView?.setOnClickListener { onAddRoleClick(this,it)  }


    }

    override fun getLayoutResId() = R.layout.activity_edit_role_authority

    /**
     * The caller's role must be set here before onRoleList builds rows; otherwise buildItems has
     * nothing to mark as selected.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.run {
            val role = this.getSerializableExtra("ROLEBEAN")
            if(role!=null){
                selectedRole = role as RoleBean
            }
        }

    }


    /**
     * onRoleList dispatches on this same path string.
     */
    override fun initDataAfterViews() {

        presenter.loadRoles("web/ucenter-srv/v0/staff/roles")
    }

    /**
     * Results without a "ROLEBEAN" extra are ignored, and resultCode is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == editRequestCode) {

            data?.run {
                val role = this.getSerializableExtra("ROLEBEAN")
                if(role!=null){
                     onRoleUpdated(role as RoleBean)
                }
            }

        } else if (requestCode == addRequestCode) {

            data?.run {
                val role = this.getSerializableExtra("ROLEBEAN")
                if (role != null) {
                    val r = role as RoleBean
                    val item = createItem(r, editLabel)
                    // The new role is appended to both custom lists to keep them aligned. The
                    // adapter is then given the full row list again.
                    customRoleBeans?.add(r)
                    customRoleItems?.add(item)

                    customAdapter?.setData(customRoleItems)
                }
            }
        }
    }
}
