/*
 * Builds a dialog that lists goods with confirm and cancel buttons that report back through a
 * callback, and the dialog cannot be dismissed with back or an outside touch. createDialog stores
 * its arguments, inflates the root layout and fills the tip list through setupDialogViews and
 * addTipViews. It then centers and dims the window. Rows come from at most the first seven goods,
 * numbered from 1. A trailing "....." row is added when eight or more goods are passed.
 */
package com.kotlin.purchaseorder.weiget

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
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.cart.InvalidGood

/**
失效商品提示
 */
class InvalidGoodsDialog private constructor(context: Context?, theme: Int) : BaseDialog(context, theme) {

    /**
     * Read by onConfirmClick and onCancelClick; while it is null, both buttons do nothing.
     */
    private var dialogCallBack: InvalidGoodsDialogCallback? = null

    /**
     * State lives in the companion, so each createDialog call replaces the callback, goods and
     * button count for every instance. Each dialog also keeps the callback it was created with,
     * and its buttons report to that callback.
     */
    companion object {
        /**
         * lateinit: it is assigned in createDialog before anything reads it.
         */
        private lateinit var mDialog: InvalidGoodsDialog

        private var callBack: InvalidGoodsDialogCallback? = null

        private var invalidGoods: List<InvalidGood>? = null


        /**
         * setupDialogViews hides the cancel button only when this is 1; null or any other value
         * keeps both buttons.
         */
        private var btnCount: Int? = null
        /**
         * Only getTag and setTag touch this; createDialog neither reads nor writes it.
         */
        private var tag: String? = ""

        /**
         * The setters run first because setupDialogViews reads btnCount from the companion rather
         * than from a parameter.
         */
        fun createDialog(context: Context?, content: List<InvalidGood>?, callBack: InvalidGoodsDialogCallback?, btnCount: Int? = 2): InvalidGoodsDialog {
            setCallBack(callBack)
            setInvalidGoods(content)
            setBtnCount(btnCount)
            mDialog = InvalidGoodsDialog(context, R.style.commonDialog)
            mDialog.dialogCallBack = callBack
            // A null context makes this cast throw, so callers must pass a real context even
            // though the parameter is nullable.
            val inflater: LayoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mRootView = inflater.inflate(R.layout.p_layout_invaild_goods_tip_dialog, null)
            setupDialogViews(mDialog, mRootView, content)
            mDialog.setContentView(mRootView)
            mDialog.setCancelable(false)
            mDialog.setCanceledOnTouchOutside(false)

            mDialog.window?.attributes?.gravity = Gravity.CENTER
            mDialog.window?.attributes?.dimAmount = 0.5f
            // Assigning the attributes back pushes the changed gravity and dim amount to the
            // window.
            mDialog.window?.attributes = mDialog.window?.attributes
            return mDialog
        }

        private fun setupDialogViews(dailog: InvalidGoodsDialog, mRootView: View, content: List<InvalidGood>?) {
            val tipBeans = mutableListOf<InvalidGoodsTipBean>()
            content?.let {
                // Keeps indexes 0 to 6; for example, 10 goods give rows "1." to "7." plus the
                // "....." row.
                val tipContent = it.filterIndexed { index, _ -> index < 7 }
                // An empty list gives the range 0..-1, so no rows are built.
                for (i in 0..tipContent.size - 1) {
                    val invalidGood = tipContent[i]
                    var goodsName = "${i + 1}. ${invalidGood.goodsName}"
                    var skuName: String? = null
                    if (invalidGood.skus != null) {
                        // Sku names "A" and "B" give "A、B"; null skus leave skuName null, and an
                        // empty sku list gives "".
                        skuName = invalidGood.skus?.map { sku -> sku.skuName }?.joinToString("、")
                    }
                    tipBeans.add(InvalidGoodsTipBean(goodsName, skuName))
                }
                // With exactly seven goods, all seven are shown and no "....." row is added.
                if (it.size >= 8) {
                    tipBeans.add(InvalidGoodsTipBean("....."))
                }
            }

            // Null or empty content adds nothing to tips_layout.
            if (tipBeans.isNotEmpty()) {
                addTipViews(mRootView, tipBeans, dailog.context)
            }


            // The listeners capture the dialog being built, so the callback receives the instance
            // that was clicked.
            mRootView.findViewById<Button>(R.id.confirm).setOnClickListener { onConfirmClick(dailog, it) }
            mRootView.findViewById<Button>(R.id.cancel).setOnClickListener { onCancelClick(dailog, it) }

            if (btnCount == 1) {
                mRootView.findViewById<Button>(R.id.cancel).setVisibleOrGone(false)
            }
        }

        private fun addTipViews(mRootView: View, invalidGoodsTipBeanList: List<InvalidGoodsTipBean>?, context: Context) {
            val tipsLayout = mRootView.findViewById<DynamicLinearLayout>(R.id.tips_layout)
            invalidGoodsTipBeanList?.forEachIndexed { i, bean ->
                val view = LayoutInflater.from(context).inflate(R.layout.p_layout_invalid_goods_item, null)
                val goodsNameView: TextView? = view?.findViewById(R.id.tvGoodsName)
                val skuNameView: TextView? = view?.findViewById(R.id.tvSkuName)
                goodsNameView?.text = bean?.goodsName.toString()
                skuNameView?.text = bean?.skuListName.toString()
                // The sku line is hidden when the name is null or empty, so the "null" text
                // written above for a null name is not shown.
                skuNameView?.setVisibleOrGone(!bean?.skuListName.isNullOrEmpty())
                // 第二个参数(一定不小于0，且不大于当前其它view的总数),用于指定view放在第几个位置
                tipsLayout.addViewInLayout(view, i, createItemLayoutParams(), true)
            }
            // addViewInLayout does not request a layout, so the layout is refreshed once after all
            // rows are added.
            tipsLayout.refresh()
        }


        private fun onConfirmClick(dailog: InvalidGoodsDialog, view: View) {
            dailog.dialogCallBack?.onConfirm(dailog)
        }

        private fun onCancelClick(dailog: InvalidGoodsDialog, view: View) {
            dailog.dialogCallBack?.onCancel(dailog)
        }


        /**
         * Each row fills the width and wraps its height.
         */
        private fun createItemLayoutParams(): LinearLayout.LayoutParams {
            return LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }


        fun getBtnCount(): Int? {
            return btnCount
        }

        fun getCallBack(): InvalidGoodsDialogCallback? {
            return callBack
        }

        fun getInvalidGoods(): List<InvalidGood>? {
            return invalidGoods
        }

        fun getTag(): String? {
            return tag
        }

        /**
         * createDialog overwrites btnCount, callBack and goods with its own arguments, so values
         * set beforehand do not reach the dialog it builds.
         */
        fun setBtnCount(value: Int?) {
            btnCount = value
        }

        fun setCallBack(value: InvalidGoodsDialogCallback?) {
            callBack = value
        }

        fun setInvalidGoods(value: List<InvalidGood>?) {
            invalidGoods = value
        }

        fun setTag(value: String?) {
            tag = value
        }
    }

    /**
     * The dialog does not dismiss itself on a click, so the receiver decides whether to close it.
     */
    interface InvalidGoodsDialogCallback {
        /* 取消 */
        fun onCancel(dailog: InvalidGoodsDialog)

        /* 确认 */
        fun onConfirm(dailog: InvalidGoodsDialog)
    }
}
