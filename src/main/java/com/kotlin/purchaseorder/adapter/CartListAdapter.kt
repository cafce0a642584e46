/*
 * Binds each cart goods row of a purchase order: background, image, name, a change or deletion
 * tag, a slash-joined string of the custom number and displayed custom field values, remark, unit
 * price, row index and a quantity stepper. Stepper plus and minus events go through handleAddSub,
 * which refreshes the assistant-unit text from the stepper's current number and then reports a
 * GoodsInCartBean to listener. Row clicks and disabled-stepper clicks report onOrderDetail
 * instead. The stepper callbacks act only when the stepper's position matches the row position
 * captured at bind time. The stepper group named CartList is cleared before a new list reaches the
 * base adapter.
 */
package com.kotlin.purchaseorder.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.image.DefaultImages
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.utils.CartUnitConverter
import com.kotlin.base.utils.DimenConstants
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.purchaseorder.R

/**
 * 采购下单 - 商品列表适配器
 */
class CartListAdapter(
        // 是否有权限
        var hasAuthorization: Boolean = false,
        var onNoAuthorization: () -> Unit = {},
        data: MutableList<CartGoodsBean>,
) : BaseQuickAdapter<CartGoodsBean, BaseViewHolder>(
        R.layout.p_item_cart_list_item,
        data) {

    /** item 点击事件回调 */
    var listener: CartItemActionListener<CartGoodsBean>? = null

    override fun convert(helper: BaseViewHolder, item: CartGoodsBean) {
        // Captured once at bind time. The stepper callbacks below close over this value and
        // compare it with the position the stepper reports. indexTv shows it plus one, so row 0
        // reads "1".
        val position = helper.layoutPosition
        val v = helper.itemView
        val goodsImageIv = v.findViewById<ImageView>(R.id.picture)
        val goodsChangedTv = v.findViewById<TextView>(R.id.goodsChanged)
        val multiGoodsLayout = v.findViewById<RelativeLayout>(R.id.image)
        val goodsNameTv = v.findViewById<TextView>(R.id.goodsName)
        val specificationsTv = v.findViewById<TextView>(R.id.inventoryStr)
        val unitTv = v.findViewById<AppCompatTextView>(R.id.unit)
        val cartNumberAddSubView = v.findViewById<AddSubUtilView>(R.id.add_sub)
        val itemsCountTv = v.findViewById<TextView>(R.id.tvAssistantNumber)
        val customFieldLayout = v.findViewById<RelativeLayout>(R.id.itemRoot)
        val itemRemarkTv = v.findViewById<TextView>(R.id.tvRemark)
        val indexTv = v.findViewById<TextView>(R.id.tv_position)
        val itemRootRl = v.findViewById<RelativeLayout>(R.id.itemRoot1)
        // 如果需要高亮则加载高亮背景
        if (item.needHighLightBg != null) {
            // A null flag and false both give a white background; only true uses the highlight
            // colour.
            if (item.needHighLightBg == true) {
                itemRootRl.setBackgroundColor(mContext.resources.getColor(R.color.theme_color_bg_FFF7EE))
            } else {
                itemRootRl.setBackgroundColor(mContext.resources.getColor(R.color.white))
            }
        } else {
            itemRootRl.setBackgroundColor(mContext.resources.getColor(R.color.white))
        }

        // 加载商品图片
        goodsImageIv.loadImageWithOptions(
                item.thumb,
                defaultRes = DefaultImages.goodsPictureRes,
                ifRoundCorner = true
        )
        item.goodsName?.let { goodsNameTv.text = it }

        // - 资料有变更或商品已删除的提示信息
        val (tips, isShow) = when {
            // Deletion is checked first, so a deleted item shows "商品已删除" even if it is also
            // changed. With neither case, the text is still set but the view is hidden.
            item.goodsStatus == 1 -> "商品已删除" to true
            item.isGoodsChanged == true -> "资料有变更" to true
            else -> "资料有变更" to false
        }
        // - 商品被删除或者商品变更时需要显示变更标识
        goodsChangedTv.text = tips
        // 商品属于无效商品 - 显示失效提示
        goodsChangedTv.setVisibleOrGone(isShow)

        // - 商品自定义编号（customNumber）
        var inventoryTextStr = if (AppSettings.configChanged && item.customNumber != null)
            "${item.customNumber}" else ""

        // - 商品自定义属性值
        item.customFields?.forEach {
            // Only displayed fields that have a value are appended. For example, number "A01" with
            // values "red" and "L" gives "A01/red/L", and no number gives "red/L".
            if (it.display == HttpBusinessConstant.DISPLAY_ENABLE && it.value != null) {
                inventoryTextStr += if (inventoryTextStr.isEmpty()) "${it.value}" else "/${it.value}"
            }
        }

        // With configChanged false and no displayed field that has a value, this text stays empty.
        specificationsTv.text = inventoryTextStr
        // - 备注内容
        val remark = item.buyInfo?.remark
        // setGone shows the view when its second argument is true, so a null or empty remark hides
        // it.
        helper.setGone(R.id.tvRemark, !remark.isNullOrEmpty())
        helper.setText(R.id.tvRemark, remark ?: "")
        // - 设置商品单价
        val price = item.buyInfo?.price?.stringToPlainString()
        // Falls back to "个" when buyInfo, unit or unitName is null.
        val unitName = item.buyInfo?.unit?.unitName ?: "个"
        // - 设置下单单位内容
        unitTv.text = "$price/$unitName".styleRelativeDecimal()
        indexTv.text = (position + 1).toString()

        // 配置加减控件
        cartNumberAddSubView.withPosition(position)?.clearContent()
                // 设置加减用权限
                ?.withHasAuthorization(hasAuthorization)
                // 设置加减的当前数目
                ?.setCurrentNumber(item.buyInfo?.number.toString().parseDoubleOrZero())
                // 初始化配置
                ?.withContentConfig(decimalSigns = AppSettings.quantityDecimal)
                ?.withCanAddSubOperate(!item.isMulti)
                ?.withInterceptListener(CartItemInterceptListener(item))
                // 设置加减的回调
                ?.withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {
                    // 减号快捷操作回调
                    override fun onMinus(mPosition: Int, tv: TextView?, numCount: Double?) {
                        // Minus and plus take the same path, and the new count arrives as
                        // numCount.
                        handleAddSub(position, mPosition, item, numCount, helper)
                    }

                    // 正号快捷操作回调
                    override fun onPlus(mPosition: Int, tv: TextView?, numCount: Double?) {
                        handleAddSub(position, mPosition, item, numCount, helper)
                    }

                    // Left empty, so only plus and minus events refresh the assistant text and
                    // reach listener.
                    override fun onValueChanged(value: Double?, index: Int) {

                    }

                    // Tapping a disabled stepper fires the same detail callback as a row click,
                    // but only when the positions match.
                    override fun onDisabledClick(mPosition: Int, tv: TextView?) {
                        // 对当前的数据回调
                        if (position == mPosition) {
                            listener?.onOrderDetail(item, position, helper.itemView)
                        }
                    }
                })
                ?.withOnAuthorizationListener(object : AddSubUtilView.OnAuthorizationListener {
                    // Forwards to the constructor's onNoAuthorization, which does nothing by
                    // default.
                    override fun onUnauthorized() {
                        onNoAuthorization.invoke()
                    }
                })

        // - item 点击事件
        helper.itemView.setOnClickListener {
            // 商品已被删除，提示用户
            if (item.goodsStatus == 1) {
                // Deleted items (goodsStatus 1) show a toast and never reach listener.
                BaseApplication.context.showStoreToast("该商品已删除，不能操作")
            } else {
                listener?.onOrderDetail(item, position, helper.itemView)
            }
        }

        // 更新辅单位数目
        updateAssistantNumber(item, helper)
    }

    /**
     * 重置加减控件的下标
     */
    override fun setNewData(data: MutableList<CartGoodsBean>?) {
        AddSubUtilView.clearGroup("CartList")
        super.setNewData(data)
    }

    /**
     * 处理加减控件的回调数据
     * @param position 主列表下标
     * @param mPosition 加减控件的下标
     */
    private fun handleAddSub(position: Int, mPosition: Int, item: CartGoodsBean?, numCount: Double?, helper: BaseViewHolder) {
        // Events from a stepper whose reported position differs from the bound row are dropped
        // entirely, including the assistant-text refresh.
        if (position == mPosition) {
            // 需要更新辅单位联动展示新的数目
            updateAssistantNumber(item, helper)
            // 空数据不再回调
            if ((numCount ?: 0.0) == 0.0 && item?.buyInfo?.itemId.isNullOrEmpty()){
                // A zero or null count on an item with no itemId sends nothing. With an itemId,
                // the count is still reported, as number 0.0.
                return
            }
            // 回调给监听者
            listener?.onAddSubCartGoods(item, GoodsInCartBean(
                    itemId = item?.buyInfo?.itemId,
                    goodsId = item?.goodsId,
                    number = numCount ?: 0.0,
                    price = item?.buyInfo?.price,
                    remark = item?.buyInfo?.remark,
                    unitId = item?.buyInfo?.unit?.unitId
            ), position,helper.itemView)
        }
    }

    /**
     * 设置辅单位数目
     */
    private fun updateAssistantNumber(item: CartGoodsBean?, helper: BaseViewHolder) {
        // Reads the stepper's current number rather than item.buyInfo.number, so after plus or
        // minus the text follows the new count before listener is told.
        val cartNumberAddSubView = helper.itemView.findViewById<AddSubUtilView>(R.id.add_sub)
        // 更新辅单位数目联动展示
        val unitId = item?.buyInfo?.unit?.unitId ?: -1L
        val currentNumber = cartNumberAddSubView.getNumber().toString().formatAmount()
        // A missing unit id becomes -1 and a missing unit list becomes an empty list before
        // formatCartUnits is called.
        val result = CartUnitConverter.formatCartUnits(unitId, currentNumber, item?.unitList ?: arrayListOf())
        // A null or empty result hides tvAssistantNumber; otherwise the view is shown with the
        // result.
        if (result.isNullOrEmpty()) {
            helper.setGone(R.id.tvAssistantNumber, false)
        } else {
            helper.setGone(R.id.tvAssistantNumber, true)
            helper.setText(R.id.tvAssistantNumber, result)
        }
    }
}
