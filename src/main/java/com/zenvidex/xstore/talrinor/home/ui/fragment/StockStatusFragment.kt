/*
 * Hosts one StockFragment child in the stock tab, under a header with a home-menu button and a
 * search button. Because isLazyLoad returns true, lazyLoad attaches the child and subscribes to
 * bottom-tab clicks; a click at position 1 for the stock module refreshes the child's cart info.
 * Becoming visible, an outside call to refreshStock, or a return from the search screen each ask
 * the same child to reload under its own conditions. The bus subscription is tied to this fragment
 * and is removed in onDestroy.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.fragment.BaseFragment
import com.kotlin.goodscenter.ui.search.activity.SearchGoodActivity
import com.zenvidex.xstore.talrinor.R

import org.jetbrains.anko.internals.AnkoInternals

class StockStatusFragment : BaseFragment() {
    
    /**
     * Lazy, so lazyLoad, the visibility hook, refreshStock and onActivityResult all reach one
     * shared instance, created with force refresh on; the first access from any of them creates
     * it.
     */
    val stockFragment by lazy { StockFragment().apply { setForceRefresh(true) } }
    
    private lateinit var imgViewHome: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var imgViewSearch: ImageView
    private lateinit var layoutTitle: LinearLayout
    private lateinit var flytContent: FrameLayout
    private lateinit var layoutContent: RelativeLayout
    
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            stockFragment.reloadIfFlagged()
        }
    }
    
    override fun lazyLoad() {
        super.lazyLoad()
        // commitAllowingStateLoss lets the replace run even after state has been saved, at the
        // price of the change not being restored.
        childFragmentManager.beginTransaction().replace(R.id.flytContent, stockFragment).commitAllowingStateLoss()
        Bus.observe<HomeBottomTabClickEvent>()
            .subscribe {
                // Events for other modules are ignored, so only stock-tab clicks reach the child.
                if (it.module_type != OrderType.stock.key)
                    return@subscribe
                when (it.position) {
                    // 库存tab被选中
                    1 -> {
                        stockFragment.refreshCartInfo()
                    }
                }
            }
            .addToBus(this)
    }
    
    override fun isLazyLoad(): Boolean {
        return true
    }
    
    override fun getLayoutId(): Int = R.layout.fragment_stock_status
    
    override fun initViews(view: View) {
        imgViewHome = view.findViewById(R.id.imgViewHome)
        tvTitle = view.findViewById(R.id.tvTitle)
        imgViewSearch = view.findViewById(R.id.imgViewSearch)
        layoutTitle = view.findViewById(R.id.layoutTitle)
        flytContent = view.findViewById(R.id.flytContent)
        layoutContent = view.findViewById(R.id.layoutContent)
    }
    
    override fun setListeners() {
        super.setListeners()
        
        imgViewHome.setOnClickListener { onHomeClick() }
        imgViewSearch.setOnClickListener { startSearch() }
    }
    
    private fun onHomeClick() {
        Bus.post(HomeMenuEvent())
    }
    
    private fun startSearch() {
        
        // The searchFragmentName extra carries StockFragment's class name to the search screen;
        // its result comes back to onActivityResult under SEARCH_REQUEST_CODE.
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                SearchGoodActivity::class.java,
                arrayOf("searchFragmentName" to StockFragment::class.java.name)
            ),
            SEARCH_REQUEST_CODE
        )
        
    }
    
    override fun loadAsyncData() {
        super.loadAsyncData()
    
    
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Drops the tab-click subscription registered with addToBus(this) in lazyLoad.
        Bus.removeSubscriptions(this)
    }
    
    companion object {
        private val SEARCH_REQUEST_CODE = 600
        /**
         * Exposes the private request code so other code can match results from this search.
         */
        val requestCode get() = SEARCH_REQUEST_CODE
        
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other request codes leave the child untouched.
        if (requestCode == SEARCH_REQUEST_CODE) {
            stockFragment.reloadIfSortChanged()
        }
    }
    
    /**
     * Public entry for outside callers; it applies the same reload-if-flagged rule as becoming
     * visible.
     */
    fun refreshStock() {
        stockFragment.reloadIfFlagged()
    }
}
