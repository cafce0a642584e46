/*
 * Lets the user pick up to three goods attributes from a server list, set option values for each,
 * and return the picks to the caller. Intent extras supply any earlier selection, the goods id and
 * the edit flag. After the views are built, authorization is loaded first. Whether that succeeds
 * or fails, the attribute list is requested, plus SKU usage status when a goods id is present.
 * Tapping a row opens the option picker, and its result passes through onActivityResult into
 * updateAttrState, which keeps mAttrList, mChooseAdapter and the chip list tagAdapter in step.
 * Save returns the chips, in their dragged order, with RESULT_OK.
 */
package com.kotlin.goodscenter.ui.create.attrs

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.ext.showSoftInput2
import com.kotlin.base.data.protocol.authorization.AuthorizationElements.Companion.hasAuthorization
import com.kotlin.base.widgets.ClearEditText
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.tagview.TagView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.AttrTagAdapter
import com.kotlin.goodscenter.adapter.GoodsAttrsChooseAdapter
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import com.kotlin.goodscenter.data.protocol.SkuUsageStatusResult
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.presenter.AttrPresenter
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import config.StatusBarConfig
import app.attr.AttrListener
import goods.module.GoodsServiceModule
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 选择或编辑商品属性
 */
class GoodsAttrSelectActivity : BaseMvpActivity<AttrPresenter>(), AttrListener {

    /**
     * 请求码
     */
    var addRequestCode = 100
    var editRequestCode = 200

    /**
     * 是否编辑商品
     */
    var isEditGoods = false

