/*
 * Shows the official client list and adds a multi-select mode for batch enabling or disabling
 * clients. Swiping a row and tapping its right-side menu calls enterSelectionMode, which shows the
 * bottom bar and the adapter's checkboxes. Taps then toggle each client's isCheck flag instead of
 * opening ClientDeatailActivity. Check state lives on the Client objects in adapter.data, and
 * every count is recomputed from that list and capped at MAX_SELECT_COUNT. During selection the
 * filter tips view shows the selected count, and exitSelectionMode clears all checks and restores
 * the normal tips.
 */
package com.kotlin.suppliercenter.ui.client.home

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amulyakhare.textdrawable.TextDrawable
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.BaseClientListAdapter
import com.kotlin.suppliercenter.adapter.OfficialClientListAdapter
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.GoodsOperateBean
import com.kotlin.suppliercenter.data.protocol.client.OperateDataList
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.base.BaseClientListFragment
import com.kotlin.suppliercenter.ui.client.detail.ClientDeatailActivity
import com.kotlin.suppliercenter.ui.client.home.dialog.GoodsOperateDialogFragment
import com.kotlin.suppliercenter.ui.client.presenter.ClientPresenter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.support.v4.startActivityForResult

class OfficialFragment : BaseClientListFragment() {

    companion object {
        /**
         * Upper bound on checked clients, enforced by check-all, by later page loads and by single
         * taps; the error dialogs repeat the number 500 as literal text.
         */
        const val MAX_SELECT_COUNT = 500
    }

    lateinit var mRecyclerview: RecyclerView
    lateinit var adapter: OfficialClientListAdapter
    private lateinit var mSearchFilterBar: SearchFilterSubHeaderBar
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var bottomLayout: FrameLayout
    private lateinit var optionLayout: RelativeLayout
    private lateinit var optionButton: Button
    private lateinit var cancelButton: Button
    private lateinit var checkAllBox: CheckBox
    private lateinit var tipsText: TextView
    private lateinit var filterTipsView: CommonFilterTipsView
    /**
     * Holds the bean most recently passed to showFilterTips, which is either the normal filter
     * summary or the "已选：" count.
     */
    var filterTips: CommonFilterTipsBean? = null

    private var operateDialog: GoodsOperateDialogFragment? = null
    /**
     * The ids 0 and 1 are the values the when block in the option button handler switches on, so
     * they must stay in step with it.
     */
    private var operateItems = listOf(
            GoodsOperateBean(0, "批量启用", R.drawable.p_icon_plqy, true),
            GoodsOperateBean(1, "批量停用", R.drawable.s_icon_plty, true)
    )

    override fun getLayoutId(): Int = R.layout.s_fragment_official

    override val listPath: String get() = "web/ucenter-srv/v0/supplier/suppliers"

    override fun initViews(view: View) {
        super.initViews(view)
        mSearchFilterBar = view.findViewById(R.id.mSearchFilterBar)
        filterTipsView = view.findViewById(R.id.filter_tips_layout)
        mRecyclerview = view.findViewById(R.id.mRecyclerview)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        checkAllBox = view.findViewById(R.id.checkBoxCheckAll)
        tipsText = view.findViewById(R.id.tv_checkout_tip)
        cancelButton = view.findViewById(R.id.cancel)
        optionButton = view.findViewById(R.id.btnOption)
        optionLayout = view.findViewById(R.id.option_layout)
        bottomLayout = view.findViewById(R.id.fragmentBottomLayout)
    }

    override fun setListeners() {
        super.setListeners()
        mSearchFilterBar.setMethod {
            refreshList(true, it)
        }
        mSearchFilterBar.leftIcon?.setOnClickListener {
            showFilterWindow()
        }

        // 操作
        optionButton.setOnClickListener {
            // A new dialog is built on every tap and kept in operateDialog so the item listener
            // can dismiss it after a choice.
            operateDialog = GoodsOperateDialogFragment
                    .createInstance(OperateDataList(operateItems))
                    .setItemListener(object : GoodsOperateDialogFragment.OnOperateItemListener {
                        override fun onOperateSelected(item: GoodsOperateBean, position: Int) {
                            when (item.id) {
                                0 -> showConfirmDialog("确认批量启用客户？", "已选${getCheckedUserIds().size}位客户") {
                                }
                                1 -> showConfirmDialog("确认批量停用客户？", "已选${getCheckedCount()}位客户") {
                                }
                            }
                            // The operation sheet closes after the confirm dialog has been opened,
                            // leaving only the confirmation on screen.
                            operateDialog?.dismiss()
                        }
                    })
            operateDialog?.show(childFragmentManager, "GoodsOperateDialogFragment")
        }

    }

