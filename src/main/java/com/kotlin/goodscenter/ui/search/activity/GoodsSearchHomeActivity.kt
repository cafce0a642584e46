/*
 * Runs a goods search screen that swaps a category-filter fragment and a search-results fragment
 * inside one container, under a header with a search bar and a sort button. Values read from the
 * intent build a shared request object that is handed to both fragments and to the sort and
 * custom-field popups. Typing writes the keyword into that request, and an IME search action or a
 * popup callback runs a search. RxBus events, subscribed in onResume and dropped in onPause, bring
 * sort choices, list results (one result opens the detail screen, more runs a search) and scanned
 * goods that lead to an add flow. Back returns from results to categories before it finishes the
 * activity.
 */
package com.kotlin.goodscenter.ui.search.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.detail.GoodsSearchSort
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.setting.OperationSetting
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.base.widgets.toolbar.SearchFilterMarketHeaderBar
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.home.dailog.GoodsSortPop
import com.kotlin.goodscenter.ui.search.fragment.CategoriesFilterGoodsFragment
import com.kotlin.goodscenter.ui.search.fragment.CustomFeildFilterPopuView
import com.kotlin.goodscenter.ui.search.fragment.GoodsListLoader
import com.kotlin.goodscenter.ui.search.fragment.GoodsSearchResultFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import org.jetbrains.anko.startActivity

/**
 * Registered with ARouter under this path, so other modules can open the screen by path instead of
 * by class.
 */
