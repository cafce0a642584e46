/*
 * Shows hot and history search words as tappable tag rows and turns a tapped tag into a search on
 * the host activity. initData asks the presenter for both word lists. The results come back
 * through commonSearchReslut, which fills the lists, rebuilds the matching tag adapter and then
 * schedules the soft keyboard. initViews must bind both TagFlowLayouts before setListeners or
 * either refresh method runs, because these layouts are lateinit.
 */
package com.kotlin.goodscenter.ui.search.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.utils.AndroidUtils
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.SearchTagReq
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.search.activity.SearchGoodActivity
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class SearchFilterFragment : BaseGoodsMvpFragment() {

    /**
     * These lateinit layouts are assigned in initViews, and using them earlier throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var historyTagLayout: TagFlowLayout
    private lateinit var hotTagLayout: TagFlowLayout
    /**
     * The tag click listeners look up these lists by position at click time, so they must stay in
     * step with the adapters' contents.
     */
    private var historyTags: MutableList<String> = mutableListOf()
    private var hotTags: MutableList<String> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_filter
    }

    override fun setComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectSearchFilterFragment(this)
    }

    /* 搜索框延迟 150ms 后处理软键盘 */
    private fun hideKeyboard() {
        // For SearchGoodHomeActivity, this is skipped while the activity is finishing or
        // destroyed. If searchGoodsInput is null, nothing is posted. The 150 ms post calls
        // showSoftInput rather than hiding anything.
        if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
            if (activity is SearchGoodHomeActivity) {
                val homeActivity = activity as SearchGoodHomeActivity
                homeActivity.searchGoodsInput?.postDelayed({ showHomeKeyboard(homeActivity) }, 150)
            }
        }
        // For SearchGoodActivity, the post is made without the finishing or destroyed check.
        if (activity != null && activity is SearchGoodActivity) {
            val searchActivity = activity as SearchGoodActivity
            searchActivity.searchEdit.postDelayed({ showSearchKeyboard(searchActivity, this) }, 150)
        }
    }

    private fun showHomeKeyboard(mActivity: SearchGoodHomeActivity) {
        AndroidUtils.showSoftInput(mActivity.searchGoodsInput, mActivity)
    }

    private fun showSearchKeyboard(mActivity: SearchGoodActivity, mFragment: SearchFilterFragment) {
        AndroidUtils.showSoftInput(mActivity.searchEdit, mActivity)
    }

    private fun performSearch(key: String) {
        // A host of any other activity type makes a tapped tag do nothing.
        if (activity is SearchGoodHomeActivity) {
            (activity as SearchGoodHomeActivity).searchKeyword(key)
        } else if (activity is SearchGoodActivity) {
            (activity as SearchGoodActivity).searchKeyword(key)
        }
    }

    /*
    * 初始化页面展示数据
    * */
    override fun initData(savedInstanceState: Bundle?) {

        // The hot-word request carries only BaseConstant.userId.
        mPresenter.loadHotSearchWords(SearchTagReq(BaseConstant.userId))

        // The history request also passes the cached account's userId, which is null when no
        // account info is cached.
        mPresenter.loadSearchHistory(SearchTagReq(BaseConstant.userId, AccountInfoCache.getAccountInfo()?.userId))
    }

    /*
    * 查询提示热度，历史记录  方法回调
    * */
    override fun commonSearchReslut(type: Int, result: List<String>) {
        // Type 0 appends hot words without clearing, so a second result adds to the first. Type 1
        // replaces the history. Any other type changes no list, but the keyboard is still
        // scheduled.
        when (type) {
            0 -> {
                hotTags.addAll(result)
                refreshHotTags()
            }
            1 -> {
                historyTags.clear()
                historyTags.addAll(result)
                refreshHistoryTags()
            }
        }
        hideKeyboard()
    }

    /* 初始化界面标签显示*/
    override fun initViews(view: View) {
        historyTagLayout = view.findViewById(R.id.tag_history)
        hotTagLayout = view.findViewById(R.id.tag_hot)
    }

    /* 初始化界面标签 Item点击 监听  */
    override fun setListeners() {
        // Returning true marks the tag click as handled.
        historyTagLayout.setOnTagClickListener { _, position, _ ->
            performSearch(historyTags[position])
            true
        }
        hotTagLayout.setOnTagClickListener { _, position, _ ->
            performSearch(hotTags[position])
            true
        }
    }

    /* 历史搜索标签显示*/
    private fun refreshHistoryTags() {
        // A new adapter is built over the current historyTags object on each refresh.
        historyTagLayout.adapter = object : TagAdapter<String>(historyTags) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                // The item layout's root must be a TextView, or this cast throws.
                return (layoutInflater.inflate(R.layout.layout_search_filter_item, parent, false) as TextView).apply {
                    text = t
                }
            }
        }
    }

    /* 热门搜索标签显示*/
    private fun refreshHotTags() {
        hotTagLayout.adapter = object : TagAdapter<String>(hotTags) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                return (layoutInflater.inflate(R.layout.layout_search_filter_item, parent, false) as TextView).apply {
                    text = t
                }
            }
        }
    }

    /**
     * Only the field is replaced. The shown tags change when refreshHotTags next builds an
     * adapter.
     */
    fun setHotTags(hotPorductTagNames: MutableList<String>) {
        hotTags = hotPorductTagNames
    }

    fun setHistoryTags(keywords: MutableList<String>) {
        this.historyTags = keywords
    }

    /**
     * Sends the same history request as initData. A reply of type 1 replaces historyTags.
     */
    fun requestSearchTags() {
        mPresenter.loadSearchHistory(SearchTagReq(BaseConstant.userId, AccountInfoCache.getAccountInfo()?.userId))
    }

    /**
     * Returns the list itself, not a copy, so later appends are visible to the caller.
     */
    fun getHotTags(): List<String> {
        return hotTags
    }

    fun getHistoryTags(): List<String> {
        return historyTags
    }
}