    /**
     * Editing rights depend on whether the stored authorizationElements grant the orderCreate
     * element of the client list page.
     */
    override fun canEditClients(clientListAuthorization: AuthorizationElements?) = hasAuthorization(authorizationElements, AuthorizationPages.ClientListPage.Elements.orderCreate)

    override fun createAdapter(): BaseClientListAdapter? {
        // The instance is also kept in the lateinit adapter field, which every selection method
        // reads, so those methods need this call to have happened first.
        adapter = OfficialClientListAdapter(hasAuthorizastion = canEditClients(authorizationElements))
        return adapter
    }

    override fun shouldShowFilterTips(): Boolean {
        // Returns false while the bottom selection bar is visible, because the tips area is then
        // showing the selected count.
        return bottomLayout.visibility != View.VISIBLE
    }

    private val swipeMenuCreator = SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, position ->
        if (adapter.data.isNullOrEmpty()) {
            return@SwipeMenuCreator
        }
        val width: Int = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
        val height = LinearLayout.LayoutParams.MATCH_PARENT

        val textSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
        val textDrawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(textSize)
                .width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18))
                .endConfig().buildRect("多选", 0)

        // Only one menu item is created, on the right side, with a white "多选" badge drawn as its
        // image.
        swipeRightMenu.addMenuItem(SwipeMenuItem(activity)
                .setBackground(R.drawable.ic_action_edit_blue)
                .setText("操作")
                .setTextSize(textSize)
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(height)
                .setImage(textDrawable)
        ) // 添加菜单到右侧。
    }

    private val itemMenuClickListener = OnItemMenuClickListener { menu, position ->
        menu.closeMenu()
        val menuPosition = menu.getDirection()
        val direction = menu.getPosition()
        // Only a menu direction value of -1 enters selection mode; the item position is read but
        // not used.
        if (menuPosition == -1) {
            enterSelectionMode()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val recyclerView = view?.findViewById<RecyclerView>(R.id.mRecyclerview)
        // The view is looked up again and replaces the field only when found, so the value set in
        // initViews stays when view is null.
        if (recyclerView != null) mRecyclerview = recyclerView
        // The swipe menu hooks are installed only when the layout supplies a SwipeRecyclerView;
        // otherwise selection mode cannot be entered by swiping.
        if (mRecyclerview is SwipeRecyclerView) {
            (mRecyclerview as SwipeRecyclerView).setSwipeMenuCreator(swipeMenuCreator)
            (mRecyclerview as SwipeRecyclerView).setOnItemMenuClickListener(itemMenuClickListener)
        }
        cancelButton.setOnClickListener { exitSelectionMode() }
        checkAllBox.setOnClickListener {
            for (item in adapter.data) {
                // The count covers the whole list, including items checked earlier, so for example
                // 600 unchecked rows stop after the first 500 are checked and then the dialog
                // appears.
                if (getCheckedCount() >= MAX_SELECT_COUNT) {
                    // 全选时的数量校验
                    if (checkAllBox.isChecked) {
                        showErrorDialog("最多只能选择500条数据", 2, okTitle = "知道了")
                        break
                    }
                }
                item.isCheck = checkAllBox.isChecked
            }

            adapter.notifyDataSetChanged()
            updateSelectedCount()
        }

    }

    private fun enterSelectionMode() {
        bottomLayout.setVisibleOrGone(true)
        adapter.showCheckbox = true
        adapter.notifyDataSetChanged()
        // Bottom padding of dp_60 lets the last rows scroll clear of the bottom bar;
        // exitSelectionMode sets it back to dp_0.
        mRecyclerview.setPadding(mRecyclerview.paddingLeft, mRecyclerview.paddingTop, mRecyclerview.paddingRight, DisplayUtils.getDimensionResPixels(R.dimen.dp_60))
        updateSelectedCount()
    }

    private fun updateSelectedCount() {
        showFilterTips(CommonFilterTipsBean("已选：", getCheckedCount().toString()))
    }

    internal fun exitSelectionMode() {
        checkAllBox.isChecked = false
        // The normal tips come back from buildFilterTips before the bar is hidden, replacing the
        // "已选：" count shown during selection.
        showFilterTips(buildFilterTips())
        bottomLayout.setVisibleOrGone(false)
        for (item in adapter.data) {
            item.isCheck = false
        }
        adapter.showCheckbox = false
        adapter.notifyDataSetChanged()
        mRecyclerview.setPadding(mRecyclerview.paddingLeft, mRecyclerview.paddingTop, mRecyclerview.paddingRight, DisplayUtils.getDimensionResPixels(R.dimen.dp_0))
    }

    override fun requestData() {
        // Authorization is requested only while the fragment is attached to its activity.
        if (isAdded) {
            mPresenter?.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.ClientListPage.pageName, false)
        }
    }

    override fun injectComponent(mClientComponent: ClientComponent?) {
        mClientComponent?.injectOfficial(this)
    }

    override fun onClientsLoaded(clients: List<Client>?) {
        super.onClientsLoaded(clients)
        // With check-all on and the selection bar showing, newly loaded clients are checked one by
        // one until the whole list reaches the cap.
        if (checkAllBox.isChecked) {
            if(bottomLayout.visibility == View.VISIBLE) {
                clients?.let {
                    for (item in it) {
                        if (getCheckedCount() >= MAX_SELECT_COUNT) {
                            showErrorDialog("最多只能选择500条数据", 2, okTitle = "知道了")
                            break
                        }
                        item.isCheck = true
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
        if (bottomLayout.visibility == View.VISIBLE) {
            // The count is updated after a 100 ms delay rather than at once, and only while the
            // selection bar is showing.
            postDelayed(100L) {
                updateSelectedCount()
            }
        }
    }

    override fun onItemClick(view: View?, item: Client, type: String?) {
        if (isSelectionMode()) {
            // The cap only blocks checking: at 500 checked, tapping an unchecked client shows the
            // dialog, while tapping a checked one drops the count to 499.
            if (getCheckedCount() >= MAX_SELECT_COUNT && !item.isCheck) {
                showErrorDialog("最多只能选择500条数据", 2, okTitle = "知道了")
                return
            }
            item.isCheck = !item.isCheck
            adapter.notifyDataSetChanged()
            if(!item.isCheck) {
                // Any uncheck clears check-all, so later page loads in onClientsLoaded no longer
                // auto-check new clients.
                checkAllBox.isChecked = false
            }
            updateSelectedCount()
        } else {
            startActivityForResult<ClientDeatailActivity>(ClientFragment.clientRequestCode, Pair("clientId", item.userId.toString()))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the detail screen posts a client-tab event with isReLoad false, whatever
        // the result code.
        if (requestCode == ClientFragment.clientRequestCode) {
            Bus.post(HomeBottomTabClickEvent(HomeTabType.CLIENT.type, isReLoad = false))
        }
    }

    override fun showFilterTips(filter: CommonFilterTipsBean) {
        filterTipsView.data = filter
        filterTips = filter
    }

    override fun updateAuthorizationView(clientListAuthorization: AuthorizationElements?) {
        super.updateAuthorizationView(clientListAuthorization)
        // The listener captures the authorization passed in, so the right filter dialog uses the
        // most recent one given here.
        mSearchFilterBar.rightIcon?.setOnClickListener {
            showRightFilterDialog(clientListAuthorization)
        }
    }

    /**
     * Builds the ids in list order from adapter.data; a checked client with a null userId throws
     * because of the non-null assertion.
     */
    fun getCheckedUserIds(): ArrayList<Long> {
        val checkedUserIds = arrayListOf<Long>()
        adapter.data.map {
            if (it.isCheck) {
                checkedUserIds.add(it.userId!!)
            }
        }
        return checkedUserIds
    }

    /**
     * The count is recomputed from adapter.data on each call, so every caller sees the current
     * flags.
     */
    fun getCheckedCount(): Int {
        var checkedCount = 0
        adapter.data.map {
            if (it.isCheck) {
                checkedCount++
            }
        }
        return checkedCount
    }

    /**
     * Selection mode is defined by the adapter's checkbox flag, which enterSelectionMode sets and
     * exitSelectionMode clears.
     */
    private fun isSelectionMode() = adapter.showCheckbox

    /**
     * The confirm button runs method before dismissing, and cancel only dismisses; hintContent is
     * shown as the dialog's hint text.
     */
    fun showConfirmDialog(tip: String, hintContent: String, method: () -> Unit) {
        InputTipDialog.create(
                activity,
                tip,
                null,
                ConfirmDialogListener(method),
                true,
                hintContent = hintContent
        ).show()
    }

}
