/*
 * Lets the user type a keyword, searches places through AddressPresenter and lists the Poi
 * results, then returns the tapped Poi to the caller as the activity result. Coordinates from the
 * starting Intent narrow each query, and every text change sends a new one. Results arrive through
 * the AddressView callback onSearchResult, which refills the list or shows the no-result panel.
 */
package com.zenvidex.xstore.ui.location

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.user.AdressInfo
import com.kotlin.base.data.protocol.user.Poi
import com.kotlin.base.data.protocol.user.SearchAressResult
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.widgets.ClearEditText
import com.kotlin.base.widgets.RecyclerViewDivider
import com.zenvidex.xstore.R
import com.zenvidex.xstore.adapter.AdressChooseAdapter
import com.zenvidex.xstore.injection.component.DaggerLocationComponent
import com.zenvidex.xstore.presenter.AddressPresenter
import app.client.di.ClientServiceModule
import address.view.AddressView

class SearchAdressActivity : BaseMvpActivity<AddressPresenter>(), AddressView {


    /**
     * Read from the "varlat" and "varlng" extras in initPreData. If either is null, no query
     * carries the nearby bound.
     */
    var lat: String? = null
    var lng: String? = null
    /**
     * Holds the trimmed text of edtKeyWord and is updated on each change. It is null only until
     * the first change, and the search key action reuses it.
     */
    private var keyword: String? = null

    /**
     * Each view is found on first access, so none may be touched before the layout from
     * getLayoutResId is set.
     */
    private val ll_no_result: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ll_no_result)
    }
    /**
     * Set in initAdapter. onSearchResult and the click handler both use it, so results must not
     * arrive before initAdapter has run.
     */
    private lateinit var mAdapter: AdressChooseAdapter

    private val mAddressGoodsRv: RecyclerView by lazy {

        findViewById<RecyclerView>(R.id.mAddressGoodsRv)
    }
    private val search_goods_nav: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.search_goods_nav)
    }
    private val edtKeyWord: ClearEditText by lazy {
        findViewById<ClearEditText>(R.id.edtKeyWord)
    }
    private val ibtn_back: ImageView by lazy {
        findViewById<ImageView>(R.id.ibtn_back)
    }

    /**
     * @param keyword 搜索的关键字
     */
    private fun searchPoi(keyword: String?) {
        // Only a null keyword is skipped. Whitespace-only input reaches here as an empty string
        // and is still sent.
        if (keyword != null) {
            var poi: String? = null
            if (lat != null && lng != null) {
                // With lat "31.2" and lng "121.5" this gives "nearby(31.2,121.5,1000)". Without
                // both coordinates, poi stays null.
                poi = "nearby(" + lat + "," + lng + ",1000)"
            }
            // Nothing is returned here; the results reach the screen through onSearchResult.
            presenter.searchAddress("https://apis.map.qq.com/ws/place/v1/search?page_size=100&page_index=1&orderby=_distance&key=YOUR_TENCENT_MAP_KEY", keyword, poi)
        }
    }

    private fun initSearchListeners() {
        edtKeyWord.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Trims every character up to and including a space, control characters too, and
                // then searches. Each keystroke therefore issues a query.
                keyword = s.toString().trim { it <= ' ' }
                searchPoi(keyword)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        // Only IME_ACTION_SEARCH is consumed. Other actions return false so their default handling
        // still runs.
        edtKeyWord.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchPoi(keyword)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

    }

    private fun initAdapter() {
        mAddressGoodsRv.setLayoutManager(LinearLayoutManager(this))
        mAdapter = AdressChooseAdapter(this)
        //第四个参数为分割线的颜色
        val dividerColor = ContextCompat.getColor(applicationContext, R.color.theme_color_bg_up_pda_line)
        val divider = RecyclerViewDivider(this,
                LinearLayoutManager.VERTICAL, 2, dividerColor)
        //添加分割线
        mAddressGoodsRv.addItemDecoration(divider)
        //加载adapter
        mAddressGoodsRv.adapter = mAdapter
        // Starts with an empty list so the adapter has data before the first search result
        // arrives.
        mAdapter.setData(ArrayList())

        mAdapter.clickListener = (object : BaseItemRecycViewAdaper.OnItemClickListener<Poi> {
            override fun onItemClick(poi: Poi?, position: Int) {
                val intent = Intent()
                // The caller reads the chosen Poi from the result Intent under "ADRESS_SELECT".
                // setResult runs before finish so the result is delivered with it.
                intent.putExtra("ADRESS_SELECT", poi)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        this.lat = intent?.getStringExtra("varlat")
        this.lng = intent?.getStringExtra("varlng")
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        initSearchListeners()
        // The listeners are attached before the adapter exists. A search only starts on text
        // input, which comes after initAdapter has run.
        initAdapter()
        ibtn_back.setOnClickListener { finish() }
    }

    override fun injectComponent() {
        DaggerLocationComponent.builder()
                .activityComponent(activityComponent)
                .clientServiceModule(ClientServiceModule())
                .build().injectSearchAdressActivity(this)
        // Runs after injectSearchAdressActivity so the view is handed to the injected presenter.
        presenter.setView(this@SearchAdressActivity)
    }

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    override fun getTitleBar(): View? {
        return search_goods_nav
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_search_addr
    }

    override fun onSearchResult(result: SearchAressResult) {
        var emptyView = false
        // Null data and empty data both show ll_no_result. For example, an empty list shows the
        // panel and also clears old rows through setData below.
        if (result.data == null) {
            emptyView = true
        } else if (result.data!!.size == 0) {
            emptyView = true
        }

        if (emptyView) {
            ll_no_result.setVisibleOrGone(true)
        } else {
            ll_no_result.setVisibleOrGone(false)
        }

        // When data is null, the list is cleared so no previous results stay in it.
        result.data?.let {
            mAdapter.setData(result.data!!)
        }
        if (result.data == null) {
            mAdapter.setData(ArrayList())
        }
    }

    override fun onAddressInfo(result: AdressInfo) {
    }
}
