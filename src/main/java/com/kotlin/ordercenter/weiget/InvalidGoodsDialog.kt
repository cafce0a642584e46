/*
 * Builds a modal dialog that lists invalid order goods, with confirm and cancel buttons that
 * report back through a listener. create stores the listener, goods and button count in the
 * companion, then inflates the layout and runs setupViews, which turns the goods into row data and
 * passes it to addTipViews to inflate one row per entry. The dialog cannot be dismissed by back or
 * an outside touch.
 */
package com.kotlin.ordercenter.weiget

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
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.cart.InvalidGood

/**
 * 无效商品提示框
 */
class InvalidGoodsDialog  private constructor(context: Context?, themeResId: Int): BaseDialog(context, themeResId) {

    /**
     * The buttons only call these methods, so closing the dialog is left to the listener.
     */
    interface InvalidGoodsDialogListener{
        fun onCancel(dailog: InvalidGoodsDialog)
        fun onConfirm(dailog: InvalidGoodsDialog)
    }

    /**
     * These fields are shared by every instance, so each create call replaces the listener and
     * data. Each dialog's buttons keep the listener it was created with.
     */
    companion object{
        /**
         * Holds the most recently created dialog.
         */
        private lateinit var mDialog: InvalidGoodsDialog
        var callBack: InvalidGoodsDialogListener? = null
        var invalidGoods:List<InvalidGood>? = null
        var btnCount:Int? = null
        var message: String?= ""

        /**
         * A null context makes the cast to LayoutInflater throw. btnCount defaults to 2, so both
         * buttons show unless 1 is passed.
         */
        fun create(context: Context?, content: List<InvalidGood>?, callBack: InvalidGoodsDialogListener?, btnCount:Int? = 2): InvalidGoodsDialog{

            // These must be assigned before setupViews, which reads callBack and btnCount from the
            // companion.
            InvalidGoodsDialog.callBack = callBack
            InvalidGoodsDialog.invalidGoods = content
            InvalidGoodsDialog.btnCount = btnCount

            mDialog = InvalidGoodsDialog(context, R.style.commonDialog)
            //设置布局
            val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val mRootView = inflater.inflate(R.layout.layout_invaild_goods_tip_dialog, null)
            setupViews(mDialog, mRootView, content)
            mDialog.setContentView(mRootView)
            mDialog.setCancelable(false)
            mDialog.setCanceledOnTouchOutside(false)
            // Gravity and dim are set on the window attributes, and setAttributes then applies
            // them to the window.
            val window = mDialog.getWindow()
            val params = window?.attributes
            params?.let {
                it.gravity = Gravity.CENTER
            }
            // 设置窗口外部黑暗度
            val params1 = mDialog.getWindow()?.attributes
            params1?.let {
                it.dimAmount = 0.5f
            }
            mDialog.window?.setAttributes(params1)

            return mDialog
        }

        private fun setupViews(dailog: InvalidGoodsDialog, mRootView: View, content: List<InvalidGood>?) {
            val dataList = mutableListOf<InvalidGoodsTipBean>()
            content?.let {
                // Only the first 7 goods get rows, numbered from 1. SKU names are joined with "、",
                // and stay null when a good has no skus.
                it.take(7).forEachIndexed { index, good ->

                    val goodsName = "${index+1}. ${good.goodsName}"
                    val skuNames = good.skus?.map { it.skuName }?.joinToString("、")
                    dataList.add(InvalidGoodsTipBean(goodsName,skuNames))
                }
                // With 10 goods this gives 7 numbered rows plus one "....." row; with exactly 7
                // goods no ellipsis row is added.
                if(it.size >= 8) dataList.add(InvalidGoodsTipBean("....."))
            }

            if (dataList.isNotEmpty()) {
                addTipViews(mRootView, dataList,dailog.context)
            }
            // Taken once here, so later create calls do not change which listener this dialog's
            // buttons call.
            val callBack = InvalidGoodsDialog.callBack
            mRootView.findViewById<Button>(R.id.confirm).setOnClickListener {
                callBack?.onConfirm(dailog)
            }

            mRootView.findViewById<Button>(R.id.cancel).setOnClickListener {
                callBack?.onCancel(dailog)
            }

            // Hides cancel only for exactly 1; any other value keeps both buttons.
            if(btnCount == 1) mRootView.findViewById<View>(R.id.cancel).setVisibleOrGone(false)
        }

        private fun addTipViews(mRootView: View, invalidGoodsTipBeanList: List<InvalidGoodsTipBean>?, context: Context) {
            val tipLayout = mRootView.findViewById<DynamicLinearLayout>(R.id.tips_layout)
            invalidGoodsTipBeanList?.let {
                for (i in 0 until it.size) {
                    val invalidGoodsTipBean = it[i]
                    val itemView = LayoutInflater.from(context).inflate(R.layout.layout_invalid_goods_item, null)
                    val tvTitle = itemView?.findViewById<TextView>(R.id.tvGoodsName)
                    val tvSpecList= itemView?.findViewById<TextView>(R.id.tvSkuName)

                    tvTitle?.text = invalidGoodsTipBean?.goodsName.toString()

                    // The SKU line is shown only when there are SKU names, so a null value, shown
                    // as "null" text, stays gone.
                    tvSpecList?.setVisibleOrGone(!invalidGoodsTipBean?.skuListName.isNullOrEmpty())
                    tvSpecList?.text = invalidGoodsTipBean?.skuListName.toString()

                    // addViewInLayout with true does not request a layout per row; refresh runs
                    // once after the loop.
                    tipLayout.addViewInLayout(itemView, i, createTipsLayoutParams(), true)
                }
            }

            tipLayout.refresh()
        }

        private fun createTipsLayoutParams(): LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

    }


}
