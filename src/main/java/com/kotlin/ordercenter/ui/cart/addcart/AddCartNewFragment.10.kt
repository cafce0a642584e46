package com.kotlin.ordercenter.ui.cart.addcart

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import addcart.nav.AddCartView
import app.pda.PdaScanListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.clearDrawables
import com.kotlin.base.ext.setDrawables
import com.kotlin.base.ext.setVisible
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.goodscenter.ui.detail.fragment.AdjustChooseStockPop
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.OptionAdapter1
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import razerdp.basepopup.BasePopupWindow

/**
 * 加入购物车(新)
 */
@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, PdaScanListener {

    private var goodsId: Long? = null
    private var firstId: Long? = null
    @Volatile
    private var goodsDetail: GoodsDetailBean? = null

    /**
     * sku的规格内容
     */
    private lateinit var sku_layout3: RecyclerView

    private lateinit var number_edit: LimitEditText

    private lateinit var new_price_edit: LimitEditText

    private lateinit var sale_edit: LimitEditText

    private lateinit var priceUnit2: TextView

    private lateinit var unitText: TextView

    private lateinit var attr_name3: TextView

    private lateinit var single_add_layout: View

    private lateinit var intercept_view: View

    private lateinit var sale_price_layout: LinearLayout

    private lateinit var line_pop: View

    private lateinit var singleGoodsAmount: TextView

    private var adjustStockPop: AdjustChooseStockPop? = null

    private lateinit var store_select: TextView

    private var authorizationElements: AuthorizationElements? = null

    /**
     * 扫到当前商品的条码时修改数量
     */
    override fun onBarCodeScanned(barCode: String?): Boolean {
        // Returns false so the scan is not handled here while cumulative PDA scanning is off.
        if (!BaseConstant.isPdaScanCumSum()) {
            return false
        }
        goodsDetail?.let {
            //只处理非多规格商品
            if (!it.isMultiArr) {
                val hasBarcode = goodsDetail?.barcodeLists?.firstOrNull { it.barcode == barCode }
                //判断条码的单位是否为当前单位
                val unselectItem = hasBarcode?.unitId == getCurrentUnitId()
                //查看是否选中的商品已经在购物车中了
                val inCart = !(goodsDetail?.goodsInCart?.itemId.isNullOrEmpty() &&
                        goodsDetail?.itemId.isNullOrEmpty())
                // The scan is consumed only if the barcode belongs to this goods and at least one
                // holds: its unit is the current unit, the stock permission check passes, or the
                // goods is already in the cart. It then adds 1 to the quantity and returns true.
                if (hasBarcode != null && (unselectItem || checkStockPermission(barCode) || inCart)) {
                    changeNumber(number_edit, 1.0)
                    return true
                }
            }
        }
        return false
    }

    private fun refreshSkuOptions(id: Long, id1: Long?) {
        var id = id
        var id1 = id1
        this@AddCartNewFragment.firstId = id
        this@AddCartNewFragment.goodsId = id1
        // The saved firstId and goodsId keep the ids as passed in. Only the local copies are
        // narrowed to match the depth of the first SKU's properties.
        goodsDetail?.skus?.let { skus ->
            skus[0].skuProperties?.let {
                // The label always shows the name of the last property level.
                attr_name3.text = it[it.size - 1].attrName
                // With one property level, the list is requested as getSkuList(0, null). With two
                // levels, the second id is dropped.
                if (it.size == 1) {
                    id = 0
                    id1 = null
                } else if (it.size == 2) {
                    id1 = null
                }
            }

            intercept_view.run {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }

            getSkuList(id, id1)?.run {
                val adapter = OptionAdapter1(
                    this,
                    getSkuNumbers(),
                    thirdCallBack, true
                ).apply {
                    setNegativeCheckEnabled(false)
                    setGoodsUnits(getGoodsDetail()?.goodsUnit ?: arrayListOf())
                    setAssistantId(getCurrentUnitId() ?: -1)
                }

                sku_layout3.adapter = adapter

                var curGoodsUnit =
                    getGoodsDetail()?.goodsUnit?.first { it.unitId == getCurrentUnitId() }
                // The unit ratio is applied only when the adapter has items and a goods unit
                // matches the current unit id.
                if (curGoodsUnit != null && getItemCount() != 0) {
                    if (sku_layout3.adapter is OptionAdapter1)
                        curGoodsUnit.conversionNumber?.let {
                            (sku_layout3.adapter as OptionAdapter1).ratio = it.toDouble()
                            (sku_layout3.adapter as OptionAdapter1).notifyDataSetChanged()
                        }
                }
            }
        }
    }

    /**
     * rId 为空时禁用门店选择并去掉图标
     */
    private fun loadSkuProperties(rId: Int?) {
        // A null rId disables store_select and removes its icons. Otherwise it is enabled with rId
        // as the right drawable.
        rId.let {
            if (it == null)
                store_select.run {
                    isEnabled = false
                    clearDrawables()
                }
            else
                store_select.run {
                    isEnabled = true
                    setDrawables(right = it)
                }
        }
    }

    /**
     * -1 and -2 are fixed names. Any other id is looked up in the configured price types. Returns
     * null when that list is null or empty or when no entry matches.
     */
    private fun getPriceName(priceTypeId: Long): String? {
        priceTypeId.run {
            if (this == -1L)
                return "上次价"
            else if (this == -2L)
                return "成本价"
            else {
                goodsDetail?.priceTypes?.configPriceTypeList?.prices.run {
                    if (isNullOrEmpty())
                        return null
                    else
                        this?.forEach {
                            if (it.priceTypeId == priceTypeId)
                                return it.priceName
                        }
                }
            }
        }

        return null
    }

    private fun loadPriceType() {
        when {
            // Without authorization elements, the sale price and single add layouts are hidden.
            authorizationElements == null -> {
                sale_price_layout.setVisible(false)
                single_add_layout.setVisible(false)
            }
        }
        // Both price edits are disabled only when the modifyPrice element is not granted and the
        // app source is sales. In every other case they keep their current state.
        if (
            !hasAuthorization(
                authorizationElements,
                AuthorizationPages.addCartDetailPage.Elements.modifyPrice
            ) && BaseConstant.orderType == OrderType.sales.key
        ) {
            new_price_edit.run {
                isEnabled = false
            }
            sale_edit.run {
                isEnabled = false
            }
        }
    }

    fun showStockPopup() {
        // Requires a non-null context and goodsInventoryInfoList. Either one being null throws
        // here.
        adjustStockPop =
            AdjustChooseStockPop(context!!, goodsDetail?.goodsInventoryInfoList!!, false).apply {
                setAlignBackground(true)
            }

        // On dismiss, store_select is enabled again with the gray unfold arrow, through the
        // non-null branch of loadSkuProperties.
        adjustStockPop?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                loadSkuProperties(R.drawable.smallarrows_gray_unfold_)
            }
        })
        adjustStockPop?.showPopupWindow(line_pop)
    }

    /**
     * 显示商品单位发生变化的提示弹框
     */
    fun showUnitChangeDialog(method: () -> Unit) {
        (RedTipDialog
            .builder(
                activity,
                " 该商品的单位发生了变化\n继续将自动用新的单位下单",
                listener = ConfirmDialogListener(method, this),
                cancelable = true,
                gravity = 3,
                positiveLabel = "继续",
                negativeLabel = "取消"
            )
            .show())
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initWarehouseId()
        //请求权限
        mPresenter.querySomeAuthRequest(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.addCartDetailPage.pageName,
            false
        )
    }

    companion object {
        fun getFragmentTag() = FRAGMENT_TAG

        private val FRAGMENT_TAG = AddCartNewFragment::class.java.simpleName
    }
}
