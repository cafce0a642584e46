/*
 * Binds each stock cart entry to a list row: the price with its unit, the name, a line of the
 * custom number and the shown custom field values, a status tip, the remark, a thumbnail, a
 * 1-based index and a quantity stepper. Two permission flags are read when the adapter is built
 * and read again by refreshPermissions. selectedPosition marks one row for highlighting. User
 * actions leave only through listener: stepper plus and minus report the new quantity, and row
 * taps or taps on a disabled stepper report the row position.
 */
package com.zenvidex.xstore.talrinor.home.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.image.DefaultImages
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.utils.DimenConstants
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.business.respository.AuthorizationRepository as AuthRepository
import com.kotlin.business.utils.parseDoubleOrZero
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessUtil
import com.zenvidex.xstore.talrinor.home.data.network.response.CustomField
import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItem

class StockCartItemsAdapter :
    BaseQuickAdapter<StockCartItem, BaseViewHolder>(R.layout.item_stock_cart_item) {
    /**
     * Decides whether tvCostPrice is shown. It is read once at construction, so a permission
     * change takes effect only after refreshPermissions runs and the rows are bound again.
     */
    var costVisible =
        AuthRepository.hasElementAuthorization(
            AuthorizationPages.GoodsListPage.pageName,
            AuthorizationPages.GoodsListPage.Elements.cost
        )
    /**
     * -1 matches no layout position, so no row starts highlighted.
     */
    var selectedPosition: Int = -1

    // 控制勾选商品权限，关联不同页面
    var selectGoodsEnabled = AuthRepository.hasElementAuthorization(
        AuthorizationPages.stockCartPage.pageName,
        AuthorizationPages.stockCartPage.Elements.selectGoods
    )

    /**
     * Reads both permission flags again. Rows already on screen keep their old state until convert
     * runs for them again.
     */
    fun refreshPermissions() {
        costVisible =
            AuthRepository.hasElementAuthorization(
                AuthorizationPages.GoodsListPage.pageName,
                AuthorizationPages.GoodsListPage.Elements.cost
            )
        selectGoodsEnabled = AuthRepository.hasElementAuthorization(
            AuthorizationPages.stockCartPage.pageName,
            AuthorizationPages.stockCartPage.Elements.selectGoods
        )
    }

    var listener: CartItemListener? = null

    /**
     * Callers act on these callbacks. Their position arguments come from the row's layout position
     * at bind time or from the stepper.
     */
    interface CartItemListener {
        fun onItemClick(position: Int)

        fun onNumChanged(num: Double, position: Int)
    }

    override fun convert(helper: BaseViewHolder, item: StockCartItem) {
        val itemView = helper.itemView
        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        val tvTips = itemView.findViewById<TextView>(R.id.tvTips)
        val imageLayout = itemView.findViewById<RelativeLayout>(R.id.image)
        val tvGoodsName = itemView.findViewById<TextView>(R.id.tvGoodsName)
        val tvGoodsNo = itemView.findViewById<TextView>(R.id.tvGoodsNo)
        val tvCostPrice = itemView.findViewById<AppCompatTextView>(R.id.tvCostPrice)
        val addSubView = itemView.findViewById<AddSubUtilView>(R.id.addSubView)
        val layout1 = itemView.findViewById<LinearLayout>(R.id.layout1)
        val tvRemarkView = itemView.findViewById<TextView>(R.id.tvRemark)
        val tvIndex = itemView.findViewById<TextView>(R.id.tvIndex)
        val itemRootLayout = itemView.findViewById<RelativeLayout>(R.id.itemRoot)

        // Joins the plain price string, "/" and the unit name before styling. For example, price
        // 12.5 with unit "box" gives "12.5/box".
        helper.setText(
            R.id.tvCostPrice,
            (item.price.toString().stringToPlainString() + "/" + item.unitName).styleRelativeDecimal()
        )

        helper.setVisible(R.id.tvCostPrice, costVisible)

        // 商品名称
        helper.setText(R.id.tvGoodsName, item.goodsName)

        // 两串横线中间显示内容，首先拼接上商品货号之后的内容
        var goodsNoAndCustomContent = ""
        // The custom number leads the line only while AppSettings.configChanged is true. Otherwise
        // the line holds custom field values alone.
        if (AppSettings.configChanged) {
            goodsNoAndCustomContent += item.customNumber
        }

        // 接着找到需要显示的自定义字段，进行拼接
        val customList = ArrayList<CustomField>()
        // A field is kept only when its value is non-null and non-empty and its display flag
        // equals BooleanStringType.TRUE.number.
        for (view in item.customFields) {
            if ((view.value != null && view.value!!.isNotEmpty())) {
                if ((view.display == BooleanStringType.TRUE.number)) {
                    customList.add(view)
                }
            }
        }

        for (customField in customList) {
            // A "/" is added only when the line already has text, so there is no leading
            // separator. For example, custom number "A1" with fields "red" and "L" gives
            // "A1/red/L"; without the number the result is "red/L".
            goodsNoAndCustomContent += (if (goodsNoAndCustomContent.isEmpty()) "" else "/") + customField.value
        }

        // 拼接完成之后，如果两个'/'中间没有内容，就不显示
        if (goodsNoAndCustomContent == "/" || goodsNoAndCustomContent.isEmpty()) {
            tvGoodsNo.text = ""
        } else {
            tvGoodsNo.text = goodsNoAndCustomContent
        }

        // 选定的商品背景颜色
        if (selectedPosition == helper.layoutPosition) {
            itemRootLayout.setBackgroundColor(mContext.resources.getColor(com.kotlin.purchaseorder.R.color.theme_color_bg_FFF7EE))
        } else {
            itemRootLayout.setBackgroundColor(mContext.resources.getColor(com.kotlin.purchaseorder.R.color.white))
        }

        // The tip text comes from the goods status. The tip view is hidden when that text is null
        // or empty.
        val goodsTips = HttpBusinessUtil.getGoodsTips(item.goodsStatus)
        if (goodsTips.isNullOrEmpty()) {
            tvTips.visibility = View.GONE
        } else {
            tvTips.visibility = View.VISIBLE
        }

        // The flag passed is true only when the remark has text, so empty remarks leave no blank
        // line.
        helper.setGone(R.id.tvRemark, !item.remark.isNullOrEmpty())
        helper.setText(R.id.tvRemark, item.remark ?: "")
        helper.setText(R.id.tvTips, goodsTips)

        imageView.loadImageWithOptions(
            item.thumb,
            DefaultImages.goodsPictureRes,
            true,
            out = DimenConstants.smallSize
        )
        // Shows a 1-based index, so the first row shows "1".
        helper.setText(R.id.tvIndex, (helper.adapterPosition + 1).toString())
        // 绑定时的位置，供点击回调比对
        val itemPosition = helper.layoutPosition
        val interceptListener = CartItemInterceptListener(item, this)
        // The stepper is tied to this row's position and starts from the parsed quantity, or 0 if
        // parsing fails. Its plus and minus are turned off for multi items.
        addSubView.withPosition(helper.layoutPosition)
            .setCurrentNumber(item.numberStr.parseDoubleOrZero())
            .withCanAddSubOperate(!item.isMulti)
            .clearContent()
            .withHasAuthorization(true)
            .withInterceptListener(interceptListener)
            .withOnChangeValueListener(object : AddSubUtilView.OnChangeValueListener {
                override fun onValueChanged(changedValue: Double?, mPosition: Int) {
                }

                override fun onMinus(mPosition: Int, tv: TextView?, numCount: Double?) {
                    listener?.onNumChanged(numCount!!, mPosition)
                }

                override fun onPlus(mPosition: Int, tv: TextView?, numCount: Double?) {
                    listener?.onNumChanged(numCount!!, mPosition)
                }

                override fun onDisabledClick(mPosition: Int, tv: TextView?) {
                    if (itemPosition == mPosition) {
                        listener?.onItemClick(mPosition)
                    }
                }
            })

        helper.itemView.setOnClickListener {
            // 已删除的商品不允许操作
            if (item.goodsStatus == 1) {
                BaseApplication.context.showStoreToast("该商品已删除，不能操作")
                return@setOnClickListener
            }
            listener?.onItemClick(itemPosition)
        }
    }
}
