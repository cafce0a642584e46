/*
 * Hosts goods search: a search box with a suggestion list, a two-tab pager of keyword and category
 * filters, and one result fragment that every search path reaches through showResult. Typed text
 * either requests suggestion tags from the presenter or, in straight-search mode, is debounced and
 * searched directly. The IME search key, suggestion taps and header taps all go through the same
 * method. Scanning opens a scanner activity, looks the barcode up through the presenter, then
 * opens a goods detail or a pick dialog based on the hit count and the continuous-scan setting.
 * Sales-module results arriving on the event bus are handled here too, and that subscription is
 * removed in onDestroy.
 */
package com.kotlin.goodscenter.ui.search.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.jakewharton.rxbinding4.widget.textChanges
import com.kotlin.base.adapter.TabFragmentPagerAdapter
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.setHintWithFontSize
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.AndroidUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.utils.setupIndicator
import com.kotlin.base.widgets.ClearEditText
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.SearchKeyAdapter
import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.data.protocol.SearchTagReq
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddCartDialogFragment
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.search.fragment.CategoriesFilterGoodsFragment
import com.kotlin.goodscenter.ui.search.fragment.GoodsSearchResultFragment
import com.kotlin.goodscenter.ui.search.fragment.SearchFilterFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import net.lucode.hackware.magicindicator.MagicIndicator
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import searchtype.SearchSourceType

/**
 * Open so that variants can override showCartInfo, pdaSearch and createSearchResultFragment and
 * reuse the rest of the search flow.
 */
open class SearchGoodHomeActivity : BaseGoodsMvpActivity() {
    /**
     * Read from the intent in initPreViews and copied into the result fragment's batch mode, so it
     * has to be set before that fragment is configured.
     */
    open var showCartInfo = false
    /**
     * Only read once, when the category fragment's lazy initializer runs; changing it afterwards
     * does not reach that fragment.
     */
    open var pdaSearch = false
    var authorizationElements: AuthorizationElements? = null
    var keywords: String? = null
    var header_key: View? = null
    var tvContent: TextView? = null
    /**
     * Holds the last scanned code. startScan clears it, and it is cleared again when the scanner
     * returns no code.
     */
    var scanQrCode: String? = null
    var scanRequested = false
    /**
     * Set after opening the create screen from a goods-library hit, so that onResume starts one
     * new scan and then resets the flag.
     */
    var returnFromEdit: Boolean = false
    /**
     * Tab titles are matched by position to the fragments list: index 0 is the keyword filter and
     * index 1 is the category filter, which showCategoryOnly relies on.
     */
    var searchTabs: ArrayList<String> = arrayListOf("关键词", "分类筛选")
    private val searchFilterFragment by lazy { SearchFilterFragment() }
    private val categoriesFilterFragment by lazy {
        CategoriesFilterGoodsFragment().apply {
            setSpecialMode(pdaSearch)
        }
    }
    /**
     * Building this list reads both lazy delegates, so both filter fragments are created while the
     * activity object is constructed, and setSpecialMode sees pdaSearch as it stands at that
     * moment.
     */
    private val fragments: MutableList<Fragment> = mutableListOf(searchFilterFragment, categoriesFilterFragment)
    val searchKeyAdapter by lazy { SearchKeyAdapter() }

    /**
     * A single result fragment is shared by every search path. It is built through the overridable
     * factory on first use.
     */
    protected val goodsSearchResultFragment by lazy { createSearchResultFragment() }

    var goodsList: ArrayList<GoodsDetailBean> = arrayListOf()
    /**
     * The scan code is the only request code that onActivityResult here reacts to. The other two
     * codes only tag the detail screens that are launched.
     */
    val scanRequestCode: Int = 200
    val addCartRequestCode: Int = 700
    val addGoodsRequestCode: Int = 100
    private val rvSearch by lazy {
        findViewById<RecyclerView>(R.id.rv_search)
    }
    private val llResult by lazy {
        findViewById<LinearLayout>(R.id.ll_result)
    }
    private val layoutBack by lazy {
        findViewById<RelativeLayout>(R.id.layoutBack)
    }
    private val textBack by lazy {
        findViewById<TextView>(R.id.mTextBack)
    }
    private val flSearchResult by lazy {
        findViewById<FrameLayout>(R.id.fl_searchReslut)
    }
    private val vpSearch by lazy {
        findViewById<ViewPager>(R.id.vp_search)
    }
    private val indicator by lazy {
        findViewById<MagicIndicator>(R.id.indicator)
    }

