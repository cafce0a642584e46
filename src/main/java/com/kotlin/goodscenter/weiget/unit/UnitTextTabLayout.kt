/*
 * Lays out a goods item's units and price types as a read-only grid table. The first row holds a
 * corner label and one cell per unit, and each later row holds a price-type label followed by one
 * cell per unit. refreshUnitViews builds the flat cell list through getRowPriceList, which
 * refreshes mResultPriceTypeList, tags each Price with its list's position, then calls
 * addUnitBeans and addPriceBeans in that order. The list is handed to showUnitList on the main
 * dispatcher, which puts it in a grid whose span count is the unit count plus one. MultEditAdapter
 * then styles each cell by its UnitBean type.
 */
package com.kotlin.goodscenter.weiget.unit

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.goods.edit.PriceLists
import com.kotlin.base.ext.getCoroutineScope
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.manager.PriceTypeManager
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.StringValidator
import com.kotlin.base.widgets.ItemDecorationPowerful
import com.kotlin.business.utils.formatAmount
import com.kotlin.goodscenter.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UnitTextTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseUnitTabLayout(context, attrs, defStyleAttr) {
    private fun showUnitList(unitBeanList: ArrayList<UnitBean>) {
        // Clears whatever the layout held, so repeated refreshes replace the grid instead of
        // stacking a new one under the old.
        this.removeAllViews()
        val mRecyclerView = LayoutInflater.from(context).inflate(R.layout.layout_unit_recyc_item, null)
        val recyc = mRecyclerView.findViewById<RecyclerView>(R.id.mRecyclerView)
        addView(mRecyclerView, matchWrapLayoutParams())
        // Span count is unit count plus one, the label column plus one column per unit. With 3
        // units each row holds 4 cells, and the flat list fills the grid row by row in the order
        // it was built.
        val gridLayoutManager = FullyGridLayoutManager(context, mResultGoodsUnitList.size + 1, GridLayoutManager.VERTICAL, false)
        gridLayoutManager.horizontalScrollEnabled = false
        gridLayoutManager.verticalScrollEnabled = false
        recyc.layoutManager = gridLayoutManager
        recyc.addItemDecoration(
                ItemDecorationPowerful(2, context.resources.getColor(R.color.theme_color_bg_up_pda_line),
                        context.resources.getDimension(R.dimen.common_divider_width).toInt()))

        val saleTypeAdapter = MultEditAdapter()
        recyc.adapter = saleTypeAdapter
        saleTypeAdapter.addData(unitBeanList)
        // The listener's onItemClick is empty, so tapping a cell does nothing beyond what convert
        // binds, such as the sale-limit icon.
        saleTypeAdapter.setOnItemClickListener(ItemClickListener())
    }

    /**
     * Builds the header row: a type-one corner cell with id 0 and the fixed label, then one
     * type-two cell per goods unit in mResultGoodsUnitList order. Each unit cell carries its goods
     * unit so convert can read the default flag.
     */
    private fun addUnitBeans(mUnitBeanList: ArrayList<UnitBean>) {
        mUnitBeanList.add(UnitBean(getUnitTypeOne(), 0, "单位/价格"))
        mResultGoodsUnitList.forEach {
            mUnitBeanList.add(UnitBean(getUnitTypeTwo(), it.unitId, it.unitName, goodsUnit = it))
        }
    }

    /**
     * Appends one row per entry of mResultPriceTypeList: a type-five label cell keyed by
     * priceTypeId, which must be non-null here, then one cell per unit index. For 2 units and 3
     * price types this adds 3 rows of 3 cells after the header.
     */
    private fun addPriceBeans(mUnitBeanList: ArrayList<UnitBean>, mPriceList: ArrayList<Price>?) {
        mResultPriceTypeList.forEach { priceTypeBean ->
            mUnitBeanList.add(UnitBean(getUnitTypeFive(), priceTypeBean.priceTypeId!!, priceTypeBean.priceName))
            val unitCount = mResultGoodsUnitList.size
            for (unitIndex in 0 until unitCount) {
                // A type-four price cell is used only when the flattened list is non-empty, the
                // filter for this price type returns something, and a bean is found for this unit
                // index. Every other case falls back to addUnitBean.
                if (mPriceList.isNullOrEmpty()) {
                    addUnitBean(mUnitBeanList, priceTypeBean, unitIndex)
                    continue
                }
                val priceListByType = filterPricesByType(priceTypeBean, mPriceList)
                if (priceListByType.isNullOrEmpty()) {
                    addUnitBean(mUnitBeanList, priceTypeBean, unitIndex)
                    continue
                }
                val priceBean = findPriceByUnitIndex(unitIndex, priceListByType)
                if (priceBean != null) {
                    // The cell id is the hash of the price string, which is 0 for a null price
                    // through Kotlin's nullable hashCode. A null price is displayed as "0".
                    mUnitBeanList.add(UnitBean(getUnitTypeFour(), priceBean.price.hashCode().toLong(),
                            priceBean.price ?: "0", priceBean))
                } else {
                    addUnitBean(mUnitBeanList, priceTypeBean, unitIndex)
                }
            }
        }
    }

    /**
     * Called inside the async block of refreshUnitViews. It reassigns mResultPriceTypeList and
     * writes unitRef and unitIndex into the Price objects held by mPriceLists, so addPriceBeans
     * sees those updated fields.
     */
    protected fun getRowPriceList(): ArrayList<UnitBean> {
        // 1.确定价格的行
        mResultPriceTypeList = buildPriceTypeList(mPriceLists, mConfigPriceTypeList, true)
        // 1.1清理零 价格
        clearZeroPrices(mPriceLists)

        //4.价格全部平铺
        var unitIndex: Long = 0
        // Flattens every PriceLists into one list, and the position of a PriceLists inside
        // mPriceLists becomes its unit index. For example, prices from the second list get
        // unitIndex 1 and unitRef "$.units[1]".
        val mPriceList = ArrayList<Price>()
        mPriceLists.forEach { priceList: PriceLists? ->
            priceList?.prices?.let {
                mPriceList.addAll(it)
                it.forEach { price ->
                    price?.unitRef = "$.units[$unitIndex]"
                    price.unitIndex = unitIndex
                }
            }
            // Advanced for null lists and lists without prices as well, so every later list keeps
            // its position-based index.
            unitIndex++
        }
        //5.填充数据到界面
        val mUnitBeanList = ArrayList<UnitBean>()
        addUnitBeans(mUnitBeanList)
        addPriceBeans(mUnitBeanList, mPriceList)
        return mUnitBeanList
    }

    override fun refreshUnitViews() {
        // Nothing is rebuilt unless configured price types, price lists and goods units are all
        // present. If any of them is empty, the current grid is left untouched.
        if (mConfigPriceTypeList.size <= 0 || mPriceLists.size <= 0 || mResultGoodsUnitList.size <= 0) {
            return
        }
        // The row list is built in the context's coroutine scope, and views are only touched in
        // the launch on Dispatchers.Main after await, since showUnitList removes and adds child
        // views.
        val unitTextListDeffered = context.getCoroutineScope().async { getRowPriceList() }
        context.getCoroutineScope().launch(Dispatchers.Main) {
            val mRowUnitList: java.util.ArrayList<UnitBean> = unitTextListDeffered.await()
            showUnitList(mRowUnitList)
        }
    }

    class ItemClickListener : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        }
    }

    /**
     * Binds one grid cell according to UnitBean.type: type one is the corner label, two a unit
     * header, five a price-type label, and four or six a price cell.
     */
    class MultEditAdapter : BaseQuickAdapter<UnitBean, BaseViewHolder>(R.layout.item_goods_unit_list_item) {
        override fun convert(helper: BaseViewHolder, item: UnitBean?) {
            val itemView = helper!!.itemView
            val imageView = itemView.findViewById<ImageView>(R.id.image_default_unit)
            val textView = itemView.findViewById<TextView>(R.id.tv_name)
            val imgViewSaleLimitId = R.id.imgViewSaleLimit
            val imgView = itemView.findViewById<ImageView>(imgViewSaleLimitId)
            val relativeLayout = itemView.findViewById<RelativeLayout>(R.id.re_root)

            item?.valueString?.let {
                // Numeric strings such as prices go through formatAmount, while labels and unit
                // names are shown as they are.
                textView.text = if (StringValidator.isNumeric(it)) it.formatAmount() else it
            }

            // Only unit header cells can show the default-unit image, and only when their goods
            // unit is marked default. Every other cell hides it.
            val isUnit = item?.type == getUnitTypeTwo()
            if (isUnit) {
                if (item?.goodsUnit?.isDefault!!) {
                    imageView.setVisibleOrGone(true)
                } else {
                    imageView.setVisibleOrGone(false)
                }
            } else {
                imageView.setVisibleOrGone(false)
            }

            // Header-row cells (the corner and the units) get the 50dp height and orange
            // background. Cells in every other row get 58dp on white.
            val isCompose = item?.type == getUnitTypeOne() || isUnit

            if (isCompose) {
                // 组合单元格
                val layoutParams = relativeLayout!!.layoutParams
                // Height is only changed when the cell root already has layout params.
                if (layoutParams != null) {
                    layoutParams.height = mContext.resources.getDimension(R.dimen.theme_dimes_common_50dp).toInt()
                }
                relativeLayout.setBackgroundColor(mContext.resources.getColor(R.color.theme_color_main_orange_F9F9))

                if (isUnit) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.theme_dimes_text_general_15dp))
                    textView.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_1_19))
                    textView.gravity = Gravity.CENTER
                    textView.setPadding(DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0,
                            DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0)
                }
                else if (item?.type == getUnitTypeOne()) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.theme_dimes_text_general_17dp))
                    // The corner label is left-aligned with larger 17dp text and left padding
                    // only, unlike the centered unit headers.
                    textView.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                    textView.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_1_19))
                    textView.setPadding(DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0, 0, 0)
                }
            } else {
                val layoutParams = relativeLayout!!.layoutParams
                if (layoutParams != null) {
                    layoutParams.height = mContext.resources.getDimension(R.dimen.theme_dimes_common_58dp).toInt()
                }
                relativeLayout.setBackgroundColor(mContext.resources.getColor(R.color.white))

                if (item?.type == getUnitTypeFive()) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.theme_dimes_text_general_15dp))
                    textView.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_1_19))
                    textView.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                    textView.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_1_19))
                    textView.setPadding(DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0,
                            DisplayUtils.getDimensionResPixels(R.dimen.dp_4), 0)

                    // The sale-limit icon is made visible only on the label of the price type
                    // whose id matches PriceTypeManager.saleOrderLimitType, and tapping it posts
                    // the tip.
                    if (item?.id == PriceTypeManager.saleOrderLimitType?.priceTypeId) {
                        //最低限价
                      helper!!.setVisible(imgViewSaleLimitId, true)
                        helper!!.getView<View>(imgViewSaleLimitId)?.setOnClickListener {
                            showMinPriceTip(it)
                        }

                    }
                } else if (item?.type == getUnitTypeFour() || item?.type == getUnitTypeSix()) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.theme_dimes_text_general_16dp))
                    textView.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_3_66))
                    textView.gravity = Gravity.CENTER
                    textView.setTextColor(mContext.resources.getColor(R.color.theme_color_text_level_1_19))
                    textView.setPadding(DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0,
                            DisplayUtils.getDimensionResPixels(R.dimen.dp_10), 0)
                }
            }

            // Applied to every cell after its styling, whatever its type.
            textView.isEnabled = false
        }

        /**
         * Posts a GlobalTipEvent of type DIALOG carrying the fixed message on Bus, and whichever
         * subscriber receives it decides how the message appears.
         */
        private fun showMinPriceTip(view: View) {
            Bus.post(
                GlobalTipEvent(
                    GlobalEventType.DIALOG,
                    "该商品的最低 【销售限价】"
                )
            )
        }
    }
}
