/*
 * Shows the official client list. Each row has a right swipe menu (edit, enter multi-select,
 * enable or disable), and a multi-select mode whose bottom bar opens batch enable and disable.
 * initViews only caches views; restoreState and setListeners attach the handlers to them, so
 * initViews must run first. Selection lives in each Client's isCheck flag inside adapter.data plus
 * adapter.checkMode, and getCheckedCount and getCheckedClientIds read it back. The four observers
 * in this package answer status changes by calling hideLoading, resetSelectMode and refreshList.
 * Permission elements are fetched through loadData, and fetched again when the shared
 * authorization listener fires while the order type is sales.
 */
package com.kotlin.clientcenter.ui.client.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.CommonDialog
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.adapter.BaseClientListAdapter
import com.kotlin.clientcenter.adapter.OfficialClientListAdapter
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.base.BaseClientListFragment
import com.kotlin.clientcenter.ui.client.detail.ClientDetailActivity
import com.kotlin.clientcenter.ui.client.edit.ClientEditActivity
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * 官方客户列表
 */
open class OfficialFragment : BaseClientListFragment() {

    /**
     * Assigned in createAdapter; every selection helper reads adapter.data, so calling any of them
     * before createAdapter throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: OfficialClientListAdapter
    /**
     * First set in initViews and set again in restoreState from the fragment's current view.
     */
    lateinit var recyclerView: RecyclerView

    companion object {
        /**
         * Upper bound on checked rows, enforced on single taps, on select-all and on rows loaded
         * while select-all is on.
         */
        const val MAX_CHECKED_COUNT = 500
        /**
         * Used when opening ClientEditActivity from the swipe menu; onActivityResult refreshes the
         * list only for this code together with RESULT_OK.
         */
        val REQUEST_CODE_EDIT = 1
    }

    /**
     * 批量操作弹窗
     */
    private var operateDialog: GoodsOperateDialogFragment? = null

    /**
     * 批量启用、停用
     */
    private var operateItems = listOf(
            GoodsOperateBean(0, "批量启用", R.drawable.icon_plqy, true),
            GoodsOperateBean(1, "批量停用", R.drawable.icon_plty, true)
    )

    /**
     * 搜索筛选bar
     */
    private var searchFilterBar: SearchFilterSubHeaderBar? = null

    /**
     * 当前筛选提示
     */
    private var filterTips: CommonFilterTipsBean? = null

    /**
     * 过滤筛选bar布局
     */
    private lateinit var filterTipsView: CommonFilterTipsView

    /**
     * 下拉刷新控件
     */
    private var refreshLayout: TwinklingRefreshLayout? = null

    /**
     * 底部布局
     */
    private var bottomLayout: FrameLayout? = null

    /**
     * 操作布局
     */
    private var optionLayout: RelativeLayout? = null

    /**
     * 批量操作按钮
     */
    private var optionButton: Button? = null

    /**
     * 取消多选按钮
     */
    private var cancelButton: Button? = null
    private var checkoutTipView: TextView? = null

    /**
     * 全选按钮
     */
    private var checkAllBox: CheckBox? = null

    /**
     * Registered in setListeners and removed in onDestroy. It returns true, after calling loadData
     * to fetch permission elements again, only when BaseConstant.orderType equals the sales key;
     * otherwise it returns false and loads nothing.
     */
    private val authorizationListener: AuthorizationRepository.AuthListener =
            object : AuthorizationRepository.AuthListener() {
        override fun isAuthorized(): Boolean {
            if (BaseConstant.orderType == OrderType.sales.key) {
                // 销售类型下重新加载权限元素
                loadData()
                return true
            }
            return false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.c_fragment_official
    }


