/*
 * Search screen for promotion sharing. It reads the caller's selection from the shareSelectedGoods
 * extra and hands it to a GoodsPromotionSearchResultFragment. When the screen closes, it returns
 * that fragment's selectedGoods2 under the same key with RESULT_OK.
 */
package com.kotlin.marketing.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.kotlin.goodscenter.ui.search.fragment.GoodsSearchResultFragment

class GoodsPromotionSearchHomeActivity : SearchGoodHomeActivity() {
    private var showCartInfoValue: Boolean = false
    private var pdaSearchEnabled: Boolean = true
    var selectedGoods: ArrayList<GoodsDetailBean>? = null
    /**
     * The getter always returns true. The setter stores into pdaSearchEnabled, which the getter
     * does not read.
     */
    override var pdaSearch: Boolean get() = true
        set(value) {
        pdaSearchEnabled = value
    }

    override var showCartInfo: Boolean get() = false
        set(value) {
        showCartInfoValue = value
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        selectedGoods =
            intent.getSerializableExtra("shareSelectedGoods") as ArrayList<GoodsDetailBean>
    }

    override fun createSearchResultFragment(): GoodsSearchResultFragment {
        return GoodsPromotionSearchResultFragment().apply {
            // Because pdaSearch is always true, the result fragment is created with initial load
            // on. A missing selection becomes an empty list.
            isInitialLoad = pdaSearch
            selectedGoods2 = selectedGoods ?: arrayListOf()
        }
    }

    override fun finish() {
        val data = Intent()
        val dataset=goodsSearchResultFragment.selectedGoods2
        data.putExtra("shareSelectedGoods", dataset)
        setResult(Activity.RESULT_OK, data)
        super.finish()
    }

    /**
     * Puts the same result as finish(), so the caller gets the current selection whether the
     * screen closes through finish or through back.
     */
    override fun onBackPressed() {
        val data = Intent()
        val dataset=goodsSearchResultFragment.selectedGoods2
        data.putExtra("shareSelectedGoods", dataset)
        setResult(Activity.RESULT_OK, data)
        super.onBackPressed()
    }

    override fun isNavigationBarDark(): Boolean? = false
}
