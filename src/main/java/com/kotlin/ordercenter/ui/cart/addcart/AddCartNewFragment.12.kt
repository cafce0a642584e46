package com.kotlin.ordercenter.ui.cart.addcart

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import addcart.nav.AddCartView
import app.pda.PdaScanListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ui.fragment.LazyFragment
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, PdaScanListener {
    private lateinit var sku_layout3: RecyclerView
    // 商品详情
    @Volatile
    private var goodsDetail: GoodsDetailBean? = null
    // 商品价格信息
    @Volatile
    private var priceTypeListInfo: PriceTypeListInfo? = null
    private lateinit var optionLayout1: LinearLayout
    // 价格类型ID
    @Volatile
    private var defaultPriceTypeId: Long? = null
    // 商品数量
    private lateinit var number_edit: LimitEditText
    private lateinit var priceUnit2: TextView
    private lateinit var new_price_text: TextView
    private lateinit var lastInfo: TextView
    private var remarkRequestCode = 100

    companion object {
        fun getFragmentTag(): String {
            return tagName()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        adjustHeaderLayout()
        // Only purchase orders relabel the price field.
        if (BaseConstant.orderType == OrderType.purchase.key) {
            new_price_text.text = "进价"
        }
        sku_layout3.layoutManager = LinearLayoutManager(context)

        number_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, including clearing the field.
                refreshCartState()
            }
        })
    }

    override fun clearInput() {
        // The force flag is set before reloadLazily so that call sees it.
        LazyFragment.setForceLoad(true)
        reloadLazily()
    }

    override fun handleBarCode(barCode: String?): Boolean {
        if (checkStockPermission(barCode)) return true
        // A null or empty code returns true without any lookup.
        if (barCode.isNullOrEmpty()) return true
        val bean = goodsDetail?.barcodeLists?.find { it.barcode == barCode }
        // A match needs the scanned barcode in the loaded goods detail and its unit equal to the
        // currently selected unit. With no goods detail loaded, this is false.
        return bean != null && bean.unitId == getCurrentUnitId()
    }

    fun getDefaultPriceTypeId(): Long? {
        if (defaultPriceTypeId == null) {
            priceTypeListInfo?.prices?.forEach {
                if (it.isDefault == true) {
                    setSelectedUnitId(it.priceTypeId)
                    // Only the first price marked default is applied, and the result is then read
                    // again through this method. With no price info, or no price marked default,
                    // the result stays null.
                    return getDefaultPriceTypeId()
                }
            }
        }
        return defaultPriceTypeId
    }
}