    override fun initViews(parent: View) {
        searchFilterBar = parent.findViewById(R.id.mSearchFilterBar)
        filterTipsView = parent.findViewById(R.id.filter_tips_layout)

        recyclerView = parent.findViewById(R.id.mRecyclerview)
        refreshLayout = parent.findViewById(R.id.refreshLayout)

        checkAllBox = parent.findViewById(R.id.checkBoxCheckAll)
        checkoutTipView = parent.findViewById(R.id.tv_checkout_tip)
        cancelButton = parent.findViewById(R.id.cancel)
        optionButton = parent.findViewById(R.id.btnOption)

        optionLayout = parent.findViewById(R.id.option_layout)
        bottomLayout = parent.findViewById(R.id.fragmentBottomLayout)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        // Looking the recycler up again keeps the field pointing at the one in the view that
        // exists now, not one found for an earlier view.
        view?.findViewById<RecyclerView>(R.id.mRecyclerview)?.let {
            recyclerView = it
        }
        // Swipe menus exist only when the layout's recycler is a SwipeRecyclerView; a plain
        // RecyclerView gets no edit, select or enable menu.
        if (recyclerView is SwipeRecyclerView) {
            (recyclerView as SwipeRecyclerView).setSwipeMenuCreator(swipeMenuCreator)
            (recyclerView as SwipeRecyclerView).setOnItemMenuClickListener(menuItemClickListener)
        }

        cancelButton?.setOnClickListener { resetSelectMode() }
        // Walks the rows in order and gives each one the box's state. When checking, it stops with
        // a dialog once 500 rows are checked. For example, with 600 unchecked rows, rows 0 to 499
        // get checked and the last 100 stay unchecked. When unchecking, the limit test is false,
        // so every row clears.
        checkAllBox?.setOnClickListener {
            for (item in adapter.data) {
                if (getCheckedCount() >= MAX_CHECKED_COUNT && checkAllBox?.isChecked == true) {
                    showErrorDialog("最多只能选择500条数据", 2, okTitle = "知道了")
                    break
                }
                item.isCheck = checkAllBox?.isChecked == true
            }
            // One refresh and one tip update after the whole loop, not one per row.
            adapter.notifyDataSetChanged()
            updateCheckedTip()
        }

        optionButton?.setOnClickListener {
            // A new dialog is built on every click from operateItems. Item id 0 means batch enable
            // and id 1 means batch disable; any other id does nothing.
            operateDialog = GoodsOperateDialogFragment.newInstance(OperateDataList(operateItems))
                    .withListener(object : GoodsOperateDialogFragment.OperateItemListener {
                        override fun onItemClick(item: GoodsOperateBean, position: Int) {

                            if (item.id == 0) {
                                showConfirmDialog("确认批量启用客户？", "已选${getCheckedCount()}位客户") {
                                    showLoading()
                                    // The ids are collected when the user confirms, so they
                                    // reflect the selection at that moment.
                                    mPresenter?.batchEnable(getCheckedClientIds(), BatchEnableObserver(this@OfficialFragment))
                                }
                            } else if (item.id == 1) {
                                showConfirmDialog("确认批量停用客户？", "已选${getCheckedCount()}位客户") {
                                    showLoading()
                                    mPresenter?.batchDisable(getCheckedClientIds(), BatchDisableObserver(this@OfficialFragment))
                                }
                            }

                            // Runs right after the confirm dialog is opened, so the operate dialog
                            // closes whether the user then confirms or cancels.
                            operateDialog?.dismiss()
                        }
                    })
            operateDialog?.show(childFragmentManager, "GoodsOperateDialogFragment")
        }
    }

    override fun setListeners() {
        super.setListeners()
        // A search submits refreshList with the keyword; the true argument is passed to
        // refreshList as given.
        searchFilterBar?.setMethod { keyword ->
            refreshList(true, keyword)
        }

        searchFilterBar?.leftIcon?.setOnClickListener {
            showSortPopup(searchFilterBar)
        }

        // Paired with removeListener in onDestroy, which stops the repository calling into this
        // fragment after destroy.
        AuthorizationRepository.addListener(authorizationListener)
    }

    override fun createAdapter(): BaseClientListAdapter? {
        // The adapter is told whether the orderCreate element is granted, using the elements known
        // at the moment the adapter is created.
        adapter = OfficialClientListAdapter(hasAuthorizastion = hasAuthorization(authorizationElements))
        return adapter
    }


    /**
     * Ignores its parameter and checks the field authorizationElements for the client list page's
     * orderCreate element.
     */
    override fun hasAuthorization(authorization: AuthorizationElements?): Boolean {
        // 判断权限（是否有创建订单）
        return hasAuthorization(authorizationElements, AuthorizationPages.ClientListPage.Elements.orderCreate)
    }

    override fun updateAuthrizationView(authorization: AuthorizationElements?) {
        super.updateAuthrizationView(authorization)

        // The filter icon is bound again on each update, so the filter dialog always receives the
        // latest authorization passed here.
        searchFilterBar?.rightIcon?.setOnClickListener {
            showFilterDialog(authorization)
        }
    }

