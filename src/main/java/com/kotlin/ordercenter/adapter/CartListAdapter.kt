/*
 * Binds each cart goods row in a list: edit-mode checkboxes, highlight background, thumbnail,
 * changed or deleted marks, stock and custom-field text, remark, price per unit and an
 * AddSubUtilView quantity stepper. Stepper presses go through notifyCountChanged, which refreshes
 * the assistant-unit line and sends a GoodsInCartBean to listener; row clicks and disabled-stepper
 * clicks send onOrderDetail instead. Goods whose status list holds 1 are blocked twice, by the row
 * click handler and by OrderDetailListener on the stepper. editMode, selectedItems and
 * hasAuthorization are read only while a row is bound, so changes show once rows are bound again.
 */
package com.kotlin.ordercenter.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.utils.CartUnitConverter
import com.kotlin.base.utils.DimenConstants
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.R
import app.image.DefaultImages

/**
 * hasAuthorization is handed to every row's stepper, and onNoAuthorization runs when a stepper
 * reports onUnauthorized.
 */
class CartListAdapter(
    var hasAuthorization: Boolean = false,
    var onNoAuthorization: () -> Unit = {},
    data: MutableList<CartGoodsBean>
) : BaseQuickAdapter<CartGoodsBean, BaseViewHolder>(R.layout.item_cart_list_item, data) {

    // Receives detail and quantity events; while null those events are dropped by the safe calls.
    var listener: CartItemActionListener<CartGoodsBean>? = null

    // When true, rows shift their content right, dim the stepper to 0.2, turn off its add and
    // subtract actions and show the checkbox.
    var editMode = false

    // Membership only picks the checkbox drawable here; HashSet lookup relies on CartGoodsBean
    // equality and hash code.
    var selectedItems = HashSet<CartGoodsBean>()

    override fun convert(helper: BaseViewHolder, item: CartGoodsBean?) {
        val include = helper.itemView

        val goodsImage = include.findViewById<ImageView>(R.id.picture)

        val checkImg = include.findViewById<ImageView>(R.id.imgViewCheck)

        val goodsHasChange = include.findViewById<TextView>(R.id.goodsHasChange)

        val image = include.findViewById<RelativeLayout>(R.id.image)

        val goodsName = include.findViewById<TextView>(R.id.goodsName)

        val inventoryStr = include.findViewById<TextView>(R.id.inventoryStr)

        val tvUnit = include.findViewById<AppCompatTextView>(R.id.unit)

        val addSubView = include.findViewById<AddSubUtilView>(R.id.add_sub)

        val tvPriceLimit = include.findViewById<TextView>(R.id.tvSalePriceLimit)

        val tvAssistantNumber= include.findViewById<TextView>(R.id.tvAssistantNumber)

        val vLayoutParams = include.findViewById<RelativeLayout>(R.id.rlyt1)

        val layoutContent = include.findViewById<RelativeLayout>(R.id.layoutContent)
        val tvRemark = include.findViewById<TextView>(R.id.tvRemark)

        val tvPosition = include.findViewById<TextView>(R.id.tv_position)

        val vItemRoot = include.findViewById<RelativeLayout>(R.id.itemRoot)

        //是否为编辑模式
        if (editMode){
            // Shifts the content by dp_14 in pixels to make room for the checkbox; the else branch
            // resets it to 0 because recycled views keep the old translation.
            helper.getView<View>(R.id.layoutContent).translationX = DisplayUtils.getDimensionResPixels(R.dimen.dp_14,BaseApplication.context).toFloat()
            //不可编辑
            helper.setAlpha(R.id.add_sub, 0.2f)
            helper.setVisible(R.id.imgViewCheck, true)
           // A null item is looked up as is and normally shows the default box.
           if(selectedItems.contains(item)){
               helper.setImageResource(R.id.imgViewCheck,R.drawable.box_orange_selected)
           }else{
               helper.setImageResource(R.id.imgViewCheck,R.drawable.box_default)
           }
        } else{
            helper.getView<View>(R.id.layoutContent).translationX = 0F
            helper.setAlpha(R.id.add_sub, 1.0f)
            helper.setVisible(R.id.imgViewCheck, false)
        }

        // Comparing with true treats a null item or flag as no highlight.
        if (item?.needHighLightBg == true){
            vItemRoot.setBackgroundColor(mContext.resources.getColor(R.color.theme_color_bg_FFF7EE))
        }else{
            vItemRoot.setBackgroundColor(mContext.resources.getColor(R.color.white))
        }


        goodsImage.loadImageWithOptions(
            url = item?.thumb,
            defaultRes = DefaultImages.goodsPictureRes,
            ifRoundCorner = true,
            out = DimenConstants.smallSize
        )

        item?.goodsName?.run {
            goodsName.text = this
        }

        // status 1: goods deleted
        val goodsHasDeleted = item?.goodsStatusList?.contains(1)?:false

        // The deleted text takes precedence, so a deleted and changed item shows only the deleted
        // label.
        val goodHasChangeText = if(goodsHasDeleted) "商品已删除" else "资料有变更"

        val goodsHasChangeVisible = goodsHasDeleted || item?.isGoodsChanged?:false

        goodsHasChange.text=goodHasChangeText
        goodsHasChange.setVisibleOrGone(goodsHasChangeVisible)

        //商品禁售标识
        helper.setGone(R.id.tvSalePriceLimit, item?.goodsStatusList?.contains(3) == true)

        //商品库存现实逻辑
        var inventoryStrText = ""
        val remainingInventory = item?.customNumber
        // Remaining stock is shown only when the inventory display setting is on and customNumber is
        // non-null; otherwise the text starts empty.
        if (InventorySettingManager.isInventoryDisplayEnabled() && item!=null && remainingInventory!=null) {
            inventoryStrText = remainingInventory.toString()
        }

        //商品配置项
        item?.customFields?.forEach {custom->
            if (custom.display==HttpBusinessConstant.DISPLAY_ENABLE){
                val valueText = custom.value ?: return@forEach
                inventoryStrText+=if (inventoryStrText.isEmpty()) valueText else "/$valueText"
            }
        }
        inventoryStr.text = inventoryStrText

        //显示购物备注
        val remarkText = item?.buyInfo?.remark
        // setGone with true shows the view, so the remark is visible only when non-empty.
        helper.setGone(R.id.tvRemark, !remarkText.isNullOrEmpty())
        val remark = (item?.buyInfo?.remark?:"")
        helper.setText(R.id.tvRemark, remark)

        // The unit name falls back to 个 when buyInfo has no unit.
        val priceText = "${item?.buyInfo?.price?.stringToPlainString()}/${(item?.buyInfo?.unit?.unitName?:"个")}"
        tvUnit.text = priceText.styleRelativeDecimal()

        // Captured at bind time; the stepper callbacks act only when the position they report
        // equals this value.
        val itemPosition = helper.getLayoutPosition()

        // Shown to the user as a 1-based index.
        tvPosition.text = (itemPosition+1).toString()
        // Every with call is chained through safe calls, and clearContent runs first so values
        // left by an earlier bind of this recycled view are reset.
        addSubView.withPosition(itemPosition)
            ?.clearContent()
            ?.withHasAuthorization(hasAuthorization)
            ?.withNeedCheck(false)
            ?.setCurrentNumber(parseDoubleOrZero(item?.buyInfo?.number.toString()))
            ?.withContentConfig(AppSettings.quantityDecimal)
            ?.withCanAddSubOperate(!item?.isMulti!! && !editMode)
            ?.withInterceptListener(OrderDetailListener(item))
            ?.withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {
                override fun onMinus(mPosition: Int, tv: TextView?, numCount: Double?) {

                    // Minus and plus share one path; the numCount given is the stepper's new
                    // value.
                    notifyCountChanged(itemPosition, mPosition, item, numCount, helper)
                }

                override fun onPlus(mPosition: Int, tv: TextView?, numCount: Double?) {
                    notifyCountChanged(itemPosition, mPosition, item, numCount, helper)
                }

                override fun onDisabledClick(mPosition: Int, tv: TextView?) {
                    if (itemPosition == mPosition) {
                        // Tapping a disabled stepper opens the same detail action as tapping the
                        // row.
                        listener?.onOrderDetail(item, itemPosition, helper.itemView)
                    }
                }

                override fun onValueChanged(value: Double?, position: Int) {

                }
            })?.withOnAuthorizationListener(object : AddSubUtilView.OnAuthorizationListener {
                override fun onUnauthorized() {
                    onNoAuthorization.invoke()
                }
            })

        // The click is rejected for deleted goods before any listener call.
        helper.itemView.setOnClickListener {
            if (item?.goodsStatusList?.contains(1) == true) {
                BaseApplication.context.showStoreToast("该商品已删除，不能操作")
                return@setOnClickListener
            }
            listener?.onOrderDetail(item, itemPosition, helper.itemView)
        }
        // Runs after setCurrentNumber so the assistant text uses the bound quantity.
        updateAssistantNumber(item,helper)
    }

    override fun setNewData(data: MutableList<CartGoodsBean>?) {
        // Clears the CartList stepper group before the rows are replaced and rebound.
        AddSubUtilView.clearGroup("CartList")
        super.setNewData(data)
    }

    // Refreshes the assistant-unit line and reports the new quantity for the row whose position
    // matches.
    private fun notifyCountChanged(
        itemPosition: Int,
        mPosition: Int,
        item: CartGoodsBean?,
        numCount: Double?,
        helper: BaseViewHolder
    ) {
        if (itemPosition == mPosition) {
            updateAssistantNumber(item,helper)
            val itemId = item?.buyInfo?.itemId
            // A count of 0 (or null) on an entry whose itemId is empty is not reported; any other
            // count, including 0 with an itemId, is sent.
            if ((numCount ?: 0.0) == 0.0 && TextUtils.isEmpty(itemId)) {
                return
            }
            listener?.onAddSubCartGoods(
                item, GoodsInCartBean(
                    goodsId = item?.goodsId,
                    itemId = itemId,
                    number = numCount ?: 0.0,
                    price = item?.buyInfo?.price,
                    remark = item?.buyInfo?.remark,
                    unitId = item?.buyInfo?.unit?.unitId
                ), itemPosition, helper.itemView
            )
        }
    }

    // Installed on each stepper so a deleted item shows a toast and the step is cancelled.
    class OrderDetailListener(val bean:CartGoodsBean?) : AddSubUtilView.OnInterceptListener {
        // A deleted goods item (status 1) can't be changed in the cart.
        override fun shouldIntercept(): Boolean {
            if (bean?.goodsStatusList?.contains(1) == true) {
                BaseApplication.context.showStoreToast("该商品已删除，不能操作")
                return true
            }
            return false
        }
    }
    
    // Reads the number now held by the stepper, so it stays correct after each plus or minus.
    private fun updateAssistantNumber(item: CartGoodsBean?,helper: BaseViewHolder){
        val addSubView = helper.itemView.findViewById<AddSubUtilView>(R.id.add_sub)
        
        val unitId = item?.buyInfo?.unit?.unitId
        val currentFormatNum =addSubView.getNumber().toString().formatAmount()

        val mList = (item?.unitList?: arrayListOf())
        // A missing unit id is passed as -1 and a missing unit list as an empty list; an empty or
        // null result hides the assistant line, otherwise it is shown with the text.
        val assistantNumber = CartUnitConverter.formatCartUnits(unitId?:-1L, currentFormatNum, goodsUnits = mList)
        if (assistantNumber.isNullOrEmpty()) {
            helper.setGone(R.id.tvAssistantNumber, false)
        }else {
            helper.setGone(R.id.tvAssistantNumber, true)
            helper.setText(R.id.tvAssistantNumber, assistantNumber)
        }
    }

}
