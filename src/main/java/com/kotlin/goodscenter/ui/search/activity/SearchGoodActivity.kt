/*
 * Hosts a goods search screen: a search box, a keyword-suggestion list, a two-page pager with a
 * tag-filter fragment and a category-filter fragment, and a result fragment that is created by
 * reflection from an intent extra. Typed text either runs a debounced search directly or fills the
 * suggestion list through the presenter, depending on SettingManager.isSearchModeStraightly().
 * Every confirmed search goes through showReslut, which forwards to ResultCallback.startSearch and
 * swaps the visible layouts. Barcode scans and sales-type Bus events are resolved through
 * presenter callbacks, which open the detail screen, a cart dialog or the goods-create screen, and
 * may restart the scanner. initPreViews must create searchFragment before its results are used,
 * because calls made while it is still null do nothing.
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
import com.chad.library.adapter.base.BaseQuickAdapter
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
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setHintWithFontSize
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.AndroidUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.utils.ToastUtils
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
import app.search.ResultCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import net.lucode.hackware.magicindicator.MagicIndicator
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.TimeUnit

/**
 * Declared open so that subclasses can override showCartInfo, shouldShowCategory and
 * createResultFragment.
 */
open class SearchGoodActivity : BaseGoodsMvpActivity() {
    /**
     * SCAN_REQUEST_CODE is the only request code that onActivityResult checks here;
     * QUICK_REQUEST_CODE and ADD_CART_REQUEST_CODE are only passed on to GoodsDetailActivity.
     */
    val SCAN_REQUEST_CODE = 200
    val QUICK_REQUEST_CODE = 700
    val ADD_CART_REQUEST_CODE = 100
    companion object {
        val SEARCH_POSITION = "Search_position"
        val TAG = "SearchGoodActivity"
    }