@Route(path = "/goodsCenter/search/home")
open class GoodsSearchHomeActivity : BaseGoodsMvpActivity(),
    GoodsListLoader {

    /**
     * Built through an overridable factory, so subclasses can supply their own result fragment;
     * the first access creates it.
     */
    protected val resultFragment: GoodsSearchResultFragment by lazy {
        createResultFragment()
    }

    /**
     * Special mode is read from isFromPda only once, at first access, so later changes to
     * isFromPda do not reach this fragment.
     */
    private val categoriesFragment: CategoriesFilterGoodsFragment by lazy {
        CategoriesFilterGoodsFragment().apply {
            setSpecialMode(isFromPda)
        }
    }

    /**
     * Affects back-text visibility, the bottom margin, the request built by resetRequest and the
     * mode of the categories fragment.
     */
    open var isFromPda:Boolean = false
    private var showCartInfo: Boolean = false
    /**
     * Comes from the "keywords" extra or from a list event; null or empty selects
     * setSearchKeywords in search, otherwise setSearchKeyword.
     */
    private var keywords: String? = null
    val searchDelay: Int = 300

    private val backLayout: RelativeLayout  by lazy {
        findViewById<RelativeLayout>(R.id.layoutBack)
    }
    // 返回
    private val backText: TextView by lazy {
        findViewById<TextView>(R.id.mTextBack)
    }

    private val containerFrame: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.container_framel)
    }

    private val containerHeader: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.mContainerHeader)
    }

    /**
     * Holds only the enabled fields from the latest custom-field result and is replaced as a whole
     * each time.
     */
    var customFields = arrayListOf<CustomField>()

    private var filterPopup: CustomFeildFilterPopuView? = null
    private var sortPopup: GoodsSortPop? = null

    private var headerBar: SearchFilterMarketHeaderBar? = null

    //商品搜索Fragment
    val categoriesTag: String = "CategoriesFilterFragment"
    val resultTag: String = "GoodsSearchResultFragment"

    private var fragmentCache: MutableMap<String, Fragment>? = mutableMapOf()
    /**
     * The fragment last shown; while it is null the next showFragment adds instead of hiding and
     * showing.
     */
    var currentFragment: Fragment? = null

    /**
     * The initializer runs while showCartInfo is still false, so this first request always uses
     * false; initPreData replaces it.
     */
    @Volatile
    var request: GoodsDetailBeanListReq = GoodsDetailBeanListReq.initRequestParams(showCartInfo)

    override fun getLayoutResId(): Int = R.layout.activity_goods_seach_home

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsSearchHomeActivity(this)
    }

    override fun initDataAfterViews() {}

    /**
     * With no keywords the categories fragment is shown, otherwise a search runs at once; the text
     * listeners are attached last.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        val headerBar = createSearchHeader(containerHeader)
        this@GoodsSearchHomeActivity.headerBar = headerBar

        headerBar?.apply {
            leftIcon?.setOnClickListener { onLeftIconClick(it) }

            setEditTextFocusable(searchBar, true)
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@apply.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
            this.rightIcon?.setOnClickListener { onRightIconClick(this, it) }
        }


        if (keywords == null || keywords?.length == 0)
            showFragment(categoriesTag)
        else keywords?.let { search(it) }
        bindSearchListeners()
    }

    /**
     * Reached through GoodsListLoader, because initPreData sets this activity as the categories
     * fragment's callback.
     */
    override fun loadGoodsList(goodsListReq: GoodsDetailBeanListReq?) {
        showResultFragment(goodsListReq)
    }

    /**
     * A field whose enabled flag is false or null is dropped; if fields is null nothing changes
     * and the popup is not built.
     */
    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {
        customFieidList.fields?.let {
            customFields = arrayListOf()
            it.forEach {
                if (it.enabled == true)
                    customFields.add(it)
            }
            initFilterPopupView()
        }
    }

    private fun bindSearchListeners() {
        headerBar?.searchBar?.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Only updates the shared request on each keystroke, trimming characters up to and
                // including space from both ends; no search runs here.
                request.keyWords = s?.toString()?.trim { it <= ' ' }

                // While text is typed over the categories view the container is hidden; clearing
                // the text or being on results keeps it visible.
                if (!s?.toString().isNullOrEmpty() && currentFragment is CategoriesFilterGoodsFragment) {
                    containerFrame.visibility = View.INVISIBLE
                } else containerFrame.visibility = View.VISIBLE
            }
        })

        // Only the IME search action is consumed (returns true); other actions return false and
        // keep their default handling.
        headerBar?.searchBar?.setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    search(v.text.toString())
                    headerBar?.searchBar?.apply {
                        // Puts the cursor at the end of the text after the search.
                        if (text != null) setSelection(text.toString().length)
                    }
                    hideKeyboard(headerBar?.searchBar, this@GoodsSearchHomeActivity)
                    true
                }
                else -> false
            }
        }
    }

    // Subclasses may supply their own header; by default it is inflated into the header container.
    open fun createSearchHeader(mContainerHeader: RelativeLayout): SearchFilterMarketHeaderBar? {
        return inflateSearchHeader()
    }

    /**
     * With attachToRoot true, inflate returns containerHeader itself, so the header bar is looked
     * up inside that container.
     */
    private fun inflateSearchHeader(): SearchFilterMarketHeaderBar? {
        return LayoutInflater.from(this@GoodsSearchHomeActivity).inflate(R.layout.layout_goods_search_result_header, containerHeader, true)
            .findViewById<SearchFilterMarketHeaderBar>(R.id.mHeaderBar)
    }

    private fun onLeftIconClick(it: View) {
        handleBack()
    }

    private fun onRightIconClick(marketHearderBar: SearchFilterMarketHeaderBar, it: View){
        showFilterPopuWindow(marketHearderBar)
    }

    /**
     * A new popup is built only when none exists or the existing one is not showing; a visible
     * popup is kept and only gets fields added.
     */
    private fun initFilterPopupView() {
        if (filterPopup == null || !filterPopup!!.isShow()) {
            filterPopup =XPopup.Builder(this)
                .atView(headerBar)
                .hasShadowBg(true)
                .setPopupCallback(PopupListener())
                .asCustom(CustomFeildFilterPopuView(this)) as CustomFeildFilterPopuView

            filterPopup!!.initGoodsListReq(request)

            // When the popup calls back, a search runs again only if the search bar has text.
            filterPopup?.backMethod = {
                val searchBarEmpty = headerBar?.searchBar?.text?.isEmpty() ?: true
                if (!searchBarEmpty) {
                    search(headerBar?.searchBar?.text.toString())
                }
            }
        }

        filterPopup?.addCustomFields(customFields)
    }

    /**
     * Shows the sort popup; an existing one first receives the current request through updateReq,
     * because request may have been replaced since it was built.
     */
    open fun showFilterPopuWindow(mHeaderBar: View) {
        sortPopup?.apply { updateReq(request)  }  ?: GoodsSortPop(this, request).apply {
            setAlignBackground(true)
        }.also { sortPopup = it }

        sortPopup?.showPopupWindow(mHeaderBar)
    }

    /**
     * Switches to results, then after a 100 ms delay shows the container and passes the key. For
     * example, opened without keywords, a typed search for "abc" calls setSearchKeywords, and once
     * a list event has set keywords the next search calls setSearchKeyword.
     */
    private fun search(key: String) {
        if (currentFragment !is GoodsSearchResultFragment)
            showFragment(resultTag)

        if (keywords == null || keywords!!.isEmpty()) {
            this@GoodsSearchHomeActivity.postDelayedTask(100) {
                containerFrame.visibility = View.VISIBLE

                resultFragment.setSearchKeywords(key)
            }
        } else {
            this@GoodsSearchHomeActivity.postDelayedTask(100) {
                containerFrame.visibility = View.VISIBLE
                resultFragment.setSearchKeyword(key)
            }
        }
        headerBar?.searchTextView?.setText(key)
    }

    /**
     * Unknown tags give no fragment. The first fragment is added with commit; switching hides the
     * current one and adds or shows the target; asking for the current fragment runs no
     * transaction. The back and header state is refreshed on every call.
     */
    private fun showFragment(tag: String): Fragment? {
        val fragment = when (tag) {
            categoriesTag -> {
                categoriesFragment
            }
            resultTag -> {
                // The inverted flag means that when results report a bottom bar, the back text and
                // bottom margin are turned off.
                resultFragment.onSelectChangeListener = { showBottomBar ->
                    updateBackAndHeaderBar(!showBottomBar)
                }
                resultFragment
            }
            else -> null
        }

        if (fragmentCache?.get(tag) == null) {
            fragmentCache?.put(tag, fragment!!)
        }

        if (fragment != null) {
            val trans = supportFragmentManager.beginTransaction()
            if (currentFragment == null) {
                trans.add(R.id.container_framel, fragment).commit()
            } else if (currentFragment !== fragment) {
                if (!fragment.isAdded) {
                    trans.hide(currentFragment!!).add(R.id.container_framel, fragment)
                        .commitAllowingStateLoss()
                } else {
                    trans.hide(currentFragment!!).show(fragment).commitAllowingStateLoss()
                }
            }
            currentFragment = fragment

        }
        updateBackAndHeaderBar()
        return currentFragment
    }

    /**
     * A null keywords extra leaves keywords unchanged. resetRequest then builds the request again
     * with isFromPda included, so the request from showCartInfo alone is replaced before both
     * fragments receive this instance.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.apply {
            showCartInfo = getBooleanExtra("showCartInfo", false)
            request = GoodsDetailBeanListReq.initRequestParams(showCartInfo)
        }

        intent?.apply {
            getStringExtra("keywords").apply {
                if (this != null) keywords = this
            }
        }

        resetRequest()

        categoriesFragment.goodsReq = request
        resultFragment.requestGoodsList(request)
        categoriesFragment.callback = this
    }

    /**
     * Called from onResume and cleared in onPause, so events are handled only while the screen is
     * in the foreground.
     */
    private fun registerBusEvents() {
        // 注册RxBus
        Bus.observe<SortItemBean>().subscribe {
            handleSortEvent(it)
        }.addToBus(this)

        Bus.observe<GoodsDetailBeanListInfo>().subscribe {
            onGoodsListInfo(it)
        }.addToBus(this)

        Bus.observe<GoodsInLib>().subscribe {
            onGoodsInLib(it)
        }.addToBus(this)
    }

    /**
     * Acts only when the sort popup is showing and the group is "goods_sort"; it closes the popup,
     * writes the temporary order fields, pushes the request and refreshes the list.
     */
    private fun handleSortEvent(event: SortItemBean) {
        // 处理排序逻辑
        if (sortPopup != null && sortPopup!!.isShowing() && event.groupId == "goods_sort") {
            sortPopup?.dismiss()

            // A tag that is not a String gives a null order field.
            request.tempOrderBy = event.curerntTag as? String
            request.tempSort = sortValueOf(event)
            resultFragment.requestGoodsList(request)
            resultFragment.refreshGoodsList(true)
        }
    }

    /**
     * ASC only when up is selected; down selected, or neither, gives DESC.
     */
    private fun sortValueOf(event: SortItemBean): String {
        return when {
            event.sortUpSelect -> GoodsSearchSort.ASC.key
            event.sortDownSelect -> GoodsSearchSort.DESC.key
            else -> GoodsSearchSort.DESC.key
        }
    }

    private fun onGoodsListInfo(list: GoodsDetailBeanListInfo) {
        // Passes only in the INITIALIZED or RESUMED state.
        if (lifecycle.currentState != Lifecycle.State.CREATED &&
                lifecycle.currentState != Lifecycle.State.STARTED &&
                lifecycle.currentState != Lifecycle.State.DESTROYED
        ) {
            // More than one hit runs a search with the event's keywords; for example, totalCount 3
            // searches and totalCount 1 opens the first item's detail.
            if (list.totalCount!! > 1) {
                keywords = list.keywords
                search(keywords!!)
            } else {
                // 跳转详情
                val itemId = list.list?.get(0)
                navigateToDetail(itemId)
            }
        }
    }

    /**
     * Copies only goodsId, itemId, buyInfo and fromSearchBarcode into a new bean, and always sends
     * isFromPDA true, whatever isFromPda holds.
     */
    fun navigateToDetail(goods: GoodsDetailBean ?) {
        val goodsDetailBean = GoodsDetailBean(goodsId = goods?.goodsId)
        goodsDetailBean.itemId = goods?.itemId
        goodsDetailBean.buyInfo = goods?.buyInfo
        goodsDetailBean.fromSearchBarcode = goods?.fromSearchBarcode
        startActivity<GoodsDetailActivity>("GOODSBEAN" to goodsDetailBean, "isFromPDA" to true)

    }

    /**
     * Quick mode shows the scan-add dialog; with no operation setting, or any other mode, the
     * create screen opens in add mode.
     */
    private fun onGoodsInLib(goodsBean: GoodsInLib) {
        val operationSetting: OperationSetting? = SettingManager.settingResultInfo.operationSetting
        var isQuickScan = false
        operationSetting?.apply {
            if (addGoodsMode == HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY) {
                isQuickScan=true
            }
        }
        if (isQuickScan) {
            ScanAddGoodsDialogFragment.newInstance(goodsBean)
                .show(supportFragmentManager, "QuickScanAddGoodsFragment")
        } else {
            Intent(this, GoodsCreateOrEditActivity::class.java).apply {
                putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_ADD)
                putExtra("goodsInLib", goodsBean)
            }.also { startActivity(it) }

        }
    }

    /**
     * Shown and not from PDA: keeps a bottom margin of the 60dp item height and wires the back
     * text to a forced finish; in every other case the margin is 0.
     */
    private fun updateBottomBar(show: Boolean) {
        if (show && !isFromPda) {
            val layoutParams = containerFrame.layoutParams as FrameLayout.LayoutParams
            layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.theme_dimes_form_item_general_height_60dp)
            backText.setOnClickListener { onBackTextClick(it) }
        } else {
            val layoutParams = containerFrame.layoutParams as FrameLayout.LayoutParams
            layoutParams.bottomMargin = 0
        }
    }

    protected open fun createResultFragment(): GoodsSearchResultFragment {
        return GoodsSearchResultFragment()
    }

    /**
     * A null request keeps the fragment's existing listReq.
     */
    private fun showResultFragment(goodsListReq: GoodsDetailBeanListReq?=null) {
        resultFragment.isDataLoaded = true
        goodsListReq?.let { resultFragment.listReq = it }
        showFragment(resultTag)
    }

    /**
     * With show null, visibility follows only whether results are current; a value narrows it
     * further. For example, on results, not from PDA, with show false, the back text is gone and
     * the margin is 0. The right icon depends only on isResult.
     */
    private fun updateBackAndHeaderBar(show: Boolean?=null) {
        val isResult = currentFragment is GoodsSearchResultFragment
        if (show != null) {
            backText.setVisibleOrGone(show && isResult && !isFromPda)
            updateBottomBar(show && isResult)
        } else {
            backText.setVisibleOrGone(isResult && !isFromPda)
            updateBottomBar(isResult)
        }

        headerBar?.rightIcon?.setVisibleOrGone(isResult)
    }

    private fun onBackTextClick(it: View){
        handleBack(true)
    }

    /**
     * Unforced back from results goes to categories; forced back, or back from any other fragment,
     * finishes the activity.
     */
    private fun handleBack(isForce: Boolean= false) {
        if (!isForce && currentFragment == resultFragment) {
            showFragment(categoriesTag)
        } else {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        Bus.removeSubscriptions(this)
    }

    override fun onResume() {
        super.onResume()
        registerBusEvents()
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Search and Enter only switch to the results fragment without running a search; the event
     * still goes to super.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_ENTER -> showFragment(resultTag)
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Subscriptions are removed before super.onDestroy, so no event arrives during teardown.
     */
    override fun onDestroy() {
        Bus.removeSubscriptions(this)
        super.onDestroy()
    }

    private fun resetRequest() {
        request = GoodsDetailBeanListReq.initRequestParams(showCartInfo,isFromPda)
    }

    /**
     * Adds no overrides, so the filter popup gets SimpleCallback's default behavior.
     */
    private class PopupListener : SimpleCallback()

}