    private val swipeMenuCreator: SwipeMenuCreator = SwipeMenuCreator { swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, viewType ->
        if (adapter.data.isNullOrEmpty()) {
            return@SwipeMenuCreator
        }
        // Each item takes the 60dp form-item height as its width and the full row height.
        val itemWidth = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        val textSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
        // Item order here fixes the menu positions used by menuItemClickListener: 0 edit, 1
        // multi-select, 2 enable or disable.
        run {
            val editItem = SwipeMenuItem(activity)
                    .setBackground(R.drawable.ic_action_goods_edit).setText("编辑")
                    .setTextSize(textSize).setTextColor(Color.WHITE).setWidth(itemWidth).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            swipeRightMenu.addMenuItem(editItem)
            val confirmItem = SwipeMenuItem(activity).setBackground(R.drawable.ic_action_goods_option)
                    .setText("多选\n操作").setTextSize(textSize).setTextColor(Color.WHITE).setWidth(itemWidth).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            swipeRightMenu.addMenuItem(confirmItem)
            // The third item follows the status of adapter.data[viewType]. STATUS_TRUE gives 停用 on
            // the delete background; any other status gives 启用.
            val isEnable = (adapter.data[viewType] as Client).status == HttpBusinessConstant.STATUS_TRUE

            val batchItem = SwipeMenuItem(activity)
                    .setBackground(if (isEnable) R.drawable.ic_action_delete else R.drawable.bg_enable_client)
                    .setText(if (isEnable) "停用" else "启用").setTextSize(textSize).setTextColor(Color.WHITE).setWidth(itemWidth).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            swipeRightMenu.addMenuItem(batchItem)
        }
    }

    private val menuItemClickListener: OnItemMenuClickListener = OnItemMenuClickListener { menuBridge, position ->
        menuBridge.closeMenu()

        val type: Int = menuBridge.getDirection()
        val viewPosition: Int = menuBridge.getPosition()
        // In SwipeRecyclerView, -1 is the right-menu direction, the only side this fragment fills.
        if (type == -1) {
            val item = adapter.data[position] as Client

            when (viewPosition) {
                // Editing needs the edit element of the client detail page; without it a toast
                // explains why nothing opens.
                0 -> if (
                        AuthorizationRepository.hasElementAuthorization(AuthorizationPages.ClientDetailPage.pageName,
                                AuthorizationPages.ClientDetailPage.Elements.edit
                        )) {
                    startActivityForResult<ClientEditActivity>(REQUEST_CODE_EDIT, "clientId" to item.clientId.toString(), "title" to "编辑客户")
                } else {
                    ToastUtils.showMessage("您没有“编辑客户”权限\n无法进行相关操作")
                }
                1 -> {
                    // 进入多选模式
                    enterSelectMode()
                }
                2 -> {
                    // Status is read again at click time. STATUS_TRUE asks to stop the client
                    // through stopClient; any other status asks to start it through startClient.
                    val isEnable = (adapter.data[position] as Client).status == HttpBusinessConstant.STATUS_TRUE

                    // 启用、停用
                    if (isEnable) {
                        showConfirmDialog("确认停用该客户吗？", "") {
                            showLoading()
                            mPresenter?.stopClient(item, StopClientObserver(this@OfficialFragment))
                        }
                    } else {
                        showConfirmDialog("确认启用该客户吗？", "") {
                            showLoading()
                            mPresenter?.startClient(item, StartClientObserver(this@OfficialFragment))
                        }
                    }
                }
            }
        }
    }

    /**
     * In select mode a tap toggles the row. A new check is refused once 500 rows are checked, but
     * unchecking is always allowed. For example, with 500 checked, tapping an unchecked row only
     * shows the dialog, while tapping a checked row drops the count to 499. Outside select mode
     * the tap opens the detail screen using ClientFragment.detailRequestCode.
     */
    override fun onClientClickItem(view: View?, item: Client, type: String?) {
        if (isSelectMode()) {
            if (getCheckedCount() >= MAX_CHECKED_COUNT && !item.isCheck) {
                showErrorDialog("最多只能选择${MAX_CHECKED_COUNT}条数据", 2, okTitle = "知道了")
                return
            }

            item.isCheck = !item.isCheck
            adapter.notifyDataSetChanged()

            if (!item.isCheck) {
                // Any unchecked row means not all rows are checked, so the select-all box is
                // cleared.
                checkAllBox?.isChecked = false
            }

            updateCheckedTip()
        } else {
            startActivityForResult<ClientDetailActivity>(ClientFragment.detailRequestCode, "clientId" to item.clientId.toString())
        }
    }

    override fun onClientsLoaded(list: MutableList<Client>?) {
        super.onClientsLoaded(list)

        // A visible bottom bar marks select mode. If select-all is on there, clients in list are
        // checked while the checked count in adapter.data stays under 500; past that a dialog
        // shows and the rest stay unchecked.
        if (checkAllBox?.isChecked == true && bottomLayout?.isVisible == true) {
            if (list != null) {
                for (client in list) {
                    if (getCheckedCount() >= MAX_CHECKED_COUNT) {
                        showErrorDialog("最多只能选择500条数据", 2, okTitle = "知道了")
                        break
                    }

                    client.isCheck = true
                }
            }
            adapter.notifyDataSetChanged()
        }

        // 重新加载数据后更新选中数量提示
        if (bottomLayout?.isVisible == true) {
            // The tip update is posted 100 ms later instead of running at once.
            postDelayed(100) { updateCheckedTip() }
        }
    }

