package com.kotlin.goodscenter.ui.detail.fragment

import android.view.View
import android.widget.TextView
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment

/**
 * 商品详情的商品页签: 名称、编号、各单位价格、库存, 下方是库存与成本调整(GoodsAdjustFragment)
 */
class GoodsDetailTabFragment : BaseGoodsMvpFragment() {

    private val adjustFragment = GoodsAdjustFragment()
    private var goods: GoodsDetailBean? = null
    private var tvGoodsName: TextView? = null
    private var tvGoodsNumber: TextView? = null
    private var tvGoodsPrice: TextView? = null
    private var tvGoodsStock: TextView? = null

    override fun setComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsDetailTabFragment(this)
    }

    override fun getLayoutId() = R.layout.fragment_goods_detail_tab

    override fun initViews(view: View) {
        tvGoodsName = view.findViewById(R.id.tvGoodsName)
        tvGoodsNumber = view.findViewById(R.id.tvGoodsNumber)
        tvGoodsPrice = view.findViewById(R.id.tvGoodsPrice)
        tvGoodsStock = view.findViewById(R.id.tvGoodsStock)
        adjustFragment.arguments = arguments
        childFragmentManager.beginTransaction().replace(R.id.goodsAdjustContainer, adjustFragment).commitAllowingStateLoss()
        bind()
        // the stock-and-cost part draws once it has the goods and the store's price types
        mPresenter.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList", showLoding = false)
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
        if (adjustFragment.isAdded) adjustFragment.onCommonPriceTypeListResult(path, result)
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        goods = result
        bind()
        if (adjustFragment.isAdded) adjustFragment.onCommonGoodsDetailResult(path, result)
    }

    private fun bind() {
        val g = goods ?: return
        tvGoodsName?.text = g.goodsName
        tvGoodsNumber?.text = g.goodsNumber
        tvGoodsPrice?.text = g.priceLists?.joinToString("  ") { "${it.priceType ?: ""} ${it.price}/${it.unitName}" }
        tvGoodsStock?.text = g.inventoryStr
    }
}
