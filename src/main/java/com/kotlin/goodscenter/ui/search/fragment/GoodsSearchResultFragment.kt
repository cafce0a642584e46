/*
 * Shows goods search results in the refreshable goods list inherited from
 * BaseGoodsListRefreshFragment. Callers set the query through setSearchKeyword, setSearchKeywords,
 * startSearch or requestGoodsList. These write into the inherited searchReq or listReq, and then
 * refreshGoodsList or loadSearchGoodList runs. startSearch carries the in-stock choice over from
 * the previous searchReq filter.
 */
package com.kotlin.goodscenter.ui.search.fragment

import android.widget.RelativeLayout
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsListRefreshFragment

/**
 * 搜索结果列表页
 */
open class GoodsSearchResultFragment : BaseGoodsListRefreshFragment() {

    override fun renderGoodsList(list: List<GoodsDetailBean>?) {

    }

    override fun onAuthorizationLoaded(goodsListAuthorization: AuthorizationElements?) {

    }

    override fun setEmptyHolerView(controllSwipeItemMenuEnabled: Boolean) {
        //判断是否支持左滑 如果当前界面没有数据 不支持左滑
        recyclerView?.setSwipeItemMenuEnabled(!mItemList.isNullOrEmpty())
        val isEmptyData = mItemList.isNullOrEmpty()

        // The empty view is shown only when the list is empty, an activity is attached and
        // isSelectAll is true.
        if (isEmptyData && activity != null && isSelectAll) {
            var adapter = adapter
            if (adapter != null) {
                adapter.showQuickAdapterEmptyView(activity!!, R.drawable.defaultpage_image_sswjg_h,
                    "没有找到符合条件的结果"
                ) {
                    refreshGoodsList()
                }
            }
        }
    }

    override fun setComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsSearchResultFragment(this)
    }

    /*
    * 设置搜索关键词
    * */
    fun setSearchKeyword(keyWords: String?) {
        searchReq.keyword = keyWords
        refreshGoodsList()
    }


    fun setSearchKeywords(keyWords: String?) {
        listReq.keyWords = keyWords
        refreshGoodsList()
    }

    /*
    * 启动搜索
    * */
    fun startSearch(keyword: String, filter: FilterBean? = null, goodsList: MutableList<GoodsDetailBean>? = null, searchSourceType: Int?, showLoading: Boolean = true, fromSearchBarcode : String? = null) {

        // Example: with filter null and an old searchReq.filter.inStock of true, a new FilterBean
        // is made; with filter null and no old inStock, searchReq.filter becomes null.
        val tempFilter = filter ?: if (searchReq.filter?.inStock != null) FilterBean() else null
        // Must run before searchReq.filter is replaced below, because it copies the old inStock,
        // even a null one, over the passed filter's value.
        tempFilter?.inStock = searchReq.filter?.inStock
        this.goodsList = goodsList
        searchReq.filter = tempFilter
        searchReq.keyword = keyword
        // An explicit filter clears the keyword, so that search is sent without a keyword.
        if (filter != null) {
            searchReq.keyword = null
        }
        searchReq.searchSource = searchSourceType
        loadSearchGoodList(true, showLoading, fromSearchBarcode)
    }



    /*
    * 初始化头部视图  搜索不需要任何的头部视图
    * */
    override fun initHeaderView(mConterHeader: RelativeLayout?) {

    }

    /**
     * 根据条件加载商品列表
     *
     * @param goodsReq
     */
    fun requestGoodsList(goodsReq: GoodsDetailBeanListReq?) {
        // Only swaps the stored request; a null argument keeps the current listReq.
        if (goodsReq != null) {
            listReq = goodsReq
        }
    }


}