    private val imgBack by lazy {
        findViewById<ImageView>(R.id.img_back)
    }

    private val tvCancel by lazy {
        findViewById<TextView>(R.id.tv_cancle)
    }

    private val imgScan by lazy {
        findViewById<FrameLayout>(R.id.img_saoma)
    }
    private val flEdit by lazy {
        findViewById<FrameLayout>(R.id.fl_edit)
    }

    private val tvKey by lazy {
        findViewById<TextView>(R.id.tv_key)
    }

    val searchGoodsInput by lazy {
        findViewById<ClearEditText>(R.id.search_goods_sch)
    }

    override fun getLayoutResId() = R.layout.activity_seach_good_home

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectSearchGoodHomeActivity(this)
    }

    /**
     * Picks the authorization page by order type. For example, a purchase order type gives the
     * purchase goods list page, while sales gives the goods list page and also switches edit mode
     * off; any other type keeps the fragment's default edit mode.
     */
    protected open fun createSearchResultFragment(): GoodsSearchResultFragment {
        val fragment = GoodsSearchResultFragment()
        fragment.pageName =
            if (BaseConstant.orderType == OrderType.purchase.key) AuthorizationPages.PurchaseGoodsListPage.pageName
            else AuthorizationPages.GoodsListPage.pageName
        if (BaseConstant.orderType == OrderType.sales.key) {
            fragment.isEditMode = false
        }
        return fragment
    }

    /**
     * Intent extras are read first because the result fragment's warehouse and batch mode depend
     * on them, and the fragment is added before any keyword search can be started.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        showCartInfo = intent.getBooleanExtra("showCartInfo", false)
        keywords = intent.getStringExtra("keywords")
        (intent.getSerializableExtra("goods") as ArrayList<GoodsDetailBean>?)?.let {
            goodsList = it
        }
        // A value of -1 is the "absent" marker, so only a real warehouse id is narrowed to Int and
        // set on the fragment.
        intent.getLongExtra("warehouseId", -1).takeIf { it != -1L }?.let {
            goodsSearchResultFragment.warehouseId = it.toInt()
        }
        goodsSearchResultFragment.isBatchMode = showCartInfo

        setupIndicator(indicator, searchTabs, vpSearch)
        val adapter = TabFragmentPagerAdapter(
            supportFragmentManager, searchTabs, fragments
        )
        vpSearch.adapter = adapter
        // A limit of 2 keeps both filter tabs alive while the user switches between them.
        vpSearch.offscreenPageLimit = 2

        rvSearch.layoutManager = LinearLayoutManager(this@SearchGoodHomeActivity)
        // The header goes in before the adapter is attached. It shows the typed keyword, and
        // tapping it searches the current input text.
        searchKeyAdapter.addHeaderView(createHeaderView())
        rvSearch.adapter = searchKeyAdapter

        // commit() schedules the add instead of doing it immediately, which is why
        // refreshKeywordHeader posts its search rather than running it inline.
        supportFragmentManager.beginTransaction().add(R.id.fl_searchReslut, goodsSearchResultFragment)
            .commit()
        // The answer arrives in onAuthorizationElementsResult, which stores it only when the path
        // matches this one.
        this.presenter.loadAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.CartPage.pageName
        )

        searchGoodsInput.setHintWithFontSize("商品名称/货号/条码/卖点/自定义字段",R.dimen.dp_13)
        searchGoodsInput.apply {
            isFocusable = true
            isFocusableInTouchMode = true
        }
        vpSearch.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })
        vpSearch.currentItem = 0
        // When this extra is true, the pager jumps to the category tab and the tab indicator is
        // hidden.
        intent.getBooleanExtra("showOnlyCategory", false).also { showOnlyCategory ->
            if (showOnlyCategory) {
                showCategoryOnly()
            }
        }
        // Ignores other modules and any event that arrives while the lifecycle is CREATED, STARTED
        // or DESTROYED. For example, a totalCount of 3 stores the keyword and list and reruns the
        // header search over that list, while a totalCount of 1 or 0 opens the detail screen for
        // the first item, which may be null.
        Bus.observe<GoodsDetailBeanListInfo>().subscribe { info ->
            if (info.module_type != OrderType.sales.key) return@subscribe
            if (lifecycle.currentState == Lifecycle.State.CREATED ||
                lifecycle.currentState == Lifecycle.State.STARTED ||
                lifecycle.currentState == Lifecycle.State.DESTROYED
            )
                return@subscribe
            val total = info.totalCount!!
            when {
                total > 1 -> {
                    keywords = info.keywords
                    // Copies into a fresh list, so later changes to the event's list do not change
                    // goodsList.
                    goodsList = ArrayList<GoodsDetailBean>().apply { addAll(info.list ?: arrayListOf()) }
                    if (!keywords.isNullOrEmpty()) {
                        refreshKeywordHeader()
                    }
                }

                else -> {
                    val goods = info.list?.firstOrNull()
                    goods?.needShowGoodsInCartInfo = info.needShowGoodsInCartInfo
                    openSingleGoodsDetail(goods)
                }
            }
        }.addToBus(this)
        // A keyword passed in the intent starts a search right away, using any goods list that was
        // passed with it.
        if (!keywords.isNullOrEmpty()) {
            refreshKeywordHeader()
        }
    }

    /**
     * The view is inflated without a parent. Tapping it searches what is in the input at that
     * moment, not the stored keywords.
     */
    private fun createHeaderView(): View? {
        header_key = layoutInflater.inflate(R.layout.header_key_header, null)
        tvContent = header_key?.findViewById(R.id.tv_content)
        header_key?.setOnClickListener {
            showResult(searchGoodsInput.text.toString())
        }
        return header_key
    }

    // Shows the keyword header and searches within the goods passed in
    private fun refreshKeywordHeader() {
        val string = "搜索关键词：$keywords"
        // The fixed prefix is six characters long, so styling from index 6 to the end colours only
        // the keyword itself.
        tvContent?.text = string.createStyledSpannable(
            theme = R.dimen.sp_14,
            color = Color.parseColor("#FC770F"),
            start = 6,
            end = string.length
        )
        searchKeyAdapter.keyword = keywords!!
        // The keyword is also passed as fromSearchBarcode. goodsList is read when the posted task
        // runs, not when it is posted.
        postDelayedTask {
            showResult(
                keywords ?: "",
                goodsList = goodsList,
                fromSearchBarcode = keywords
            )
        }
    }

    override fun initListeners() {
        imgBack.setClickAction {
            finish()
        }
        searchGoodsInput.setOnClearClickListener {
            clearSearch()
        }
        layoutBack.setClickAction {
            finish()
        }
        tvKey.setClickAction {
            this.clearSearch()
            rvSearch.setVisibleOrGone(false)
        }

        // Checked once, when listeners are set. Scanning is allowed with either the goods-list add
        // permission or the cart select-goods permission.
        val hasAuthorization =
            AuthorizationRepository.hasElementAuthorization(
                AuthorizationPages.GoodsListPage.pageName,
                AuthorizationPages.GoodsListPage.Elements.add
            ) || AuthorizationRepository.hasElementAuthorization(
                AuthorizationPages.CartPage.pageName,
                AuthorizationPages.CartPage.Elements.selectGoods
            )
        imgScan.setClickAction {
            if (hasAuthorization) {
                startScan()
            }
        }
        // Without permission the scan button is dimmed and its click does nothing.
        if (hasAuthorization) imgScan.alpha = 1.0f else imgScan.alpha = 0.4f

        // Gaining focus hides the result panel. The suggestion list comes back only outside
        // straight-search mode and only when there is text.
        searchGoodsInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tvKey.setVisibleOrGone(false)
                llResult.setVisibleOrGone(false)
                val keyword = searchGoodsInput.text.toString()
                if (!SettingManager.isSearchModeStraightly()) {
                    rvSearch.setVisibleOrGone(keyword.isNotEmpty())
                }
                AndroidUtils.showSoftInput(searchGoodsInput, this@SearchGoodHomeActivity)
                imgScan.setVisibleOrGone(keyword.isEmpty())
                searchGoodsInput.setClearIconVisible(keyword.isNotEmpty())
            }
        }

        // Restores focusability, since showResult with loading makes the input unfocusable.
        // requestFocus then triggers the focus listener above.
        searchGoodsInput.setClickAction {
            searchGoodsInput.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }
            val keyword = searchGoodsInput.text.toString()
            imgScan.setVisibleOrGone(keyword.isEmpty())
        }

        searchGoodsInput.addTextChangedListener(object : NoOpTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()
                imgScan.setVisibleOrGone(text.isNullOrEmpty())
                // In straight-search mode no suggestions are shown, and clearing the text resets
                // the screen through clearSearch.
                if (SettingManager.isSearchModeStraightly()) {
                    rvSearch.setVisibleOrGone(false)
                    if (text.isNullOrEmpty()) {
                        clearSearch()
                    }
                } else {
                    rvSearch.setVisibleOrGone(!text.isNullOrEmpty())
                    llResult.setVisibleOrGone(false)
                    if (!text.isNullOrEmpty()) {
                        val string = "搜索关键词：$text"
                        tvContent?.text = string.createStyledSpannable(
                            theme = R.dimen.sp_14,
                            color = Color.parseColor("#FC770F"),
                            start = 6,
                            end = string.length
                        )
                        searchKeyAdapter.keyword = text
                        // Text longer than 8 characters still updates the header but requests no
                        // tags. For example, 9 characters stops here.
                        if (text.length > 8) {
                            return
                        }
                        val authInfo = AccountInfoCache.getAccountInfo()
                        // The tags come back through commonSearchReslut with type 2.
                        presenter.loadSearchTags(
                            SearchTagReq(
                                BaseConstant.userId,
                                authInfo?.userId,
                                text
                            )
                        )
                    }
                }

            }
        })
        // The focus filter runs after the 500 ms debounce, so text set while the input is
        // unfocused, as showResult does after clearing focus, starts no second search. AutoDispose
        // ends the stream with the lifecycle.
        if (SettingManager.isSearchModeStraightly()) {
            searchGoodsInput.textChanges()
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(500, TimeUnit.MILLISECONDS)
                .filter { keyword -> !keyword.isNullOrEmpty() && currentFocus == searchGoodsInput }
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : SimpleObserver<CharSequence>() {
                    override fun onNext(t: CharSequence) {
                        // Passing showLoading as false keeps focus and the keyboard, so the user
                        // can keep typing.
                        showResult(t.toString(), showLoading = false)
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                })
        }
        searchGoodsInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchGoodsInput.clearFocus()
                hideKeyboard(searchGoodsInput, BaseApplication.context)
                showResult(v.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Suggestion taps are tagged with the keyword source type; every other search uses the
        // default type.
        searchKeyAdapter.setOnItemClickListener { _, _, position ->
            searchGoodsInput.clearFocus()
            hideKeyboard(searchGoodsInput, BaseApplication.context)
            showResult(
                searchKeyAdapter.getItem(position).toString(),
                searchSourceType = SearchSourceType.keyword
            )

        }
    }

    /**
     * Builds a new bean carrying only the id, item id, buy info, cart-info flag and barcode. A
     * null goods gives a bean with null ids. The warehouse comes from the result fragment's
     * current request.
     */
    fun openSingleGoodsDetail(goods: GoodsDetailBean?) {
        val bean = GoodsDetailBean(goodsId = goods?.goodsId).apply {
            itemId = goods?.itemId
            buyInfo = goods?.buyInfo
            goods?.let { needShowGoodsInCartInfo = it.needShowGoodsInCartInfo }
            fromSearchBarcode = goods?.fromSearchBarcode
        }
        startActivityForResult<GoodsDetailActivity>(
            addGoodsRequestCode,
            "GOODSBEAN" to bean,
            "isFromPDA" to true,
            "warehouseId" to goodsSearchResultFragment.searchReq.warehouseId?.toLong()
        )
    }

    /**
     * Expects a non-empty list. Only the first item is sent, marked to show cart info, and the
     * cart tab is opened without waiting for a result.
     */
    fun openGoodsDetailList(it: List<GoodsDetailBean>) {
        startActivity<GoodsDetailActivity>(
            "GOODSBEAN" to it[0].apply { needShowGoodsInCartInfo = true },
            "SELECTTAB" to GoodsDetailActivity.cartTab,
            "warehouseId" to goodsSearchResultFragment.searchReq.warehouseId?.toLong()
        )
    }

    /**
     * Clears the previous code and marks a scan as requested before opening the scanner.
     */
    private fun startScan() {
        scanQrCode = null
        scanRequested = true
        startActivityForResult<HwScanQRCodeActivity>(scanRequestCode)
    }

    /**
     * setText runs only for non-empty text. The watcher's straight-mode branch calls clearSearch
     * again on empty text, and this check ends that loop after one round. performClick restores
     * focus through the click action.
     */
    fun clearSearch() {
        if (searchGoodsInput.text.toString() != "") {
            searchGoodsInput.setText("")
        }
        AndroidUtils.showSoftInput(searchGoodsInput, this@SearchGoodHomeActivity)
        tvKey.setVisibleOrGone(false)
        llResult.setVisibleOrGone(false)
        searchFilterFragment.requestSearchTags()
        searchGoodsInput.performClick()
    }


    fun showCategoryOnly() {
        vpSearch.currentItem = 1
        indicator.visibility = View.GONE
    }

    /**
     * Both entry points are thin wrappers over showResult with its default source type and loading
     * behaviour.
     */
    fun searchWithFilter(keyword: String, filter: FilterBean) {
        showResult(keyword, filter)
    }

    fun searchKeyword(keyword: String) {
        showResult(keyword)
    }

    /**
     * Every search ends here. For example, showResult("abc") hides the keyboard, starts the
     * search, writes "abc" into the input with the cursor at the end, and shows the result panel
     * with the scan button hidden.
     */
    fun showResult(
        keyword: String,
        filter: FilterBean? = null,
        goodsList: List<GoodsDetailBean>? = null,
        searchSourceType: Int? = SearchSourceType.normal,
        showLoading: Boolean = true,
        fromSearchBarcode: String? = null
    ) {
        // Leaving the input unfocusable stops it from taking focus back while results load. The
        // click action above makes it focusable again.
        if (showLoading) {
            searchGoodsInput.isFocusable = false
            searchGoodsInput.clearFocus()
            hideKeyboard(searchGoodsInput, this@SearchGoodHomeActivity)
        }

        goodsSearchResultFragment.startSearch(
            keyword,
            filter,
            goodsList?.toMutableList(),
            searchSourceType,
            showLoading,
            fromSearchBarcode = fromSearchBarcode
        )

        // The text is replaced only when it differs, which avoids a needless round through the
        // text watcher.
        if (keyword != searchGoodsInput.text.toString()) {
            searchGoodsInput.setText(keyword)
            searchGoodsInput.setSelection(keyword.length)
        }
        tvCancel.setVisibleOrGone(false)
        imgBack.setVisibleOrGone(true)
        llResult.setVisibleOrGone(true)
        rvSearch.setVisibleOrGone(false)

        // Read right after startSearch, so it reflects the fragment's state for this search.
        layoutBack.setVisibleOrGone(!goodsSearchResultFragment.isInitialLoad)
        searchGoodsInput.setClearIconVisible(keyword.length > 0)
        imgScan.setVisibleOrGone(keyword.isEmpty())
    }

    override fun commonSearchReslut(type: Int, result: List<String>) {
        // Only type 2 fills the suggestion list, and empty entries are dropped.
        if (type == 2) {
            val userTagList = mutableListOf<String>()
            userTagList.addAll(result.filter { !it.isNullOrEmpty() })
            searchKeyAdapter.setNewData(userTagList)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing code skips the lookup. A missing or empty code resets the scan state, so the
        // next scan starts clean.
        if (requestCode == scanRequestCode) {
            data?.getStringExtra("ScanQRCode")?.let {
                scanQrCode = it
                val barCodReq = BarCodeReq()
                barCodReq.barcode = it
                this.presenter.findGoodsByBarcode(
                    "web/goods-srv/v2/search/SearchGoods",
                    barCodReq
                )
            }
            if (data?.getStringExtra("ScanQRCode").isNullOrEmpty()) {
                scanQrCode = null
                scanRequested = false
            }
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = result
        }
    }

    override fun onCommonFindGoodsBeanListResult(
        path: String,
        goodsBeanList: GoodsDetailBeanListInfo
    ) {
        // A single hit opens the detail screen when it is multi, or whenever continuous scanning
        // is off. For example, with continuous scanning on, one non-multi hit opens the dialog
        // instead. Zero hits also open the dialog.
        if (path == "web/goods-srv/v2/search/SearchGoods") {
            val goodsBeanInfoList = goodsBeanList.list
            goodsBeanInfoList?.let {
                if (it.size == 1 && (it[0].getIsMulti() || !AppSettings.continuousSweepCode)) {
                    if (AppSettings.continuousSweepCode) {
                        openGoodsDetail(this, addCartRequestCode, it)
                    } else {
                        openGoodsDetail(this, addGoodsRequestCode, it)
                    }
                } else {
                    val dialog =
                        ScanAddCartDialogFragment.newInstance(goodsBeanInfoList)
                    dialog.onDissmissCallBack = {
                        if (AppSettings.continuousSweepCode && !it) {
                            startScan()
                        }
                    }
                    dialog.show(supportFragmentManager, "ScanAddCartDialogFragment")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the bus subscription that initPreViews registered with addToBus.
        Bus.removeSubscriptions(this)
    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
        if (path == "web/goodslib-srv/v1/goodslib/hxbgetgoods") {
            // In quick mode a dialog is shown and its back action rescans. Any other mode opens
            // the create screen and sets returnFromEdit, so onResume rescans afterwards.
            val addGoodsMode = SettingManager.settingResultInfo.operationSetting?.addGoodsMode
            if (addGoodsMode != HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY) {
                val intent = Intent(this, GoodsCreateOrEditActivity::class.java)
                intent.putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_ADD)
                intent.putExtra("goodsInLib", goods)
                startActivity(intent)
                returnFromEdit = true
            } else {
                val dialog = ScanAddGoodsDialogFragment.newInstance(goods)
                dialog.backMethod = { startScan() }
                dialog.show(supportFragmentManager, "QuickScanAddGoodsFragment")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before scanning, so each return from the create screen starts only
        // one scan.
        if (returnFromEdit) {
            returnFromEdit = false
            startScan()
        }
    }

    /**
     * Uses the same single-hit rule as the barcode result, but opens the detail screen without a
     * request code.
     */
    override fun onSearchGoodList(isRefresh: Boolean, result: SearchGoodListBean) {
        result.goods?.let {
            if (it.size == 1 && (it[0].getIsMulti() || !AppSettings.continuousSweepCode)) {
                openGoodsDetailList(it)
            } else {
                val dialog = ScanAddCartDialogFragment.newInstance(it)
                dialog.onDissmissCallBack = {
                    if (AppSettings.continuousSweepCode && !it) {
                        startScan()
                    }
                }
                dialog.show(supportFragmentManager, "ScanAddCartDialogFragment")
            }
        }
    }



    companion object {
        val searchPosition = "Search_position"
        val tag = "SearchGoodHomeActivity"
        /**
         * Marks the first item to show cart info and opens the cart tab for a result, using the
         * warehouse from the result fragment's current request.
         */
        private fun openGoodsDetail(
            activity: SearchGoodHomeActivity,
            requestCode: Int,
            list: List<GoodsDetailBean>
        ) {
            activity.startActivityForResult<GoodsDetailActivity>(
                requestCode,
                "GOODSBEAN" to list[0].apply { needShowGoodsInCartInfo = true },
                "SELECTTAB" to GoodsDetailActivity.cartTab,
                "warehouseId" to activity.goodsSearchResultFragment.searchReq.warehouseId?.toLong()
            )
        }
    }
}
