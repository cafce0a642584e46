package com.kotlin.ordercenter.ui.cart.addcart

import addcart.nav.AddCartView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.pda.PdaScanListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.base.widgets.itemview.spinnerselect.UnitSelectPopup
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment<CartHomePresenter?>(), AddCartView, PdaScanListener {
    private val priceBeanMap = LinkedHashMap<String, PriceBean>()
    private val unitMap = HashMap<String?, GoodsUnitBean>()


    @Volatile
    private var goodsDetail: GoodsDetailBean? = null
    // 总库存的缓存值
    private var cachedTotalStock: Double? = null
    private lateinit var priceUnit2: TextView
    private lateinit var lineDivider: TextView
    private lateinit var stockText: TextView

    private lateinit var customField2: TextView
    private lateinit var remark: TextView
    private lateinit var unitText: TextView
    private lateinit var priceText: TextView
    private lateinit var single_add_layout: View

    private var priceTypeId : Long? = null

    private lateinit var num_arrow_d: ImageView
    private lateinit var new_price_edit: LimitEditText
    private var selectedUnitId: Long? = null
    private var priceSpinner: UnitSelectPopup? = null


    private fun showRemarkHistory(result: RemarkHistoryBeanList?) {
        if(result?.remarks.isNullOrEmpty()){
            ToastUtils.showMessage("暂无历史备注")
            return
        }
        // Repeats the null check so billHistory is non-null for the loop and for the listener.
        val billHistory = result?.remarks ?: return
        val items = ArrayList<SimpleListItem>()
        var defaultS = -1
        billHistory.let {
            it.forEachIndexed { index, s ->
                items.add(
                    SimpleListItem(
                        id = index.toString(),
                        type = 2000,
                        title = s
                    )
                )
                // The last entry whose hash equals that of skuCode becomes the default. A null
                // skuCode is compared against 0. The default stays -1 when nothing matches.
                if (s.toString().hashCode() == (skuCode?.hashCode() ?: 0)) {
                    defaultS = index
                }
            }
        }

        val dialog = BaseBottomSelectDialogFragment.newInstance(
            title = "最近使用备注信息",
            items = items,
            defaultId = defaultS,
            listener = object : BaseBottomSelectDialogFragment.ItemSelectListener {
                override fun onItemSelected(id: String?, data: String?) {
                    id?.let {
                        // The item id is the list index as a string, so toInt() maps it back to
                        // the same remark.
                        skuCode = billHistory[it.toInt()]
                        cartGoods.remark = billHistory[it.toInt()]
                        remark.text = cartGoods.remark ?: ""
                    }
                }
            }
        )
        dialog.show(childFragmentManager, "BaseBottomSelectDialogFragment")
    }

    /**
     * 检查是否超出总库存
     */
    private fun isOverStock(value: String): Boolean {
        val totalStock = getSumStockNumber() // 总库存
        val convertedValue = convertNumberByUnit(value) // 转换后的输入值

        // Strict comparison, so an amount equal to the total stock is allowed.
        return convertedValue > totalStock
    }



    /**
     * 遍历所有 SkuBean 的库存，累加到 stepNumber
     */
    private fun getTotalStock(): Double {
        // 如果已经算过就直接返回
        cachedTotalStock?.let { return it }
        cachedTotalStock = 0.0

        goodsDetail?.skus?.forEach { skuBean ->
            skuBean.inventoryInfoList?.forEach { info ->
                if (info.stock != null) {
                    stepNumber = stepNumber!! + info.stock!!
                }
            }
        }

        // Later calls return this value without reading goodsDetail again.
        return cachedTotalStock!!
    }


    private fun showRemarkDialog() {
        num_arrow_d.setImageResource(R.drawable.smallarrows_gray_packup)

        // Built once and reused. The unit list is read only here, and goodsUnit!! throws if it is
        // null.
        if (priceSpinner == null) {
            priceSpinner = UnitSelectPopup(
                context = context!!,
                unitList = goodsDetail?.goodsUnit!!,
                currentUnitId = getCurrentUnitId(),
                selectedUnitId = selectedUnitId,
                listener = object : UnitSelectPopup.OnUnitSelectListener {
                    override fun onUnitSelected(unit: GoodsUnitBean) {
                        // 切换单位时：更新 UI & 清空输入
                        updateSelectedUnit(unit)

                        // Typed amounts would otherwise be read in the new unit.
                        clearInputs()

                    }

                    override fun onDismiss() {
                        // Restores the unfold arrow that showRemarkDialog swapped out.
                        num_arrow_d.setImageResource(R.drawable.smallarrows_gray_unfold_)
                    }
                }
            )
            priceSpinner?.setAutoDismiss(true)
        } else {
            priceSpinner?.updateSelection(getCurrentUnitId(), selectedUnitId)  // 支持传两个ID
        }
        priceSpinner?.show(single_add_layout)
    }


    private fun getDiscountRate(): Double {
        val unitKey = findUnitKey(selectedUnitId)
        // Prices are keyed as "<unitKey>_<priceTypeId>", matching priceBeanMap.
        val priceKey = "${unitKey}_${priceTypeId}"
        val priceBean = priceBeanMap[priceKey] ?: return 0.0
        // 当前输入的价格
        val inputPrice = parseDoubleOrZero(new_price_edit.text.toString())
        val costPrice = parseDoubleOrZero(priceBean.price)
        // Example: input 8 against a price of 10 gives 80.0. A missing key gives 0.0.
        return (inputPrice / costPrice) * 100
    }

    /**
     * 根据当前选中的单位，转换价格
     */
    private fun convertPrice(rawPrice: Double): Double {
        // Same unit as the current one, so no conversion applies.
        return if (selectedUnitId == getCurrentUnitId()) {
            rawPrice
        } else {
            // 选中单位的 key 含 "middle" 时，先除以该单位的换算率
            val key = buildUnitKey(selectedUnitId)
            val mediumConversion = key?.let {
                // Only keys containing "middle" are divided first. Other units pass rawPrice
                // through unchanged.
                if ("middle" in it) {
                    unitMap[it]?.conversionNumber?.let { ratio -> rawPrice / ratio.toDouble() }
                } else null
            } ?: rawPrice

            // 再按 getCurrentUnitId() 对应单位的换算率换算
            val mainConversion = unitMap[buildUnitKey(getCurrentUnitId())]?.conversionNumber?.toDouble() ?: 1.0
            // Missing ratios fall back to rawPrice and 1.0. Example: raw 12, middle ratio 6, main
            // ratio 1 gives 12 / 6 * 1 = 2.0.
            mediumConversion * mainConversion
        }
    }

    companion object {
        fun getFragmentTag(): String = AddCartNewFragment::class.java.simpleName
    }

}
