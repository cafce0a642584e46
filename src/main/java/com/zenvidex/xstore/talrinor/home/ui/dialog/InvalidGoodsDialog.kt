/*
 * Builds a centred, non-cancelable dialog that lists invalid goods, with confirm and cancel
 * buttons that forward to a ClickCallback. create first stores its arguments in companion fields,
 * then inflates the layout and calls bindViews. bindViews reads those fields and turns up to seven
 * goods into numbered tip beans, adding an ellipsis line when there are more. It then hands the
 * beans to addTipViews, which inflates one row for each.
 */
package com.zenvidex.xstore.talrinor.home.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.cart.InvalidGoodsTipBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.BaseDialog
import com.kotlin.base.widgets.dynamicview.DynamicLinearLayout
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.response.InvalidGood

/**
 * The constructor is private, so dialogs are built only through create.
 */
class InvalidGoodsDialog private constructor(context: Context?, theme: Int) : BaseDialog(context, theme) {

    /**
     * These fields are shared by every instance. Each create() overwrites them, and the button
     * listeners keep the callBack their dialog was created with.
     */
    companion object {
        private lateinit var mDialog: InvalidGoodsDialog
        var callBack : ClickCallback? = null
        var message : String? = ""
        var invalidGoods : List<InvalidGood>? = null
        /**
         * A value of 1 hides the cancel button; null or any other value keeps it.
         */
        var btnCount : Int? = null

        /**
         * The fields must be set before bindViews, which reads callBack and btnCount from the
         * companion rather than from these parameters.
         */
        fun create(context: Context?, content : List<InvalidGood>?, callBack : InvalidGoodsDialog.ClickCallback?, btnCount : Int? = 2): InvalidGoodsDialog {
            InvalidGoodsDialog.callBack = callBack
            invalidGoods = content
            InvalidGoodsDialog.btnCount = btnCount
            mDialog = InvalidGoodsDialog(context, R.style.commonDialog)
            val inflater = context?.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(com.zenvidex.xstore.talrinor.R.layout.s_layout_invaild_goods_tip_dialog, null)
            bindViews(mDialog, view, content)
            mDialog.setContentView(view)
            // Back presses and outside touches are both ignored, so dismissal is left to code that
            // holds the dialog, such as the callbacks.
            mDialog.setCancelable(false)
            mDialog.setCanceledOnTouchOutside(false)
            val window = mDialog.window
            val lp = window?.attributes
            lp?.gravity = Gravity.CENTER
            // Both changes go to the window's attributes object; assigning it back applies the
            // centre gravity and the half-strength dim together.
            mDialog.window?.attributes = mDialog.window?.attributes?.apply {
                dimAmount = 0.5f
            }
            return mDialog
        }

        /**
         * 显示失效商品的tip
         */
        private fun addTipViews(mRootView: View, invalidGoodsTipBeanList: List<InvalidGoodsTipBean>?, context: Context) {
            val tipLayout = mRootView.findViewById<DynamicLinearLayout>(R.id.tips_layout)
            invalidGoodsTipBeanList?.let {
                for (index in 0..invalidGoodsTipBeanList.lastIndex) {
                    val item = invalidGoodsTipBeanList[index]
                    val view = LayoutInflater.from(context).inflate(R.layout.p_layout_invalid_goods_item, null)
                    val tvGoodsName = view?.findViewById<TextView>(R.id.tvGoodsName)
                    val tvSkuName = view?.findViewById<TextView>(R.id.tvSkuName)
                    tvGoodsName?.text = item?.goodsName.toString()
                    tvSkuName?.text = item?.skuListName.toString()
                    tvSkuName?.let {
                        // The sku line is gone when skuListName is null or empty, which leaves
                        // only the goods name.
                        it.setVisibleOrGone(!item?.skuListName.isNullOrEmpty())
                    }
                    // Passing index keeps the rows in list order; refresh runs once after all rows
                    // are added, even when the list is null.
                    tipLayout.addViewInLayout(view, index, createTipLayoutParams(), true)
                }
            }
            tipLayout.refresh()
        }


        private fun createTipLayoutParams() = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)


        private fun bindViews(dialog: InvalidGoodsDialog, mRootView: View, content: List<InvalidGood>?) {
            val invalidGoodsTipBeanList = arrayListOf<InvalidGoodsTipBean>()
            content?.let {
                // 最多显示前7个商品，超出时追加一行省略号
                val subList = arrayListOf<InvalidGood>()
                // Only indices 0 to 6 are kept. With 10 goods, lines "1." to "7." are built and,
                // since 10 >= 8, a "....." line follows; exactly 7 goods get no ellipsis.
                content.forEachIndexed { index, invalidGood ->
                    if (index < 7) {
                        subList.add(invalidGood)
                    }
                }
                for (index in 0..subList.lastIndex) {
                    val item = subList[index]
                    val num = "${index + 1}. ${item.goodsName}"

                    // Sku names are joined with "、"; null skus give a null name, so that row shows
                    // no sku line.
                    val skuListName = item.skus?.map { it.skuName }?.joinToString(separator = "、")

                    val bean = InvalidGoodsTipBean(num, skuListName)
                    invalidGoodsTipBeanList.add(bean)
                }
                if (content.size >= 8) {
                    invalidGoodsTipBeanList.add(InvalidGoodsTipBean("....."))
                }
            }
            // With null or empty content no rows are added and the tip layout is never refreshed.
            if (invalidGoodsTipBeanList.isNotEmpty()) {
                addTipViews(mRootView, invalidGoodsTipBeanList, dialog.context)
            }
            val callBack = InvalidGoodsDialog.callBack
            // Neither listener dismisses the dialog; each passes it to the callback, which decides
            // whether to close it.
            mRootView.findViewById<Button>(R.id.confirm).setOnClickListener { callBack?.onConfirm(dialog) }
                mRootView.findViewById<Button>(R.id.cancel).apply {
                    setOnClickListener { callBack?.onCancel(dialog) }
                    if (InvalidGoodsDialog.btnCount == 1)
                        setVisibleOrGone(false)
                }

        }
    }

    /**
     * Each method receives the dialog whose button was pressed, the handle needed to dismiss it.
     */
    interface ClickCallback {
        fun onConfirm(dialog: InvalidGoodsDialog)
        fun onCancel(dialog: InvalidGoodsDialog)
    }
}