    var mEnabledFlag: Boolean? = true
    /**
     * Set from the authorization result, or reset to null when that request fails. Read by the
     * swipe menu creator and by the add button.
     */
    var mAuthElements: AuthorizationElements? = null
    /**
     * Stays null until the asynchronous usage request returns. Until then hasInUseSkus reports
     * false and no in-use option ids go to the option picker.
     */
    var mSkuUsageResult: SkuUsageStatusResult? = null
    private val mLayoutBottom by lazy { findViewById<LinearLayout>(R.id.layoutBottom) }
    private val mSaveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val mOprerateSale by lazy { findViewById<Button>(R.id.oprerateSale) }
    // 规格列表
    private val mRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }

    var mChooseAdapter = GoodsAttrsChooseAdapter()
    /**
     * Holds every loaded attribute; the search filter only changes what the adapter shows.
     * applyAttrInfo replaces the whole instance on each load, so do not keep references to an old
     * list.
     */
    var mAttrList = CopyOnWriteArrayList<AttrBean>()

    // 已选规格列表
    private val rvTag by lazy { findViewById<SwipeRecyclerView>(R.id.rvTag) }
    private val mTagView by lazy { findViewById<TagView>(R.id.mTagView) }
    private val selectedHintView by lazy { findViewById<TextView>(R.id.tvSelectedHint) }
    private val layoutSearch by lazy { findViewById<LinearLayout>(R.id.layoutSearch) }
    private val tvCancel by lazy { findViewById<TextView>(R.id.tvCancel) }
    private val flEdit by lazy { findViewById<FrameLayout>(R.id.fl_edit) }
    private val tvClear by lazy { findViewById<TextView>(R.id.tvClear) }
    private val etSearch by lazy { findViewById<ClearEditText>(R.id.etSearch) }
    /**
     * Its data is the ordered list of selected attributes. Dragging reorders it, and
     * submitSelection returns it in that order.
     */
    val tagAdapter = AttrTagAdapter()

    private val layoutOption by lazy { findViewById<LinearLayout>(R.id.layoutOption) }
    private val imgViewAdd by lazy { findViewById<ImageView>(R.id.imgViewAdd) }
    private val imgViewSearch by lazy { findViewById<ImageView>(R.id.imgViewSearch) }
    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }

    override fun getLayoutResId(): Int = R.layout.activity_attr_list_select

    /**
     * Selection map keyed by attrId. It starts empty unless the caller passes one, gains entries
     * from option-picker results, and loses entries when chips are removed.
     */
    var mAttrInfo = AttrBeanInfo(selectAttrs = HashMap())
    /**
     * A value of -1 means no goods id. In that case the SKU usage request is skipped and the
     * sale-setting button stays hidden.
     */
    var mGoodsId: Long? = -1

    /**
     * Holds the attribute whose delete was confirmed, so onAttrResult knows which item to drop
     * once the server replies.
     */
    var mClickedAttr: AttrBean? = null
    /**
     * The row currently opened in the option picker. countOptionCombinations leaves it out.
     */
    var mPendingAttr: AttrBean? = null

    override fun initPreData(savedInstanceState: Bundle?) {
        // When the extra is missing, the empty map set above is kept.
        intent?.getSerializableExtra("SELECTCATTRBEAN")?.apply {
            val attrInfo = this as AttrBeanInfo
            mAttrInfo = attrInfo
        }

        intent?.getBooleanExtra("is_edit_goods", false)?.apply {
            isEditGoods = this
        }

        // getLongExtra returns the default -1 when the extra is absent, so this assigns a non-null
        // value whenever an intent exists.
        intent?.getLongExtra("GOODSID", -1) ?.apply {
            mGoodsId = this
        }
    }

    override fun isStatusBarDark(): Boolean = StatusBarConfig.DARK

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // 初始化搜索框
        initSearch()

        // 初始化已选规格列表
        initTagList()

        // 初始化规格列表
        initAttrList()
    }

    // 初始化搜索框
    private fun initSearch() {
        imgViewBack.setOnClickListener { finish() }
        imgViewSearch.setOnClickListener { enterSearchMode() }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // 按规格名过滤列表
                mChooseAdapter?.apply {
                    // An empty query restores the full list instance. Otherwise it keeps
                    // case-sensitive substring matches on attrName; for example "Size" matches
                    // "Shoe Size" but not "size". Items with a null name are dropped.
                    if (s.isEmpty()) {
                        setNewData(mAttrList)
                    } else {
                        val filterData = ArrayList<AttrBean>()
                        for (item in mAttrList) {
                            if (item?.attrName != null && item?.attrName!!.contains(s)) {
                                filterData.add(item)
                            }
                        }
                        setNewData(filterData)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        tvCancel.setOnClickListener {
            // Clearing the text first fires afterTextChanged with an empty query, so the full list
            // is back before the search bar hides.
            etSearch.setText("")
            exitSearchMode()
        }
    }

    // 进入搜索模式
    private fun enterSearchMode() {
        layoutOption.visibility = View.GONE
        layoutSearch.visibility = View.VISIBLE
        etSearch.showSoftInput2()
    }

    // 退出搜索模式
    private fun exitSearchMode() {
        layoutSearch.visibility = View.GONE
        layoutOption.visibility = View.VISIBLE
        hideKeyboard(etSearch, BaseApplication.context)
    }

    // 初始化已选规格列表
    private fun initTagList() {
        rvTag.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)//必要的layoutManager
        rvTag.addItemDecoration(object : RecyclerView.ItemDecoration(){

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {

                // Every chip except the last gets a right gap of dp_8. With three chips, indices 0
                // and 1 get the gap and index 2 gets 0.
                val index = parent.getChildAdapterPosition(view)
                //设置右间距，最后一项不设置
                val dp8 = DisplayUtils.getDimensionResPixels(R.dimen.dp_8, this@GoodsAttrSelectActivity)
                outRect.set(0, 0, if(index == tagAdapter.data.lastIndex) 0 else dp8, 0)
            }

        })
        rvTag.adapter = tagAdapter
        // Long-press dragging reorders the chips, which is the only way to change the order that
        // submitSelection returns.
        rvTag.setLongPressDragEnabled(true)

        rvTag.setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
                // srcHolder：被拖拽的Item。
                val fromPosition = srcHolder.adapterPosition
                // targetHolder：目标位置的Item。
                val toPosition = targetHolder.adapterPosition

                // Item被拖拽时，交换数据，并更新adapter。
                Collections.swap(tagAdapter.data, fromPosition, toPosition)
                // Swapping the backing data, not just the views, is what makes the new order reach
                // submitSelection.
                tagAdapter.notifyItemMoved(fromPosition, toPosition)

                return true    // 返回true，表示数据交换成功，ItemView可以交换位置，
            }

            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {}
        })
        tagAdapter.setOnItemChildClickListener {  adapter, view, position ->
            val item = tagAdapter.data[position]
            // When editing goods, a chip whose attrId is not marked true in
            // GoodsCreateOrEditActivity.cache cannot be removed while any SKU is in use.
            if (isEditGoods && GoodsCreateOrEditActivity.cache[item.attrId] != true) {
                if (hasInUseSkus()) {
                    showContextToast("该规格项已产生订单，不能取消")
                    return@setOnItemChildClickListener
                }
            }
            // 从选择项里面删除 找到对应的id
            mAttrInfo?.selectAttrs?.apply {
                // Removing from the map, clearing the matching row's options and select flag, and
                // then removing the chip keeps all three views of the selection consistent.
                remove(item.attrId)
            }
            var chooseItem = mAttrList.find { it.attrId == item.attrId }
            chooseItem?.apply {
                selectOptions = null
                select = false
            }


            // 通知资源更新
            mChooseAdapter.notifyDataSetChanged()
            tagAdapter.remove(position)
            updateSelectedHint()
        }
    }

    // 初始化规格列表
    private fun initAttrList() {
        // 设置侧滑
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator)
        // 侧滑菜单点击监听
        mRecyclerView.setOnItemMenuClickListener(itemMenuClickListener)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter  = mChooseAdapter
        mChooseAdapter?.setNewData(mAttrList)
        // Only adding a new attribute is checked, against in-use SKUs and the limit of three.
        // Tapping an already selected attribute always opens the picker, so its options can still
        // be edited when three are selected.
        mChooseAdapter.setOnItemClickListener { adapter, view, position ->
            val selectAttrBean = mChooseAdapter.getItem(position)

            // 取消选择直接走取消的流程，新增选择时需要校验
            if (selectAttrBean?.select != true) {
                // 编辑商品且有未完成订单时不能增加规格项
                if (isEditGoods && hasInUseSkus()) {
                    showContextToast("该商品有未完成的订单，不能增加规格项")
                    return@setOnItemClickListener
                }
                if (countSelectedAttrs() >= 3) {
                    showContextToast("一个商品最多选三种规格")
                    return@setOnItemClickListener
                }
            }
            // Must be set before countOptionCombinations runs below, so the tapped attribute is
            // left out of the product.
            mPendingAttr = selectAttrBean
            // 跳转选属性值
            AnkoInternals.internalStartActivityForResult(this, GoodsAttrOptionsSelectActivity::class.java, editRequestCode, arrayOf(
                "SELECTCATTRBEAN_OPTION" to selectAttrBean, "listItems" to countOptionCombinations(),
                "is_edit_goods" to isEditGoods, "inUseOptionIds" to mSkuUsageResult?.inUseOptions?.run { toLongArray() }
            ))
        }

    }

    /**
     * Counts attributes whose select is true; null and false are both skipped.
     */
    private fun countSelectedAttrs() = mAttrList.filterNot { it.select == null }.filter { it.select!! }.size

    /**
     * Multiplies the chosen-option counts of the other selected attributes and returns 0 when none
     * qualify. For example, with A at 2 options and B at 3 selected, tapping C gives 2 × 3 = 6. A
     * selected attribute with null selectOptions is skipped.
     */
    private fun countOptionCombinations(): Int {
        var combinations = 0
        for ((index, attr) in mAttrList.withIndex()) {
            val attrSelected = attr.select ?: continue
            // 未选中的不参与计算
            if (!attrSelected) continue
            // 当前点击的规格不参与计算
            if (attr.attrId == mPendingAttr?.attrId) continue

            val optionsSize = attr.selectOptions?.size ?: continue
            combinations = when (combinations) {
                0 -> optionsSize
                else -> combinations * optionsSize
            }
        }
        return combinations
    }

    /**
     * The delete menu item is added only when the user has the delete permission; otherwise rows
     * have no swipe menu.
     */
    private val swipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->
        if (hasAuthorization(mAuthElements, AuthorizationPages.ChooseAttrPage.Elements.delete)) {
            val height = this@GoodsAttrSelectActivity.resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
            // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
            // 2. 指定具体的高，比如80；
            // 3. WRAP_CONTENT，自身高度，不推荐;
            val deleteItem = SwipeMenuItem(this)
                    .setBackground(R.drawable.ic_action_delete)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(height)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            rightMenu.addMenuItem(deleteItem)// 在Item右侧添加一个菜单
        }

        // 注意：哪边不想要菜单，那么不要添加即可。
    }


    // 侧滑菜单点击监听，该监听只针对菜单
    private val itemMenuClickListener = OnItemMenuClickListener { menuBridge, adapterPosition ->
        menuBridge.closeMenu() // 关闭被点击的菜单

        // Only the first right-side menu item, delete, is handled.
        if (menuBridge.getDirection() == SwipeRecyclerView.RIGHT_DIRECTION && menuBridge.getPosition() == 0) {
            val swipedAttr = mChooseAdapter.data[adapterPosition]
            // An attribute can be deleted only when it has no option values (optionsCount is null
            // or 0). Otherwise a one-button dialog asks the user to delete the values first.
            if (swipedAttr.optionsCount == null || swipedAttr.optionsCount!! == 0) {
                    RedTipDialog.create(this@GoodsAttrSelectActivity, content = "确认要删除此规格吗？", title = null,
                            callBack = object : RedTipDialog.ConfirmCallback{
                        override fun onConfirm(dailog: RedTipDialog, text: String?) {

                            // Recorded here because the delete response reaches onAttrResult
                            // without the swiped item.
                            mClickedAttr = swipedAttr

                            presenter.updateAttr("web/goods-srv/v1/Attr/Delete", AttrBeanReq(attrId = mClickedAttr?.attrId))

                            dailog.dismiss()
                        }

                        override fun onCancel(dailog: RedTipDialog) {
                            dailog.dismiss()
                        }

                    }).show()

            } else {

                    RedTipDialog.create(this@GoodsAttrSelectActivity, content = "请先删除规格值，才能删除规格", title = null,
                            callBack = object : RedTipDialog.ConfirmCallback{

                        override fun onConfirm(dailog: RedTipDialog, text: String?) {
                            dailog.dismiss()
                        }

                        override fun onCancel(dailog: RedTipDialog) {
                            dailog.dismiss()
                        }

                    }, btnStyle = 1).show()

            }

        }
    }

    // 添加按钮，如果用户没有权限添加的话，就显示灰色的+号
    fun updateAddButton(authElements: AuthorizationElements? = mAuthElements) {
        if (hasAuthorization(authElements, AuthorizationPages.ChooseAttrPage.Elements.add)) {
            imgViewAdd.setImageResource(R.drawable.navbar_icon_add_default)
        } else {
            imgViewAdd.setImageResource(R.drawable.icon_add_white_disabled)
        }
        // The listener captures authElements as it is when this is called. Calling updateAddButton
        // again after the authorization result refreshes both the icon and the check.
        imgViewAdd.setOnClickListener { v -> onAddClick(authElements, v) }
    }

    private fun onAddClick(authElements: AuthorizationElements?, v: View) {
        if (hasAuthorization(authElements, AuthorizationPages.ChooseAttrPage.Elements.add)) {
            // 如果规格列表元素大于100
            if (mAttrList.size >= 100) {
                showContextToast("最多添加100个规格项")
                return
            }
            AnkoInternals.internalStartActivityForResult(this, GoodsAttrsModifyActivity::class.java, addRequestCode, arrayOf(
                    "is_edit_goods" to isEditGoods
                    ))

        } else {
            showContextToast("您没有“商品属性管理”权限\n无法进行相关操作")
        }
    }

    // 注入
    override fun injectComponent() {
        // Injection has to run before any presenter call, and setting mView routes presenter
        // callbacks to this activity.
        DaggerGoodsActivityComponent.builder().activityComponent(activityComponent).goodsServiceModule(GoodsServiceModule())
                .build()
                .injectGoodsAttrSelectActivity(this)
        presenter.mView = this
    }

    /**
     * Also called after an add result, which reloads authorization and then, through its callback,
     * the attribute list.
     */
    override fun initDataAfterViews() {
        // 获取权限
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.ChooseAttrPage.pageName)
    }

    /**
     * Permissions are applied before the list is requested, so swipe menus are built with the
     * final authorization state.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            mAuthElements = result
            updateAddButton()

            // 其他操作设计到权限查看的click事件就直接在点击事件中进行判断
            requestAttrList()
        }
    }

    override fun onCommonInterceptorHandleError(onGraphQLErrorMsg: String?,
                        url: String?,
                        requestCode: Long?,
                        ex: Throwable?): Boolean {
        // A failed authorization request is treated as having no permissions, and loading
        // continues anyway. Returning true marks the error as handled here.
        if (url == "web/ucenter-srv/v0/auth/elements") {
            // 获取权限失败时按无权限处理
            mAuthElements = null
            updateAddButton()

            // 其他操作设计到权限查看的click事件就直接在点击事件中进行判断
            requestAttrList()
            return true
        }
        return super.onCommonInterceptorHandleError(onGraphQLErrorMsg, url, requestCode, ex)
    }

    /**
     * 请求规格列表，并查询sku引用
     */
    private fun requestAttrList() {
        presenter.loadAttrInfo("web/goods-srv/v1/Attr/GetList")

        // The usage status is only needed when editing an existing goods item, so a missing id
        // (-1) skips it.
        if (mGoodsId != null && mGoodsId != -1L) {
            GoodsPickRepository.getSkuUsageStatus(mGoodsId!!).subscribeWithLifecycleBinding(
                    object : SimpleObserver<SkuUsageStatusResult>() {
                        override fun onNext(result: SkuUsageStatusResult) {
                            mSkuUsageResult = result
                        }

                        override fun onError(e: Throwable) {
                            LogUtils.printThrowable(e)
                        }
                    })

        }
    }

    override fun onAttrInfoResult(path: String, result: AttrBeanInfo) {
        // A response with null attrs leaves the current list and selections untouched.
        if (result?.attrs != null) {
            applyAttrInfo(result)
        }
    }

    private fun applyAttrInfo(result: AttrBeanInfo?) {
        // The new list is shown unfiltered, even if a search query is still in the box.
        mAttrList = CopyOnWriteArrayList(result?.attrs?.toMutableList())
        mChooseAdapter?.setNewData(mAttrList)
        restoreSelections()
    }


    /**
     * For each saved selection whose attrId exists in the loaded list, this marks it selected and
     * pushes it through updateAttrState with restore=true. Saved entries with no loaded match stay
     * in mAttrInfo but get no chip.
     */
    fun restoreSelections() {
        mAttrInfo?.selectAttrs?.apply {
            this.entries.forEach { it ->
                mAttrList.forEach { localAttr ->
                    if(it.value.attrId == localAttr.attrId){
                        it.value.select = true
                        // 更新项，第二个参数表示是否是初始化状态
                        updateAttrState(it.value, true)
                    }

                }
            }
        }


    }



    // 更新选中项状态
    protected fun updateAttrState(mAttrBean: AttrBean, restore: Boolean = false) {
        // Returns silently when the attribute is no longer in the list, for example after a reload
        // that dropped it.
        var pos = mAttrList.indexOfFirst { it.attrId == mAttrBean.attrId }
        if (pos == -1) return
        val localAttr  = mAttrList[pos]
        // 选中的项加了规格值，所以要更新规格列表的数据
        // 回显的时候options 为null
        if (mAttrBean.options != null) {
            localAttr.options = mAttrBean.options
        }
        localAttr.attrName = mAttrBean.attrName
        localAttr.selectOptions = mAttrBean.selectOptions
        localAttr.select = mAttrBean.select
        // 不是初始化就要更新选中数量
        if(!restore) {
        localAttr.optionsCount = mAttrBean.optionsCount
        }
        // 更新列表
        mChooseAdapter?.notifyDataSetChanged()

        // 找到列表中的index， 如果有的就替换数据，没有就当前选中状态更新
        var tagPos = tagAdapter.data.indexOfFirst {  it.attrId == localAttr.attrId }

        // A selected attribute gets a chip, added or replaced in place to keep its drag position.
        // A deselected one has its chip removed.
        if (localAttr.select == true) {
            // 如果没有已选选项中没有就添加上去
            if (tagPos == -1) {
                tagAdapter.data.add(localAttr)
            } else {
                // 有就更新
                tagAdapter.data[tagPos] = localAttr
            }
        } else {
            if (tagPos != -1) {
                tagAdapter.data.removeAt(tagPos)
            }
        }

        // 通知tag刷新
        tagAdapter.notifyDataSetChanged()
        // 更新已选hinte
        updateSelectedHint()
    }



    override fun onAttrResult(path: String, result: AttrBean) {

        // The deleted attribute is removed from the chips and from mAttrList locally, with no list
        // reload from the server.
        if (path == "web/goods-srv/v1/Attr/Delete") { // 删除属性
            // 更新已选择
            var attrBean = mClickedAttr
            attrBean?.apply {
                // 找到原来的项删除
                var pos = tagAdapter.data.indexOfFirst { it.attrId== attrId  }
                if (pos != -1) {
                    tagAdapter.data.removeAt(pos)
                }

                // 更新已选择
                tagAdapter.notifyDataSetChanged()
                updateSelectedHint()

                // 更新属性列表，直接本地更新，不请求服务器
                mAttrList.remove(mClickedAttr)
                mChooseAdapter?.notifyDataSetChanged()
            }
        }
    }

    // 更新已选项提示
    fun updateSelectedHint() {
        // The hint is visible only while at least one chip exists.
        if (tagAdapter.data.size > 0) {
            selectedHintView.visibility = View.VISIBLE
        } else {
            selectedHintView.visibility = View.GONE
        }
    }

    fun submitSelection() {
        // LinkedHashMap keeps the chip order, including drag reordering, in the returned
        // selection. Only chips with select == true are added.
        var infoReult = AttrBeanInfo(selectAttrs = LinkedHashMap())
        tagAdapter.data.forEach { it ->
            if (it?.select == true) {
                infoReult?.selectAttrs?.apply {
                    this.put(it.attrId!!, it)
                }
            }

        }

        var intent =  Intent()
        intent.putExtra("SELECTCATTRBEAN", infoReult)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any add result triggers a reload, whatever the resultCode, because the attribute list
        // may have grown.
        if (requestCode == addRequestCode) {//添加规格后重新加载
            initDataAfterViews()
            return
        } else if (requestCode == editRequestCode) {
            // A cancelled picker returns no data, so nothing changes.
            if (data == null) return

            val newAttrBean = data.getSerializableExtra("SELECTCATTRBEAN_OPTION") as AttrBean
            // The picker's listItems value becomes the attribute's optionsCount.
            val selectedCount = data.getIntExtra("listItems", 0)
            val selectedOptions = newAttrBean.selectOptions
            val selectedOptionsCount = selectedOptions?.let { selectedOptions.size } ?: 0
            // A result for an attribute that is no longer listed is ignored.
            val index:Int = mAttrList.withIndex().toList().find { it->it.value.attrId == newAttrBean.attrId }?.index ?: return

            val localAttr= mAttrList[index]
            newAttrBean.apply {
                // An attribute counts as selected only with at least one chosen option. With zero
                // options it is deselected, removed from the map below, and its chip is dropped in
                // updateAttrState.
                select =  selectedOptionsCount > 0
                optionsCount = selectedCount
            }
            mAttrInfo?.selectAttrs?.put(localAttr.attrId!!, newAttrBean)


            if (selectedOptionsCount == 0) {
                mAttrInfo?.selectAttrs?.remove(localAttr.attrId)
            }

            updateAttrState(newAttrBean)

        }
    }

    private fun hasInUseSkus(): Boolean {
        val inUseSkus = mSkuUsageResult?.inUseSkus?.size ?: 0
        return inUseSkus > 0
    }


    // 规格销售设置
    private fun onSaleSettingClick(v: View) {
        AnkoInternals.internalStartActivity(this, GoodsAttrsSaleSettingActivity::class.java, arrayOf(
                "GOODSID" to mGoodsId
        ))
    }

    override fun initListeners() {
        // 提交选择的规格
        mSaveBtn.setOnClickListener { submitSelection() }

        // 规格销售设置
        mOprerateSale.setVisibleOrGone((mGoodsId == null || mGoodsId != -1L) && isEditGoods)

        mOprerateSale.setOnClickListener {  onSaleSettingClick(it) }
    }
}
