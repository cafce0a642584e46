package com.kotlin.ordercenter.ui.cart.addcart

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.colorize
import com.kotlin.base.ext.setNumberValue
import com.kotlin.base.ext.setVisible
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.event.AddCartEvent
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import com.kotlin.ordercenter.util.SkuStockChecker
import addcart.nav.AddCartView
import app.pda.PdaScanListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, PdaScanListener {

    private var remarkRequestCode = REMARK_REQUEST

    private lateinit var number_edit: LimitEditText
    private var charGLabel: TextView? = null
    private var minusImageView: ImageView? = null
    private var priceUnit2: TextView? = null
    private var lastInfo: TextView? = null
    private var asyncAddCart: Boolean = false

    /**
     * Volatile so that a write from one thread is seen by the coroutine path reading it in
     * calculateBottomPrice.
     */
    @Volatile
    private var goodsDetail: GoodsDetailBean? = null

    companion object {

        val TAG: String = AddCartNewFragment::class.java.simpleName

        private const val REMARK_REQUEST = 100
    }

    private var unitText: TextView? = null
    private var singleGoodsAmount: TextView? = null

    private fun startRefreshUIData():Boolean {
        runWhenLoaded{
            if (isFragmentReady() && getGoodsDetail() != null) {
                loadPriceTypeOf()
                // A missing arguments bundle or key counts as not coming from PDA.
                setUnitChanged(arguments?.getBoolean("isFromPDA", false) ?: false)
                setPriceChanged(true)
                initGoodsInfoOf()
                updateStockViewOf()
                //库存
                val inventoryInfo = if (getLastTimeMillis() == -1L)
                    getGoodsDetail()?.goodsInventoryInfoList?.firstOrNull { it.isDefault == 1L }
                else
                    getGoodsDetail()?.goodsInventoryInfoList?.firstOrNull { it.warehouseId == getLastTimeMillis() }
                setInventoryInfo(inventoryInfo)
                inventory.text = inventoryInfo?.unitNums
                val unitsStr = inventoryInfo?.unitNums

                // Red marks zero available stock or a unitNums value starting with "-". Later
                // setTextColor calls on number_edit override this one, so the colour it ends with
                // comes from the last matching branch below.
                if (!SkuStockChecker.isZeroStock(inventoryInfo?.availableStock)) {
                    if (unitsStr?.startsWith("-") != true) {
                        val colorUnit: Int = BaseApplication.getAppComponent().getResources().getColor(R.color.theme_color_text_level_1_19)
                        inventory.setTextColor(colorUnit)
                        number_edit.setTextColor(colorUnit)
                    } else {
                        val colorUnit = BaseApplication.getAppComponent()
                            .getResources().getColor(R.color.theme_color_text_FFF40000)
                        inventory.setTextColor(colorUnit)
                        number_edit.setTextColor(colorUnit)
                    }

                } else {
                    val colorUnit = BaseApplication.getAppComponent().getResources().getColor(R.color.theme_color_text_FFF40000)
                    inventory.setTextColor(colorUnit)
                    number_edit.setTextColor(colorUnit)
                }
                if (number_edit.text.toString().isIntegerText()) {
                    context?.resources?.getColor(R.color.theme_color_text_FFF40000)?.let {
                        number_edit.setTextColor(it)
                    }
                }
                val isInventoryVisible = InventorySettingManager.isInventoryVisible
                layoutAvailableInventory.setVisible(InventorySettingManager.isInventoryVisible)
                if (isInventoryVisible) {
                    //可用库存
                    tvAvailableInventory.text = inventoryInfo?.availableStockStr
                    // This block runs after the one above, so while inventory is visible its
                    // colour choice for number_edit wins.
                    if (!SkuStockChecker.isZeroStock(inventoryInfo?.availableStock)) {
                        if (inventoryInfo?.availableStock?.startsWith("-") != true) {
                            val colorInvertory: Int = BaseApplication.getAppComponent().getResources().getColor(R.color.theme_color_text_level_1_19)
                            tvAvailableInventory.setTextColor(colorInvertory)
                            number_edit.setTextColor(colorInvertory)

                        } else {
                            val colorInvertory = BaseApplication.getAppComponent()
                                .getResources().getColor(R.color.theme_color_text_FFF40000)
                            tvAvailableInventory.setTextColor(colorInvertory)
                            number_edit.setTextColor(colorInvertory)

                        }
                    } else {
                        val colorUnit = BaseApplication.getAppComponent().getResources().getColor(R.color.theme_color_text_FFF40000)
                        tvAvailableInventory.setTextColor(colorUnit)
                        number_edit.setTextColor(colorUnit)

                    }

                    if (number_edit.text.toString().isNumberText()) {
                        context?.resources?.getColor(R.color.theme_color_text_FFF40000)?.let {
                            number_edit.setTextColor(it)
                        }
                    }
                }
                //门店选择
                store_select.text = inventoryInfo?.name
                // 输入框默认值
                if (!BaseConstant.initialized) {
                    resetNumberText()
                }
                // The default quantity is applied only when the cart holds no quantity for this
                // goods or isChanged() is true. Otherwise the cart quantity is restored below.
                if (getGoodsDetail()?.goodsInCart?.number == null || isChanged()) {

                    // On sales orders with scan ordering on, the field is left blank after a unit
                    // change or when a goods code is present.
                    if (OrderType.sales.key == BaseConstant.orderType && SettingManager.isScanOrderEnabled) {
                        if (!isUnitChanged() && getGoodsCode().isNullOrEmpty()) {
                            // Precedence: isInitOrderNum uses minOrderAmount, then isZeroOrderNum
                            // gives "0", otherwise "1".
                            if (AppSettings.isInitOrderNum) {
                                number_edit.setText(getGoodsDetail()?.minOrderAmount)
                            } else {
                                if (AppSettings.isZeroOrderNum) {
                                    number_edit.setText("0")
                                } else {
                                    number_edit.setText("1")
                                }
                            }
                        } else {
                            number_edit.setText("")
                        }
                    } else {
                        if (AppSettings.isInitOrderNum) {
                            number_edit.setText(getGoodsDetail()?.minOrderAmount)
                        } else {
                            if (AppSettings.isZeroOrderNum) {
                                number_edit.setText("0")
                            } else {
                                number_edit.setText("1")
                            }
                        }
                    }
                } else {
                    setNumberValue(number_edit, getGoodsDetail()?.goodsInCart?.number)
                }
                //卖点
                if (!getGoodsDetail()?.remark.isNullOrEmpty()) {
                    // The range 0..3 greys exactly the three-character prefix "卖点：", leaving the
                    // remark text in its normal colour.
                    sale_point.text = colorize("卖点：${getGoodsDetail()?.remark}", Color.parseColor("#999999"), 0, 3)
                    sale_point.setVisible(true)
                    sale_point_line.setVisible(true)
                }
                //商品备注
                val remark = getGoodsDetail()?.goodsInCart?.remark
                if (remark != null) {
                    // The cart goods gets the same remark as the view, so both hold the same value
                    // from the start.
                    this.remark.setText(remark)
                    getCartGoods().remark = remark
                }
                // A non-zero item count shows the multi-goods list. Zero shows the single-goods
                // layout.
                if (getItemCount() != 0) {
                    //多商品
                    initRecyclerViewOf()
                } else {
                    single_add_layout.setVisible(true)
                    multi_layout.setVisible(false)

                }
                loadGoodsDetailOf()
                // The flag is true only when the fragment was ready and the goods detail was
                // loaded. Both setters feed the value returned below.
                setAsyncAddCart(true)
            } else {
                setAsyncAddCart(false)
            }
        }
       return asyncAddCart
    }

    private fun calculateBottomPrice() {
        val isMulti = goodsDetail?.isMulti == true
        val addCartEvent = AddCartEvent(isMulti)
        val number = Ref.DoubleRef()
        // Empty or non-numeric input counts as 0. The value is read once, before any coroutine
        // starts, so edits made while the multi path runs do not change this total.
        number.element = number_edit.text.toString().parseDoubleOrZero()
        if (isMulti) {
            // The multi-goods total is computed inside a suspend block, while the single-goods
            // total is computed and shown straight away.
            launch {
                runSuspendBlock {
                    addCartEvent.goodsAmount = number.element.calcTotalPrice()
                    updateAddCartInfoView(addCartEvent)
                }
            }
        } else {
            addCartEvent.goodsAmount = number.element.calcTotalPrice()
            updateAddCartInfoView(addCartEvent)
        }
    }
}
