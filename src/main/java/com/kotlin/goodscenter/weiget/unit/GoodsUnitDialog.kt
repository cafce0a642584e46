/*
 * Shows a dialog for adding or editing a goods unit: a name, a conversion number against the base
 * unit and a default flag. createDialog builds the dialog, stores the callback and instance in the
 * companion, and has bindViews fill the fields and wire the buttons. On confirm, onConfirmClick
 * checks the input, writes it into the unit object and passes it to onSave. Because callBack and
 * instance are shared companion state, each createDialog call replaces those of any earlier
 * dialog. The dialog never dismisses itself; every callback gets the dialog so the caller can
 * close it.
 */
package com.kotlin.goodscenter.weiget.unit

import android.content.Context
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.widgets.BaseDialog
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setEditIntegerFilter
import com.kotlin.goodscenter.R

/**
 * 商品单位dialog
 */

class GoodsUnitDialog private constructor(context: Context?, theme: Int) : BaseDialog(context, theme) {

    companion object {

        /**
         * Replaced on every createDialog call, so all open dialogs report to the most recently
         * supplied callback.
         */
        var callBack: UnitDialogCallBack? = null

        /**
         * Most recent dialog; onConfirmClick shows its toasts through this instance's context
         * rather than the clicked dialog's.
         */
        private lateinit var instance: GoodsUnitDialog

        fun createDialog(
                context: Context?,
                goodsUnit: GoodsUnit? = null,
                unitCallBack: UnitDialogCallBack? = null
        ): GoodsUnitDialog {
            callBack = unitCallBack

            // The inflater is looked up with a non-null cast, so a null context throws here
            // instead of yielding a dialog.
            instance = GoodsUnitDialog(context, R.style.commonDialog)
            val layoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = layoutInflater.inflate(R.layout.layout_goods_unit_dialog, null)
            bindViews(instance, layout, goodsUnit)
            instance.setContentView(layout)

            instance.setCancelable(true)
            instance.setCanceledOnTouchOutside(true)
            instance.window?.attributes?.gravity = Gravity.CENTER
            instance.window?.attributes?.dimAmount = 0.5f
            // Writing the attributes back through the window setter is what applies the gravity
            // and dim changes made above.
            instance.window?.attributes = instance.window?.attributes

            return instance
        }

        private fun bindViews(dialog: GoodsUnitDialog, rootView: View, goodsUnit: GoodsUnit? = null) {

            val title: TextView = rootView.findViewById(R.id.title)
            val unitName = rootView.findViewById<EditText>(R.id.unitName)
            val unitCount = rootView.findViewById<EditText>(R.id.unitCount)
            val tvCheckout = rootView.findViewById<CheckBox>(R.id.tv_checkout)
            val cancelBinding: Button = rootView.findViewById(R.id.cancel)
            val btnMinUnit = rootView.findViewById<TextView>(R.id.tv_min_unit)
            val btnConfirm: Button = rootView.findViewById(R.id.confirm)

            // Unit names are capped at 3 characters, and the count at 6 integer digits.
            unitName?.filters = arrayOf(InputFilter.LengthFilter(3))
            unitCount.setEditIntegerFilter(integerDigits = 6)
            unitCount.setSelectAllOnFocus(true)

            // When editing, this is the caller's own GoodsUnit, so confirm writes the new values
            // into that object; when adding, it is a fresh one.
            val goodsUnitDefault = goodsUnit ?: GoodsUnit()

            if (goodsUnit != null) {
                // 编辑
                title.text = "编辑单位"
                cancelBinding.text = "删除"
                unitName.setText(goodsUnit.unitName)
                unitCount.setText(goodsUnit.conversionNumber.toString().formatAmount())
                // An edited unit must carry a non-null isDefault; the !! throws otherwise.
                tvCheckout.isChecked = goodsUnit.isDefault!!
                // In edit mode the left button deletes instead of cancelling, and it reports
                // onDelete rather than onCancel.
                cancelBinding.setOnClickListener { onDeleteClick(dialog, it) }

            } else {
                // 新增
                title.text = "新增单位"
                cancelBinding.text = "取消"
                cancelBinding.setOnClickListener { onCancelClick(dialog, it) }
            }

            val currentUnit = BaseUnitTabLayout.getFirstGoodsUnit()
            // Shows the first unit from BaseUnitTabLayout as the base unit; with no such unit the
            // text becomes the string "null".
            btnMinUnit.text = currentUnit?.unitName.toString()

            btnConfirm.setOnClickListener {
                onConfirmClick(
                        unitCount,
                        unitName,
                        goodsUnitDefault,
                        tvCheckout,
                        dialog,
                        it
                )
            }
        }

        private fun onConfirmClick(
                unitCount: EditText,
                unitName: EditText,
                goodsUnitResult: GoodsUnit,
                tvCheckout: CheckBox,
                dialog: GoodsUnitDialog,
                view: View
        ) {

            // 验证数字
            val conversionNumber = (unitCount.text ?: "0").toString().parseDoubleOrZero()

            // A value of exactly 1.0 is refused with a toast; for example, "1" or "1.00" both
            // parse to 1.0 and stop here.
            if (conversionNumber == 1.0) {
                instance.context.showContextToast("换算关系可以不为 1")
                return
            }

            // 验证名称
            val name = unitName.text
            // A name made only of spaces counts as blank and is refused.
            if (name.isNullOrBlank()) {
                instance.context.showContextToast("单位名称不能为空")
                return
            }

            // A zero conversion number ends confirm silently: no toast and no callback.
            if (conversionNumber == 0.0 || conversionNumber == 1.0) {
                return
            }

            goodsUnitResult.unitName = name.toString()
            goodsUnitResult.conversionNumber = conversionNumber
            goodsUnitResult.isDefault = tvCheckout.isChecked

            // 收起键盘
            hideKeyboard(unitCount, dialog.context)
            callBack?.onSave(dialog, goodsUnitResult)
        }

        fun hideKeyboard(editText: EditText?, context: Context?) {
            if (editText != null && context != null) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Does nothing if either argument is null.
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
            }
        }

        private fun onDeleteClick(dialog: GoodsUnitDialog, view: View) {
            callBack?.onDelete(dialog)
        }

        private fun onCancelClick(dialog: GoodsUnitDialog, view: View) {
            callBack?.onCancel(dialog)
        }
    }

    interface UnitDialogCallBack {
        fun onSave(dialog: GoodsUnitDialog, goodsUnit: GoodsUnit?)
        fun onDelete(dialog: GoodsUnitDialog)
        fun onCancel(dialog: GoodsUnitDialog)
    }


}