    /**
     * Every view is looked up lazily on first access, so none of them may be touched before the
     * layout from getLayoutResId has been set.
     */
    private val searchRecycler: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_search) }
    private val resultLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_result) }
    private val backLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutBack) }
    private val backText: TextView by lazy { findViewById<TextView>(R.id.mTextBack) }
    private val searchResultContainer: FrameLayout by lazy { findViewById<FrameLayout>(R.id.fl_searchReslut) }
    private val searchPager: ViewPager by lazy { findViewById<ViewPager>(R.id.vp_search) }
    private val tabIndicator: MagicIndicator by lazy { findViewById<MagicIndicator>(R.id.indicator) }
    private val backImage: ImageView by lazy { findViewById<ImageView>(R.id.img_back) }
    private val cancelText: TextView by lazy { findViewById<TextView>(R.id.tv_cancle) }
    private val scanButton: FrameLayout by lazy { findViewById<FrameLayout>(R.id.img_saoma) }
    private val editContainer: FrameLayout by lazy { findViewById<FrameLayout>(R.id.fl_edit) }
    private val keyText: TextView by lazy { findViewById<TextView>(R.id.tv_key) }
    val searchEdit: ClearEditText by lazy { findViewById<ClearEditText>(R.id.search_goods_sch) }



    /**
     * Set after the goods-create screen is launched from onFindGoodsInLibResult; onResume clears
     * it and restarts the scanner.
     */
    var returnToScan = false
    open var showCartInfo: Boolean = false
    var authElements: AuthorizationElements? = null
    /**
     * Created reflectively in initPreViews, so calls made through ?. before then silently do
     * nothing.
     */
    protected var searchFragment: ResultCallback? = null
    var keywords: String? = null
    var header_key: View? = null
    var headerText: TextView? = null
    /**
     * scanCode holds the last scanned barcode, and scanStarted stays true while a scan result is
     * still being handled; onActivityResult resets both.
     */
    var scanCode: String? = null
    var scanStarted = false
    /**
     * The order must match the fragments list: index 0 is the tag filter and index 1 is the
     * category filter, which the page listener and showCategoryTab depend on.
     */
    var tabTitles = arrayListOf("关键词", "分类筛选")


    private val tagFragment: SearchFilterFragment by lazy { SearchFilterFragment() }
    private val categoriesFragment: CategoriesFilterGoodsFragment by lazy {
        CategoriesFilterGoodsFragment().apply {

           this.setSpecialMode(this@SearchGoodActivity.shouldShowCategory)

        }
    }
    /**
     * Building this list reads both lazy properties, so both filter fragments are created while
     * the activity object is being constructed, not when they are first shown.
     */
    private val fragments = mutableListOf<Fragment>(tagFragment, categoriesFragment)
    val searchKeyAdapter by lazy { SearchKeyAdapter() }
    var fragmentClassName = ""
    var goodsList = ArrayList<GoodsDetailBean>()
    /**
     * -1 means the extra was not supplied, and in that case no arguments are given to the result
     * fragment.
     */
    var receiptsType: Int = -1
    open var shouldShowCategory = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_seach_good_home
    }

    /**
     * Builds a fresh bean that copies only goodsId, itemId, buyInfo, the cart-info flag and
     * fromSearchBarcode. A null goods still opens the detail screen with a bean whose fields are
     * all null. The warehouse id comes from the result fragment's current search request.
     */
    fun openDetailFromPda(goods: GoodsDetailBean?) {
        val bean = GoodsDetailBean(goodsId = goods?.goodsId)
        bean.itemId = goods?.itemId
        bean.buyInfo = goods?.buyInfo
        if (goods != null) {
            bean.needShowGoodsInCartInfo = goods.needShowGoodsInCartInfo
        }
        bean.fromSearchBarcode = goods?.fromSearchBarcode
        AnkoInternals.internalStartActivityForResult(this, GoodsDetailActivity::class.java, ADD_CART_REQUEST_CODE,
            arrayOf<Pair<String, Any?>>(
                Pair("GOODSBEAN", bean),
                Pair("warehouseId", searchFragment?.buildSearchRequest()?.warehouseId?.toLong()),
                Pair("isFromPDA", true)
            )
        )
    }

    /**
     * Uses only list[0], so the list must not be empty. It sets needShowGoodsInCartInfo on that
     * element in place and starts the detail screen with the request code supplied by the caller.
     */
    private fun openSingleGoodsDetail(activity: SearchGoodActivity, requestCode: Int, list: List<GoodsDetailBean>) {
        AnkoInternals.internalStartActivityForResult(
            activity, GoodsDetailActivity::class.java, requestCode, arrayOf<Pair<String, Any?>>(
                Pair("GOODSBEAN", list[0].apply {
                    this.needShowGoodsInCartInfo = true
                }),
                Pair("SELECTTAB", GoodsDetailActivity.selectTabDefault),
                Pair("warehouseId", activity.searchFragment?.buildSearchRequest()?.warehouseId?.toLong())
            )
        )
    }

    /**
     * Same payload as openSingleGoodsDetail, but started without a request code, so no result
     * returns to onActivityResult.
     */
    fun openDetailFromSearch(it: List<GoodsDetailBean>) {

        AnkoInternals.internalStartActivity(
            this, GoodsDetailActivity::class.java, arrayOf<Pair<String, Any?>>(
                Pair("GOODSBEAN", it[0].apply {
                    this.needShowGoodsInCartInfo = true
                }),
                Pair("SELECTTAB", GoodsDetailActivity.selectTabDefault),
                Pair("warehouseId", searchFragment?.buildSearchRequest()?.warehouseId?.toLong())
            )
        )
    }

    override fun initListeners() {
        backImage.setClickAction {
            finish()
        }

        searchEdit.setOnClearClickListener {
            clearSearch()
        }

        backLayout.setClickAction {
            this.finish()
        }
        keyText.setClickAction {
            clearSearch()
            searchRecycler.setVisibleOrGone(false)
        }
        // Scanning is allowed if the user holds either the add-goods permission or the cart
        // select-goods permission; if they hold neither, only a toast is shown.
        scanButton.setClickAction{
            if(!AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName,
                    AuthorizationPages.GoodsListPage.Elements.add)
                &&
                !AuthorizationRepository.hasElementAuthorization(AuthorizationPages.stockCartPage.pageName,
                    AuthorizationPages.stockCartPage.Elements.selectGoods)){
                ToastUtils.showResource(R.string.no_add_goods_and_add_cart_permission)
                return@setClickAction
            }
            startScan()
        }
        searchEdit.setOnFocusChangeListener { v, hasFocus ->
            onSearchFocusChanged(v, hasFocus)
        }
        // showReslut sets isFocusable to false, so a tap has to turn focus back on before
        // requestFocus can succeed.
        searchEdit.setClickAction {
            searchEdit.isFocusable = true
            searchEdit.isFocusableInTouchMode = true
            searchEdit.requestFocus()
        }
        searchEdit.addTextChangedListener(object : NoOpTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString()
                // In straight mode the suggestion list stays hidden and searching is left to the
                // debounced stream below; emptying the box resets the screen through clearSearch.
                if(SettingManager.isSearchModeStraightly()){
                    if(keyword.isNullOrEmpty()){
                        clearSearch()
                    }
                    searchRecycler.setVisibleOrGone(false)
                }else{
                    resultLayout.setVisibleOrGone(false)
                    searchRecycler.setVisibleOrGone(!keyword.isNullOrEmpty())
                    if (keyword.isNullOrEmpty()) return
                    // The prefix before the keyword is 6 characters long, so styling runs from
                    // index 6 to the end and covers only the keyword. For example, "abc" gives a
                    // 9-character text that is styled over 6 to 9.
                    val text = "搜索关键词：$keyword"
                    headerText?.text = text.createStyledSpannable(
                        R.dimen.sp_14,
                        Color.parseColor("#FC770F"),
                        6,
                        text.length
                    )
                    searchKeyAdapter.keyword = keyword
                    // Suggestions are requested only for keywords of up to 8 characters. With
                    // "abcdefghi" (9 characters) the header and the adapter keyword still update,
                    // but no request is sent and the old suggestions stay.
                    if(keyword.length>8)return
                    presenter.loadSearchTags(SearchTagReq(BaseConstant.userId,AccountInfoCache.getAccountInfo()?.userId,keyword))
                }
            }
        })

        // Pressing the IME search key runs a full search and consumes the action; any other action
        // is passed on.
        searchEdit.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                showReslut(v.text.toString())
                true
            } else {
                false
            }
        }

        searchKeyAdapter.setOnItemClickListener { adapter, view, position ->
            onKeyItemClick(adapter, view, position)
        }
        //输入即搜索
        if(SettingManager.isSearchModeStraightly())
           // Emits 500 ms after typing stops. The filter drops empty text and any text set while
           // the box has no focus, so the programmatic setText calls in showReslut (after
           // clearFocus) and clearSearch do not start a second search. AutoDispose ends the
           // subscription with the activity lifecycle.
           searchEdit.textChanges()
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(500, TimeUnit.MILLISECONDS)
                .filter {
                    it.isNotEmpty() && currentFocus == searchEdit
                }
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object :SimpleObserver<CharSequence>(){
                    override fun onNext(t: CharSequence) {
                        // isLoading=false keeps focus and the keyboard so the user can keep
                        // typing.
                        showReslut(t.toString(), isLoading = false)
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                })

    }

    /**
     * Regaining focus returns the screen to input state: the result layout is hidden and, outside
     * straight mode, the suggestion list is shown again if there is text.
     */
    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            keyText.setVisibleOrGone(false)
            resultLayout.setVisibleOrGone(false)
            val keyword = searchEdit.text.toString()
            if(!SettingManager.isSearchModeStraightly())
                searchRecycler.setVisibleOrGone(keyword.isNotEmpty())
            AndroidUtils.showSoftInput(searchEdit, this)
            searchEdit.setClearIconVisible(keyword.isNotEmpty())
        }
    }

    private fun onKeyItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        searchEdit.clearFocus()
        hideKeyboard(searchEdit, BaseApplication.context)
        // The adapter item's toString() is used as the keyword, so items are expected to be plain
        // strings, as commonSearchReslut supplies.
        val keyword = adapter.getItem(position).toString()
        showReslut(keyword)
    }


    /**
     * Requires keywords to be non-null; it is only called after the non-empty check in
     * initPreViews. The search is deferred through postDelayedTask and passes along the preloaded
     * goodsList from the intent.
     */
    private fun showSearchKeyHeader() {
        val text = "搜索关键词：$keywords"
        headerText?.text = text.createStyledSpannable(
            R.dimen.sp_14,
            Color.parseColor("#FC770F"),
            6,
            text.length
        )
        searchKeyAdapter.keyword = keywords!!
        postDelayedTask {
            showReslut(this.keywords ?: "", goodsList = this.goodsList)
        }
    }

    fun clearSearch() {
        // Text is reset only when the box is not already empty, which avoids an extra
        // afterTextChanged callback.
        if (searchEdit.text.toString() != "") {
            searchEdit.setText("")
        }
        AndroidUtils.showSoftInput(searchEdit, this)
        keyText.setVisibleOrGone(false)
        resultLayout.setVisibleOrGone(false)
        tagFragment.requestSearchTags()
        // performClick runs the searchEdit click action, which makes the box focusable again and
        // requests focus.
        searchEdit.performClick()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        showCartInfo = intent.getBooleanExtra("showCartInfo", false)
        keywords = intent.getStringExtra("keywords")
        intent.getSerializableExtra("goods")?.let {
            goodsList = it as ArrayList<GoodsDetailBean>
        }
        fragmentClassName = intent.getStringExtra("searchFragmentName") ?: ""
        receiptsType = intent.getIntExtra("receiptsType", -1)
         val warehouseId = intent.getLongExtra("warehouseId",-1L)
        // searchFragmentName must be a fully qualified class with a no-argument constructor that
        // is both a Fragment and a ResultCallback; otherwise the lookup or one of the casts
        // throws.
        searchFragment = Class.forName(fragmentClassName).newInstance() as ResultCallback
        // The warehouse id defaults to -1 and is passed only when a receiptsType was supplied.
        if (receiptsType != -1) {
            (searchFragment as Fragment).arguments = Bundle().apply {
                putInt("receiptsType", receiptsType)
                putLong("warehouseId", warehouseId)
            }
        }
        setupIndicator(tabIndicator, tabTitles, searchPager)
        val adapter = TabFragmentPagerAdapter(supportFragmentManager, tabTitles, fragments)
        searchPager.adapter = adapter
        // A limit of 2 keeps both filter pages alive while the user swipes between them.
        searchPager.offscreenPageLimit = 2
        searchRecycler.layoutManager = LinearLayoutManager(this)
        searchKeyAdapter.addHeaderView(createHeaderView())
        searchRecycler.adapter = searchKeyAdapter
        supportFragmentManager.beginTransaction().add(R.id.fl_searchReslut, searchFragment as Fragment)
            .commit()
        // This path string is matched exactly in onAuthorizationElementsResult; changing one
        // without the other leaves authElements null.
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.CartPage.pageName)
        searchEdit.setHintWithFontSize("商品名称/货号/条码/卖点/自定义字段", R.dimen.dp_13)
        searchEdit.isFocusable = true
        searchEdit.isFocusableInTouchMode = true
        // In straight mode keyText is shown on the tag page (0) and hidden on the category page
        // (1); in the other mode page changes leave it alone.
        searchPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    if(SettingManager.isSearchModeStraightly())keyText.setVisibleOrGone(false)
                } else {
                    if(SettingManager.isSearchModeStraightly())keyText.setVisibleOrGone(true)
                }
            }
        })

        searchPager.currentItem = 0
        /**
         * 是否只显示分类Tab
         */
        val showCategory = intent.getBooleanExtra("showOnlyCategory", false)
        if (showCategory) {
            showCategoryTab()
        }
        // Handles only sales-type events, and only when the lifecycle state is neither CREATED,
        // STARTED nor DESTROYED. A totalCount above 1 runs a keyword search; otherwise the first
        // listed item, carrying the event's cart-info flag, opens in the detail screen.
        val disposable = Bus.observe<GoodsDetailBeanListInfo>().subscribe {

            if (it.module_type == OrderType.sales.key) {
                if(lifecycle.currentState == Lifecycle.State.CREATED || lifecycle.currentState == Lifecycle.State.STARTED || lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    return@subscribe
                }
                if (it.totalCount!! > 1) {
                    searchKeyword(it.keywords ?: "")

                } else {
                    openDetailFromPda(it.list?.firstOrNull()?.apply { this.needShowGoodsInCartInfo = it.needShowGoodsInCartInfo })
                }

            }
        }
        // Links the subscription to this activity so that Bus.removeSubscriptions in onDestroy can
        // dispose of it.
        disposable.addToBus(this)
        if (!keywords.isNullOrEmpty()) {

            showSearchKeyHeader()
        }
        // The scan button ends up hidden after setup, so its click action only runs if something
        // makes it visible again.
        scanButton.visibility = View.GONE
    }

    fun showCategoryTab() {
        searchPager.currentItem = 1
        tabIndicator.visibility = View.GONE
    }

    /**
     * Clicking the suggestion header searches the text currently in the box.
     */
    private fun createHeaderView(): View? {
        header_key = layoutInflater.inflate(R.layout.header_key_header, null)
        headerText = header_key?.findViewById<TextView>(R.id.tv_content)
        header_key?.setOnClickListener {


            showReslut(searchEdit.text.toString())
        }
        return header_key
    }

    /**
     * Central entry point for searching. With isLoading true it drops focus and the keyboard
     * before forwarding to the result fragment, then switches from the suggestion list to the
     * result layout.
     */
    fun showReslut(
        keyword: String,
        filter: FilterBean? = null,
        goodsList: List<GoodsDetailBean>? = null,
        isLoading: Boolean = true
    ) {
        if (isLoading) {
            searchEdit.isFocusable = false
            searchEdit.clearFocus()
            hideKeyboard(searchEdit,this)
        }
        searchFragment?.startSearch(keyword, filter,goodsList,isLoading)
        // Syncs the box only when the keyword differs and puts the cursor at the end. In straight
        // mode this setText also fires the text watcher.
        if (keyword != searchEdit.text.toString()) {
            searchEdit.setText(keyword)
            searchEdit.setSelection(keyword.length)
        }
        cancelText.setVisibleOrGone(false)
        backImage.setVisibleOrGone(true)
        resultLayout.setVisibleOrGone(true)
        searchRecycler.setVisibleOrGone(false)
        backLayout.setVisibleOrGone(true)
        searchEdit.setClearIconVisible(keyword.isNotEmpty())
    }

    /**
     * Only type 2 results fill the suggestion list, with blank entries removed; for example ["a",
     * "", "b"] becomes ["a", "b"].
     */
    override fun commonSearchReslut(type: Int, result: List<String>) {
        if (type != 2) return
        val tmp = ArrayList<String>()
        tmp.addAll(result.filter {
            it.isNotEmpty()
        })
        searchKeyAdapter.setNewData(tmp)
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authElements = result
        }
    }

    /**
     * A single result opens the detail screen if it is a multi item or continuous scanning is off.
     * Otherwise a cart dialog lists the results, and closing it with false while continuous
     * scanning is on starts the scanner again.
     */
    override fun onSearchGoodList(isRefresh: Boolean, result: SearchGoodListBean) {
         result.goods?.let { list ->
             if (list.size == 1 && (list[0].getIsMulti() || !AppSettings.continuousSweepCode)) {
                 openDetailFromSearch(list)
             } else {
                 val dialog =  ScanAddCartDialogFragment.newInstance(list)
                 dialog.onDissmissCallBack = {
                     if (AppSettings.continuousSweepCode && !it) {
                        startScan()
                     }
                 }
                 dialog.show(this.supportFragmentManager,"ScanAddCartDialogFragment")
             }
        }
    }

    /**
     * Barcode lookup result, matched by the path used in onActivityResult. It follows the same
     * single-or-dialog rule as onSearchGoodList, but starts the detail screen for a result:
     * QUICK_REQUEST_CODE (700) when continuous scanning is on, ADD_CART_REQUEST_CODE (100)
     * otherwise.
     */
    override fun onCommonFindGoodsBeanListResult(
        path: String,
        goodsBeanList: GoodsDetailBeanListInfo
    ) {
        if (path == "web/goods-srv/v2/search/SearchGoods") {
            goodsBeanList.list?.let { list ->
                if (list.size == 1 && (list[0].getIsMulti() || !AppSettings.continuousSweepCode)) {
                    openSingleGoodsDetail(
                        this,
                        if (AppSettings.continuousSweepCode) QUICK_REQUEST_CODE else ADD_CART_REQUEST_CODE,
                        list)
                } else {
                    val dialog =  ScanAddCartDialogFragment.newInstance(list)
                    dialog.onDissmissCallBack = {
                        if (AppSettings.continuousSweepCode && !it) {
                            startScan()
                        }
                    }
                    dialog.show(this.supportFragmentManager,"ScanAddCartDialogFragment")
                }
            }
        }
    }




    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
        if (path == "web/goodslib-srv/v1/goodslib/hxbgetgoods") {
            // Quick mode adds the library item through a dialog whose back action rescans. The
            // other mode opens the full create screen and sets returnToScan so that onResume
            // rescans on return.
            val isQuickMode = SettingManager.settingResultInfo.operationSetting?.addGoodsMode == HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
            if (isQuickMode) {
                var dailog = ScanAddGoodsDialogFragment.newInstance(goods)
                dailog.backMethod = {
                    startScan()
                }
                dailog.show(supportFragmentManager, "QuickScanAddGoodsFragment")
            } else {

                var intent = Intent(this, GoodsCreateOrEditActivity::class.java)
                intent.putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_ADD)
                intent.putExtra("goodsInLib", goods)
                startActivity(intent)
                returnToScan = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (returnToScan) {
            returnToScan = false;
            startScan()
        }
    }

    /**
     * Clears the previous barcode and marks a scan as in progress before launching the scanner
     * with no extras.
     */
    private fun startScan() {
        scanCode = null
        scanStarted = true
        AnkoInternals.internalStartActivityForResult(
            this,
            HwScanQRCodeActivity::class.java,
            SCAN_REQUEST_CODE,
            arrayOf<Pair<String, Any?>>()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SCAN_REQUEST_CODE) {
            if (data != null) {
                scanCode = data.getStringExtra("ScanQRCode")
                // A non-null barcode, even an empty one, is sent to the presenter; the result
                // comes back through onCommonFindGoodsBeanListResult.
                scanCode?.let {
                    val barCodeReq = BarCodeReq()
                    barCodeReq.barcode = it
                    presenter.findGoodsByBarcode("web/goods-srv/v2/search/SearchGoods", barCodeReq)
                }
            }
            if (data != null) {
                val scanResult = data.getStringExtra("ScanQRCode")

                // A non-empty scan returns early, so scanStarted stays true while the lookup is
                // pending. A cancelled or empty scan falls through, and both scan fields are
                // reset.
                if(!scanResult.isNullOrEmpty())
                    return
            }

            scanCode = null
            scanStarted = false
        }
    }

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectSearchGoodActivity(this)
    }

     /**
      * Searches the given keyword with focus and the keyboard dropped (isLoading defaults to
      * true); the Bus handler uses this for events listing more than one item.
      */
     fun searchKeyword(keyword: String) {
        showReslut(keyword)

    }

    /**
     * Same as searchKeyword, with a filter passed through to the result fragment.
     */
    fun searchWithFilter(keyword: String,filter: FilterBean) {
        showReslut(keyword,filter)

    }
    /**
     * Returns a new GoodsSearchResultFragment by default; open and protected so that subclasses
     * can supply another result fragment.
     */
    open protected fun createResultFragment():GoodsSearchResultFragment{
        return GoodsSearchResultFragment()
    }

}