    override fun loadData() {
        // The request is skipped when the fragment is not attached.
        if (isAdded) {
            // 获取权限元素
            mPresenter?.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.ClientListPage.pageName, false)
        }
    }

    override fun showFilterTips(bean: CommonFilterTipsBean) {
        // Stores the bean as well as showing it, so getFilterTips returns what is on screen,
        // including the "已选" count in select mode.
        filterTipsView.data = bean

        filterTips = bean
    }

    override fun getRequestPath(): String {
        return "web/ucenter-srv/v0/client/clients"
    }


    override fun isLoadMoreEnabled(): Boolean {
        // Load-more is off while the bottom bar is visible, so during select mode no extra page
        // loads under the selection.
        return !(bottomLayout != null && bottomLayout?.isVisible == true)
    }

    override fun setClientComponent(clientComponent: ClientComponent?) {
        clientComponent?.inject(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the detail screen always posts a client-tab event with isReLoad false,
        // whatever the result code.
        if (requestCode == ClientFragment.detailRequestCode) {
            Bus.post(HomeBottomTabClickEvent(HomeTabType.CLIENT.type, isReLoad = false))
        } else if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AuthorizationRepository.removeListener(authorizationListener)
    }

    fun showConfirmDialog(tip: String, hintContent: String, method: () -> Unit) {
        // method runs only on confirm, before the dialog is dismissed; cancel only dismisses it.
        // hintContent is passed through as the dialog's hint text.
        CommonDialog.build(activity, "$tip", null, object : CommonDialog.CommonDialogListener {

            override fun onConfirm(dialog: CommonDialog, text: String?) {
                method()
                dialog.dismiss()
            }

            override fun onCancel(dialog: CommonDialog) {
                dialog.dismiss()
            }
        }, true, hintContent = hintContent).show()
    }

    /**
     * 已选客户id
     */
    fun getCheckedClientIds(): ArrayList<Long> {
        // Ids come back in list order. A checked row whose clientId is null makes the !! throw a
        // NullPointerException.
        return adapter.data.filter { it.isCheck }.map { it.clientId!! }.toCollection(ArrayList())
    }

    /**
     * 已选客户数目
     */
    fun getCheckedCount() = adapter.data.filter { it.isCheck }.count()

    /**
     * 是否处于选择模式
     */
    private fun isSelectMode() = adapter.checkMode == true

    /**
     * 进入选择模式
     */
    private fun enterSelectMode() {
        // The bar is shown before checkMode is set, and isLoadMoreEnabled reads the bar's
        // visibility, so load-more stops from here on.
        bottomLayout?.setVisibleOrGone(true)
        adapter.checkMode = true
        adapter.notifyDataSetChanged()

        // Adds 60dp of bottom padding while the bar is shown; resetSelectMode sets it back to 0.
        recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop,
                recyclerView.paddingRight, DisplayUtils.getDimensionResPixels(R.dimen.dp_60))

        updateCheckedTip()
    }

    /**
     * 更新已选提示
     */
    private fun updateCheckedTip() {
        // Replaces the normal filter tip with the checked count; resetSelectMode brings the normal
        // tip back through buildFilterTips.
        showFilterTips(CommonFilterTipsBean("已选：", "${getCheckedCount()}"))
    }

    /**
     * 重置选择模式
     */
    fun resetSelectMode() {
        // Undoes every part of select mode: the select-all box, the count tip, the bar (which
        // turns load-more back on), each row's isCheck, checkMode and the padding. All four
        // observers call it on success, before refreshList.
        checkAllBox?.isChecked = false

        showFilterTips(buildFilterTips())

        bottomLayout?.setVisibleOrGone(false)
        adapter.data.forEach { item -> item.isCheck = false }
        adapter.checkMode = false
        adapter.notifyDataSetChanged()

        recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop,
                recyclerView.paddingRight, DisplayUtils.getDimensionResPixels(R.dimen.dp_0))
    }

    fun getFilterTips() = filterTips

    fun setFilterTips(value: CommonFilterTipsBean?) {
        // Only changes the stored value; filterTipsView keeps showing its current bean until
        // showFilterTips is called.
        filterTips = value
    }

    fun getAuthorizationListener() = authorizationListener
}
