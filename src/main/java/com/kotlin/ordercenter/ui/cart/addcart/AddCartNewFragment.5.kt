package com.kotlin.ordercenter.ui.cart.addcart

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import addcart.nav.AddCartView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ext.roundPrice
import com.kotlin.base.ext.setViewVisible
import com.kotlin.base.ext.toSafeText
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DimenConstants
import com.kotlin.business.utils.formatDouble
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import app.image.DefaultImages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.pda.PdaScanListener

// 添加购物车
@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, PdaScanListener {

    private lateinit var goods_image: ImageView
    private lateinit var tite: TextView
    private lateinit var customNumber: TextView
    private lateinit var custom_field1: TextView//自填字段1
    private lateinit var custom_field2: TextView//自填字段2

    //单位换算描述
    private lateinit var conversion_text: TextView

    //上次采购信息
    private lateinit var last_info: TextView

    //上次采购价格
    private lateinit var priceUnit: TextView

    // 键盘 所有子View
    private lateinit var keyboard: View

    // sku 列表
    private lateinit var sku_layout3: RecyclerView

    private lateinit var optionCount: TextView
    private lateinit var unitText: TextView
    private lateinit var singleGoodsAmount: TextView
    private lateinit var inputText: TextView
    private lateinit var tipText: TextView

    // 商品详情
    @Volatile
    private var goodsDetail: GoodsDetailBean? = null
    private var skuMap: HashMap<String, ArrayList<SkuBean>> = hashMapOf() // sku字段拼装
    private val keyboardClickListener: View.OnClickListener


    companion object {
        @JvmStatic
        val fragmentTag: String = AddCartNewFragment::class.java.simpleName
    }

    /**
     * 转换上次采购的价格 单位--整数单位，如：件、箱等
     * @param lastPrice 上次采购的价格
     * @param lastUnit 上次采购的单位
     * @param units 商品单位
     */
    private fun convertPrice(
        lastPrice: Double?,
        lastUnit: Long?,
        units: ArrayList<GoodsUnitBean>?
    ): Double? {
        // Null or empty units give no converted price.
        return if (units.isNullOrEmpty()) {
            null
        } else {
            // 商品规格单位或小单位
            for (i in units.indices) {
                //若规格中含有上次采购的单位，则进行计算
                val goodsUnitBean = units[i]
                if (goodsUnitBean.unitId == lastUnit && lastPrice != null) {
                    if (goodsUnitBean.conversionNumber != null) {
                        // Turns the last price into a price per conversion unit, e.g. 120 with
                        // conversionNumber 12 gives 10, then rounded. The first matching unit with
                        // a conversion number wins.
                        return roundPrice((lastPrice.div(goodsUnitBean.conversionNumber!!)))
                    }
                }
            }
            // No unit matched lastUnit, lastPrice was null, or the matching unit had no conversion
            // number.
            null
        }
    }

    /**
     * 按规格id获取sku集合
     */
    private fun getSkuList(firstId: Long, secondId: Long?): ArrayList<SkuBean>? {
        // The key is the first id alone, or "first_second" when a second id is given, e.g. 12 and
        // 34 give "12_34". It must match the keys stored in skuMap.
        var skuKey = "$firstId"
        if (null != secondId) {
            skuKey += "_${secondId}"
        }
        return skuMap[skuKey]
    }

    /**
     * 绑定商品信息
     */
    private fun bindGoodsDetail() {
        //商品默认图片
        goods_image.loadImage(
            findDefaultResourcePath(),
            DefaultImages.goodsPictureRes,
            true,
            width = DimenConstants.largeSize
        )
        //商品名称
        tite.text = goodsDetail?.goodsName.toString()
        //商品编号 自编号
        if (AppSettings.configChanged) {
            goodsDetail?.let {
                val customNumberLast = it.customNumber
                // The item number is shown only when it is non-empty.
                if (!customNumberLast.isNullOrEmpty()) {
                    customNumber.setViewVisible(true)
                    customNumber.text = "货号：" + customNumberLast
                }
            }
        } else {
            customNumber.setViewVisible(false)
        }
        //设置自填字段
        val customFields =
            goodsDetail?.customFields?.filter { it.display == HttpBusinessConstant.DISPLAY_ENABLE }
        // Only fields with display enabled are counted, in their original order. The first two
        // take the two slots.
        if (!customFields.isNullOrEmpty()) {
            if (!customFields[0].value.isNullOrEmpty()) {
                custom_field1.setViewVisible(true)
                custom_field1.text = customFields[0].fieldName + "：" + customFields[0].value
            }
            // The second slot is filled only when there are at least two enabled fields with a
            // non-empty second value.
            if (customFields.size > 1) {
                if (!customFields[1].value.isNullOrEmpty()) {
                    custom_field2.setViewVisible(true)
                    custom_field2.text = customFields[1].fieldName + "：" + customFields[1].value
                }
            }

        }

        //商品单位换算 多个单位
        buildUnitDescription()?.let {
            conversion_text.setViewVisible(true)
            conversion_text.text = it
        }

        //商品上次采购是否显示
        goodsDetail?.goodsInCart?.lastOrderInfo?.let {
            last_info.visibility = View.VISIBLE
            //更改 日期格式
            val convertFormat =
                DateUtils.convertFormat(it.lastOrderDate, "yyyy-MM-dd", "yyyy年MM月dd日")
            val lastGoods =
                "上次：${convertFormat}，${it.number.formatDouble()}${it.lastUnitName}"
            last_info.text = lastGoods
            var lastPrice = it.lastPrice.doubleToPlainString()
            // An empty price string is shown as "0".
            if (lastPrice.isNullOrEmpty()) {
                lastPrice = "0"
            }
            //上次采购的商品转换单价 元/箱
            priceUnit.text = "${lastPrice}元/${it.lastUnitName}".toSafeText()
            last_info.visibility = View.VISIBLE
            priceUnit.visibility = View.VISIBLE
        } ?: kotlin.run {
            last_info.visibility = View.GONE
            priceUnit.visibility = View.GONE
        }
    }

    /**
     * 根据单位id拼接sku key
     */
    private fun findSkuKey(unitId: Long?): String = "${findUnitKey(unitId)}_$unitId"

    /**
     * 键盘所有按钮增加监听
     */
    private fun bindKeyboardListeners() {
        //所有子view 监听事件
        for (index in 0 until (keyboard as ViewGroup).childCount) {
            (keyboard as ViewGroup).getChildAt(index).setOnClickListener(keyboardClickListener)
        }
    }

    /**
     * 等到ListView初始化完毕
     */
    private suspend fun waitListViewInfateFinshed(block: () -> Unit) {
        // If the adapter is already set, the block runs at once in the caller's context, without
        // waiting.
        if (sku_layout3.adapter != null) {
            block()
        } else {
            //SupervisorJob() 当前任务一个异常，不影响其他任务
            withContext(SupervisorJob() + Dispatchers.IO) {
                // Polls at most 20 times, 50 ms apart, so it waits about one second. The block
                // still runs afterwards even if the adapter is still null.
                for (i in 1..20) {
                    if (sku_layout3.adapter != null) {
                        break
                    }
                    delay(50)
                }
                //需求主线程刷新
                withContext(this@AddCartNewFragment.coroutineContext) {
                    block()
                }
            }
        }
    }


}
