package com.kotlin.goodscenter.ui.detail.fragment

import android.view.View
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment

/**
 * 商品详情的商品页签: 库存与成本调整(GoodsAdjustFragment), 其卡片显示名称、价格与库存
 */
class GoodsDetailTabFragment : BaseGoodsMvpFragment() {

    private val adjustFragment = GoodsAdjustFragment()

    override fun setComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsDetailTabFragment(this)
    }

    override fun getLayoutId() = R.layout.fragment_goods_detail_tab

    override fun initViews(view: View) {
        adjustFragment.arguments = arguments
        childFragmentManager.beginTransaction().replace(R.id.goodsAdjustContainer, adjustFragment).commitAllowingStateLoss()
        // the stock-and-cost part draws once it has the goods and the store's price types
        mPresenter.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList", showLoding = false)
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
        if (adjustFragment.isAdded) adjustFragment.onCommonPriceTypeListResult(path, result)
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        if (adjustFragment.isAdded) {
            adjustFragment.onCommonGoodsDetailResult(path, result)
            // goods reloaded after an adjustment: the part has drawn (its rights are in), so it draws them again
            adjustFragment.authorizationPages?.let { adjustFragment.onAuthorizationElementsResult(path, it) }
        }
    }
}
