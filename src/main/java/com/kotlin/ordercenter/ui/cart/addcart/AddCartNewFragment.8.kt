package com.kotlin.ordercenter.ui.cart.addcart

import addcart.nav.AddCartView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.pda.PdaScanListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.SkuProperty
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.formatDecimal
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.adapter.OptionAdapter1
import com.kotlin.ordercenter.adapter.SkuPropertyFlowAdapter
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import com.kotlin.ordercenter.ui.cart.presenter.CartPresenter
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagFlowLayout
import java.text.NumberFormat
import java.util.Locale

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment<CartPresenter>(), AddCartView, PdaScanListener {
    /**
     * 加入购物车进行中标记，避免连续触发
     */
    @Volatile
    private var addCartTime = false
    @Volatile
    private var goodsDetail: GoodsDetailBean? = null

    /**
     * 加入购物车的商品
     */
    @Volatile
    private var goodsInCart = GoodsInCartBean()
    private var barcode: String? = null
    private var isNew = false
    private lateinit var skuLayout2: TagFlowLayout
    private lateinit var attrName2: TextView
    private var isFromEdit: Boolean = false
    private var priceTypeId: Long? = null
    private var selectedUnitId: Long? = null
    private var unitId: Long? = null
    private var firstId: Long? = null

    private lateinit var charGLabel: TextView
    private lateinit var priceUnit2: TextView
    private lateinit var newPriceEdit: LimitEditText

    private lateinit var unitText: TextView
    private lateinit var lineDivider: TextView

    private lateinit var singleGoodsAmount: TextView
    private lateinit var customField2: TextView
    private lateinit var keyboard: View
    private lateinit var skuRecyclerView: RecyclerView
    private var isChecked: Boolean = false
    private val unitMap = HashMap<String, GoodsUnitBean>() //单位数据

    private var propertyMap: HashMap<String, ArrayList<SkuProperty>> = HashMap() //第二级选项数据

    private var warehouseId: Long = -1 //仓库id

    companion object {
        val fragmentTag: String = AddCartNewFragment::class.java.simpleName
    }

    private fun initWarehouseId() {
        // -1 means no warehouse was passed in. The fallback then depends on whether the current
        // order type is sales.
        warehouseId = arguments?.getLong("warehouseId", -1) ?: -1
        if (warehouseId == -1L) {
            warehouseId = if (BaseConstant.orderType == OrderType.sales.key) BaseConstant.cartTime else BaseConstant.scanTime
        }
    }

    //绑定第二个属性的数据
    private fun bindSecondOption(itemId: Long) {
        firstId = itemId
        val list = propertyMap[itemId.toString()]
        if (list.isNullOrEmpty()) {
            return
        }
        // 找到并设置第一个可选选项为默认选中
        var first = false
        // Options with no matching SKU become unselectable. Only the first selectable one is
        // selected and becomes the pending id.
        list.forEach { skuProperty ->
            val sumGoods = getSkuList(itemId, skuProperty.optionId)
            if (sumGoods.isNullOrEmpty()) {
                skuProperty.canSelect = false
            }
            if (skuProperty.canSelect && !first) {
                skuProperty.select = true
                setPendingId(skuProperty.optionId)
                first = true
            } else {
                skuProperty.select = false
            }
        }
        // The list is non-empty here, so index 0 exists.
        list[0].select = true
        if (attrName2.text.isNullOrEmpty()) {
            list[0].attrName?.let { attrName2.text = it }
        }
        val secondOptionAdapter = SkuPropertyFlowAdapter(list)
        skuLayout2.adapter = secondOptionAdapter
        skuLayout2.setOnTagClickListener { view, position, parent ->
            onSecondOptionClick(list, secondOptionAdapter, view, position, parent)
        }
    }

    private fun onSecondOptionClick(
        options: ArrayList<SkuProperty>,
        secondOptionAdapter: SkuPropertyFlowAdapter,
        view: View,
        position: Int,
        parent: FlowLayout
    ): Boolean {
        val skuProperty = skuLayout2.adapter.getItem(position)
        // Taps on unselectable options change nothing, but returning true still consumes the
        // click.
        if (skuProperty is SkuProperty && skuProperty.canSelect) {
            for (i in 0 until options.size) {
                options[i].select = position == i
            }
            firstId?.let {
                refreshSkuOptions(it, options[position].optionId)
            }
            secondOptionAdapter.notifyDataChanged()
        }
        return true
    }

    //获取单位id
    private fun getCurrentUnitId(): Long? {
        // The first call caches selectedUnitId. After that, unitId keeps its value even if
        // selectedUnitId changes.
        if (unitId == null) {
            unitId = selectedUnitId
        }
        return unitId
    }


    /**
     * 根据选择的单位，转换输入的数量
     */
    private fun convertNumberByUnit(number: String): Double {
        // Example: input "3" with conversionNumber 12 gives 36.0. With no matching unit or a null
        // conversionNumber, the parsed value is returned unchanged.
        val parseDouble = number.parseDoubleOrZero()
        var goodsUnitBean = goodsDetail?.goodsUnit?.find { getCurrentUnitId() == it.unitId }
        return goodsUnitBean?.conversionNumber?.let { parseDouble * it } ?: parseDouble
    }

    //键盘按键点击
    private fun onKeyboardClick(v: View?) {
        var currentFocus = this.activity?.currentFocus
        when (v?.tag) {
            "0", "9", "8", "7", "6", "5", "4", "3", "2", "1", "del", "reduce", "point" -> {
                if (currentFocus is LimitEditText) {
                    applyKeyInput(v?.tag.toString(), currentFocus)
                }
            } //数字、删除、正负号和小数点
            "close" -> {
                // Closing the keyboard also triggers a stock check.
                keyboard.visibility = View.GONE
                checkStock()
            }

            "confirm" -> {
                addToCart()
            }
        }
    }

    //统计数量不为0的sku个数
    private fun countSelectedSkus(): String {
        var number = 0
        (skuRecyclerView.adapter as OptionAdapter1).skuNumberMap.values.forEach {
            // Only entries whose number is exactly 0.0 are skipped.
            if (it.number != 0.0) number += 1
        }
        return number.toString()
    }


    /**
     * 数值输入
     */
    private fun applyKeyInput(value: String, skuText: LimitEditText) {
        val textStr = skuText.getText().toString()
        val tag = skuText.getTag()
        // The sign key is ignored for fields tagged price or discount.
        if ("reduce" == value && (tag == "price" || tag == "discount")) { //单价和折扣不能输入负数
            return
        }
        // With a selection, the key replaces the whole text, and "del" clears it.
        if (skuText.hasSelection()) {
            var finalStr: String? = null
            when (value) {
                "del" -> finalStr = "" //全部删除
                "reduce" -> finalStr = "-"
                "point" -> finalStr = "."
                else -> finalStr = value
            }
            skuText.setText(finalStr)
        } else {
            var finalStr: String? = null
            val currentCursor = skuText.selectionStart
            when (value) {
                "del" -> //删除
                    if (textStr.length > 1) {
                        finalStr = if (currentCursor == 0) {
                            textStr
                        } else {
                            textStr.substring(
                                0,
                                currentCursor - 1
                            ) + textStr.substring(currentCursor)
                        }
                    }

                "reduce" ->  //正负号
                    if (!textStr.contains("-")) {
                        finalStr = "-$textStr"
                    }

                "point" ->  //小数点
                    if (!textStr.contains(".")) {
                        // A second point is never added. The text is kept unchanged instead.
                        finalStr = if (currentCursor == 0) { //光标在开头时小数点放在开头
                            "." + textStr
                        } else {
                            textStr.substring(
                                0,
                                currentCursor
                            ) + "." + textStr.substring(currentCursor)
                        }
                    } else {
                        finalStr = textStr
                    }

                else -> { //数字
                    // The digit is inserted at the cursor. Example: "12" with the cursor at 1 and
                    // key "5" gives "152". At cursor 0 the digit is prepended.
                    var willBeStr = (value + textStr).parseDoubleOrZero()
                    var willBeStrBeforeSelection = value + textStr

                    if (currentCursor != 0) {
                        willBeStr =
                            (textStr.substring(0, currentCursor) + value + textStr.substring(
                                currentCursor
                            ))
                                .parseDoubleOrZero()
                        willBeStrBeforeSelection = textStr.substring(
                            0,
                            currentCursor
                        ) + value + textStr.substring(currentCursor)
                    }
                    //输入的大于最大值,toast提示
                    if (value != "" && willBeStr >= skuText.maxValue) {
                        showFragmentToast(skuText.messagePrefix + (NumberFormat.getNumberInstance(Locale.US).format(skuText.maxValue)), 1500L)
                        finalStr = textStr
                    }
                    //小数点位数限制
                    if (textStr.contains(".") && textStr.split(".")[1].length >= skuText.maxDecimalDigits) {
                        finalStr = textStr
                    }
                    if (finalStr == null) {
                        finalStr = willBeStrBeforeSelection
                    }
                }
            }
            skuText.setText(finalStr)
        }
        // The cursor always moves to the end after a key press.
        skuText.getText()?.let { skuText.setSelection(it.length) }
    }


    private fun addToCart(isAsycAddCart: Boolean = false) {
        // Re-entry guard: every early return below resets the flag, but it stays true once the
        // request is handed to the presenter, so later taps are ignored until something else
        // clears it.
        if (addCartTime) {
            return
        }
        addCartTime = true

        var costPrice = newPriceEdit.text?.toString()
        if (TextUtils.isEmpty(costPrice)) {
            showFragmentToast("价格不能为空")
            addCartTime = false
            return
        }

        var orderSkuNumbers: List<OrderSkuNumber>? = buildOrderSkuNumbers()
        // Null quantities count as 0, so a list whose numbers are all null or 0 sums to 0.0.
        var zeroCount = orderSkuNumbers?.fold(0.toDouble()) { a, b -> a + ((b.number ?: 0.0)) } ?: 0.toDouble()
        // An async add while editing a sales order, with all quantities zero and no existing cart
        // item, is dropped silently with no toast.
        if (zeroCount == 0.toDouble() && goodsDetail?.goodsInCart?.itemId == null && isFromEdit && isAsycAddCart && BaseConstant.orderType == OrderType.sales.key
        ) {
            addCartTime = false
            return
        }
        if (orderSkuNumbers.isNullOrEmpty()) {
            showFragmentToast("数量不能为空")
            addCartTime = false
            return
        }

        // The limit applies only to multi-SKU goods and uses the total shown in the stock text.
        if (goodsDetail?.isMulti == true && this.getStockText().parseDoubleOrZero() > 1000000) {
            showFragmentToast("商品的订购数量不能超过1000000.0")
            addCartTime = false
            return
        }

        if (goodsDetail?.isMulti == true && !isOptionValid()) {
            Bus.post(GlobalTipEvent(GlobalEventType.DIALOG, "部分商品库存不足"))
            addCartTime = false
            return
        }


        // The existing cart item id is copied only for barcode or async adds, and never overwrites
        // an id that is already set.
        if ((!barcode.isNullOrEmpty() || isAsycAddCart) && goodsInCart.itemId == null) {
            goodsInCart.itemId = goodsDetail?.goodsInCart?.itemId
        }

        val map: Map<String, GoodsUnitBean> = unitMap

        // Keys are matched by substring, so unit id 1 also matches a key containing "12". With
        // several matches, the first one in HashMap order wins, and that order is not defined.
        val find = map.filter { it.key.contains(getCurrentUnitId().toString()) }


        val goodsUnitBean = when(find.isNullOrEmpty()) {
            true -> null
            false -> {
                find.values.elementAt(0)
            }
        }
        if (goodsUnitBean == null) {
            showFragmentToast("单位数据错误")
            addCartTime = false
            return
        }
        if (goodsUnitBean.conversionNumber == null || newPriceEdit.text?.toString().isNullOrEmpty()) {
            showFragmentToast("价格错误")
            addCartTime = false
            return
        }

        // The text was checked for emptiness above, so the !! below does not see null from an
        // empty field.
        val inputPrice = newPriceEdit.text?.toString()?.parseDoubleOrZero()


        goodsInCart.apply {
            this.new = this@AddCartNewFragment.isNew
            this.version = goodsDetail?.version
            this.numbers = orderSkuNumbers
            this.price =
                convertPrice(inputPrice!!).toString().formatDecimal(AppSettings.retryCount)
            this.goodsId = goodsDetail?.goodsId
            this.priceTypeId = this@AddCartNewFragment.priceTypeId
            this.unitId = getCurrentUnitId()

        }
        mPresenter.commonPostAddGoodsCart(
            ApiService.getAddCartUrl(),
            goodsInCart,
            true,
            isAscyAddCart = isAsycAddCart
        )
    }

}
