/*
 * Binds one row per SKU option with a quantity field, and keeps the per-SKU quantities in numbers
 * and skuNumberMap current. convert fills the labels and the stored quantity, and wires plus and
 * minus buttons that only rewrite the field's text. It also attaches a NumberTextWatcher, whose
 * afterTextChanged is where a quantity is parsed, stored, recolored against stock and reported
 * through NumberEditCallback. numbers and skuNumberMap hold the same OrderSkuNumber objects, so a
 * change made through the map shows up in the list that the sign checks scan. Set ratio,
 * assistantId and goodsUnits before rows are bound, because they are read at bind and edit time.
 */
package com.kotlin.ordercenter.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.addDoubles
import com.kotlin.base.ext.disableSoftInput
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.manager.InventorySettingManager
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.CartUnitConverter
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.util.SkuStockChecker
import org.jetbrains.anko.sdk25.coroutines.onTouch

/**
 * numbers is mutated in place: entries are added and updated as the user edits, so the caller's
 * list always reflects the current quantities.
 */
class OptionUnitAdapter(
    val list: List<SkuBean>,
    val numbers: MutableList<OrderSkuNumber>,
    val callback: NumberEditCallback?,
    val checkNegativeStock: Boolean = false
) : BaseQuickAdapter<SkuBean, BaseViewHolder>(R.layout.item_option_line_layout, list) {

    /**
     * Used for toasts and text colors; when it is null, neither the toast nor the color change
     * happens.
     */
    var hostContext: Context? = BaseApplication.context
    /**
     * Built in init from numbers, keyed by skuId, and shares the same objects, so every entry in
     * numbers must have a non-null skuId.
     */
    val skuNumberMap: HashMap<Long, OrderSkuNumber> = HashMap()
    /**
     * Multiplies the entered quantity before it is compared with stock in updateNumberColor.
     * Example: 3 entered with ratio 2.0 gives 6, which exceeds a stock of 5 and turns the text
     * red.
     */
    var ratio: Double = 1.0
    /**
     * -1 turns off the assistant-unit line, because refreshAssistantNumber does nothing while it
     * holds this value.
     */
    var assistantId: Long = -1
    var goodsUnits: List<GoodsUnitBean> = ArrayList()

    init {
        numbers.forEach {
            skuNumberMap[it.skuId!!] = it
        }
    }

    /**
     * onEditTouched passes the touched field to the host, since the soft keyboard is disabled on
     * it; onNumberChanged fires after each stored edit.
     */
    interface NumberEditCallback {
        fun onEditTouched(edit: EditText?)
        fun onNumberChanged()
    }

    /**
     * When false, the mixed-sign check runs in both click handlers and in the watcher; when true,
     * that check is skipped.
     */
    var negativeCheckEnabled = true

    override fun convert(helper: BaseViewHolder, bean: SkuBean) {
        val lastSkuProperty = bean.skuProperties!![bean.skuProperties!!.size - 1]
        val orderSkuNumber = skuNumberMap[bean.skuId]
        val numEditText = helper.getView<LimitEditText>(R.id.number_edit)
        // The watcher from an earlier bind is kept in the tag; it must be removed before setText
        // below, or the recycled row's old watcher would write this text into the previous SKU's
        // quantity.
        var watcher: TextWatcher? = numEditText.tag as? NumberTextWatcher
        if (watcher != null) {
            numEditText.removeTextChangedListener(watcher)
        }
        helper.setText(R.id.option_name, lastSkuProperty.optionName)
        helper.setText(R.id.option_inventory, "实际:${bean.unitNum}")

        // First colors against bean.stock; when inventory display is on, the call below overrides
        // that color using the available stock instead.
        updateNumberColor(orderSkuNumber?.number, bean.stock, numEditText)

        // BaseQuickAdapter's setGone takes a visible flag, so the available-stock label is shown
        // only when inventory display is enabled.
        helper.setGone(R.id.tvAvailableInventory, InventorySettingManager.isInventoryDisplayEnabled())
        if (InventorySettingManager.isInventoryDisplayEnabled()) {
            helper.setText(R.id.tvAvailableInventory, "可售:${bean.availableStockStr}")
            updateNumberColor(
                orderSkuNumber?.number,
                bean.availableStock?.toDoubleOrNull(),
                numEditText
            )
        }
        if (orderSkuNumber?.number != null) {
            helper.setText(R.id.number_edit, orderSkuNumber.number.formatDouble())
        } else {
            helper.setText(R.id.number_edit, "0")
        }

        val addButton = helper.getView<View>(R.id.add_btn)
        // When checkNegativeStock is set and SkuStockChecker.isNumberWithinStock returns true for
        // the current text, the add button is dimmed and disabled; the watcher repeats this after
        // each edit.
        if (checkNegativeStock && SkuStockChecker
                .isNumberWithinStock(parseDoubleOrZero(numEditText.getText().toString()), bean.stock)
        ) {
            addButton.alpha = 0.3F
            addButton.isEnabled = false
        } else {
            addButton.alpha = 1F
            addButton.isEnabled = true
        }

        // The plus and minus handlers only set new text; storing the value, recoloring and the
        // callback all happen in NumberTextWatcher.afterTextChanged.
        helper.getView<View>(R.id.add_btn).setOnClickListener {

            val changedNum = parseDoubleOrZero(numEditText.getText().toString())
            var totalNum = changedNum + 1
            if (totalNum >= 1000000.0) {
                hostContext?.showContextToast("商品的订购数量不能超过1000000.0")
                return@setOnClickListener
            }
            if (!negativeCheckEnabled) {
                var hasNegativeInOrder = false
                var hasPositiveInOrder = false
                // Scans every entry, including this row's own, so a row that already holds a
                // positive value while another holds a negative one is blocked in either
                // direction.
                numbers.forEach { num ->
                    if (num.number != null && num.number!! > 0) {
                        hasPositiveInOrder = true
                    }
                    if (num.number != null && num.number!! < 0) {
                        hasNegativeInOrder = true
                    }
                }
                // Example: another SKU holds -2, and pressing plus here gives totalNum 1, so the
                // dialog is posted and the text is left unchanged.
                if ((hasNegativeInOrder && totalNum > 0)
                    || (hasPositiveInOrder && totalNum < 0)
                    || (hasNegativeInOrder && hasPositiveInOrder)
                ) {
                    Bus.post(
                        GlobalTipEvent(
                            GlobalEventType.DIALOG,
                            if (BaseConstant.orderType == OrderType.sales.key)
                                "这里不支持同时输入正数和负数，如果你需要实现这样的操作，请输入正数后使用同品下单再输入负数"
                            else
                                "同一单据商品只能全部正数，或负数\n不能同时有正数和负数。"
                        )
                    )
                    return@setOnClickListener
                }
            }
            // addDoubles is used instead of plain double addition before formatting, and the text
            // change triggers the watcher, which stores the result.
            numEditText.setText(changedNum.addDoubles(1.0).toString().formatAmount())
        }
        helper.getView<View>(R.id.minus_btn).setOnClickListener {
            val changedNum = parseDoubleOrZero(numEditText.getText().toString())
            var totalNum = changedNum - 1
            if (totalNum >= 1000000.0) {
                hostContext?.showContextToast("商品的订购数量不能超过1000000.0")
                return@setOnClickListener
            }
            if (!negativeCheckEnabled) {
                var hasNegativeInOrder = false
                var hasPositiveInOrder = false
                numbers.forEach { num ->
                    if (num.number != null && num.number!! > 0) {
                        hasPositiveInOrder = true
                    }
                    if (num.number != null && num.number!! < 0) {
                        hasNegativeInOrder = true
                    }
                }
                if ((hasNegativeInOrder && totalNum > 0)
                    || (hasPositiveInOrder && totalNum < 0)
                    || (hasNegativeInOrder && hasPositiveInOrder)
                ) {
                    Bus.post(
                        GlobalTipEvent(
                            GlobalEventType.DIALOG,
                            if (BaseConstant.orderType == OrderType.sales.key)
                                "这里不支持同时输入正数和负数，如果你需要实现这样的操作，请输入正数后使用同品下单再输入负数"
                            else
                                "同一单据商品只能全部正数，或负数\n不能同时有正数和负数。"
                        )
                    )
                    return@setOnClickListener
                }
            }

            numEditText.setText(changedNum.addDoubles(-1.0).toString().formatAmount())
        }
        // Caps typed input at the same 1000000.0 limit as the plus button, using the configured
        // number of quantity decimals.
        numEditText.setLimit(1000000.0, AppSettings.quantityDecimal, "商品的订购数量不能超过")
        numEditText.disableSoftInput()
        // Only ACTION_DOWN is forwarded, so the host gets one onEditTouched per touch rather than
        // one per move event.
        numEditText.onTouch { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                callback?.onEditTouched(numEditText)
            }
        }
        val textWatcher = NumberTextWatcher(this, helper, callback, numEditText)
        numEditText.addTextChangedListener(textWatcher)
        // Kept in the tag so the next convert for this view can find and remove this watcher.
        numEditText.tag = textWatcher // Store the TextWatcher as a tag on the EditText
        refreshAssistantNumber(numEditText, helper)
    }

    private fun updateNumberColor(
        number: Double?,
        stockAmount: Double?,
        numeditText: TextView
    ) {
        // A null quantity counts as 0 and a null stock counts as 0, so any positive quantity
        // against an unknown stock is shown in the red color.
        val multipliedNumber = (number ?: 0.0) * ratio
        if (multipliedNumber > (stockAmount ?: 0.0)) {
            hostContext?.resources?.getColor(com.kotlin.goodscenter.R.color.theme_color_text_FFF40000)
                ?.let {
                    numeditText.setTextColor(
                        it
                    )
                }
        } else {
            hostContext?.resources?.getColor(com.kotlin.goodscenter.R.color.theme_color_number_input)
                ?.let {
                    numeditText.setTextColor(
                        it
                    )
                }
        }
    }

    /**
     * Shows the quantity converted to the assistant unit, and hides the label when the converter
     * returns null or empty text.
     */
    private fun refreshAssistantNumber(numEditText: EditText, helper: BaseViewHolder) {
        if (assistantId != -1L) {
            val amount = numEditText.text.toString().formatAmount()
            val assistantNum = CartUnitConverter.formatCartUnits(assistantId, amount, goodsUnits)
            if (assistantNum == null || assistantNum.isEmpty()) {
                helper.setGone(R.id.tvAssistantNumber, false)
            } else {
                helper.setGone(R.id.tvAssistantNumber, true).setText(
                    R.id.tvAssistantNumber,
                    assistantNum
                )
            }
        }
    }

    private inner class NumberTextWatcher(
        val adapter: OptionUnitAdapter,
        val helper: BaseViewHolder,
        val callback: NumberEditCallback?,
        val editText: EditText?
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {

            // layoutPosition is read at edit time, so the bean is the one currently shown in this
            // recycled row and not the one from when the watcher was created.
            val bean = list[helper.layoutPosition]
            val orderSkuNumber = skuNumberMap[bean.skuId]
            if (!negativeCheckEnabled) {
                val currentNumber = parseDoubleOrZero(s.toString())
                var hasNegativeInOrder = false
                var hasPositiveInOrder = false
                // This row's own entry is excluded, so the user can change the sign of the only
                // nonzero row without being blocked by its old value.
                val items = numbers.filter { it != orderSkuNumber }
                items.forEach { num ->
                    if (num.number != null && num.number!! > 0) {
                        hasPositiveInOrder = true
                    }
                    if (num.number != null && num.number!! < 0) {
                        hasNegativeInOrder = true
                    }
                }
                // Zero always passes: for example, if others hold 2 and -1 and 0 is typed, the
                // third clause needs a nonzero value.
                if ((hasNegativeInOrder && currentNumber > 0)
                    || (hasPositiveInOrder && currentNumber < 0)
                    || (hasNegativeInOrder && hasPositiveInOrder && currentNumber != 0.0)
                ) {
                    Bus.post(
                        GlobalTipEvent(
                            GlobalEventType.DIALOG,
                            if (BaseConstant.orderType == OrderType.sales.key)
                                "这里不支持同时输入正数和负数，如果你需要实现这样的操作，请输入正数后使用同品下单再输入负数"
                            else
                                "同一单据商品只能全部正数，或负数\n不能同时有正数和负数。"
                        )
                    )
                    // Replacing the text with "0" starts afterTextChanged again with 0, which
                    // passes the check and stores 0 for this SKU.
                    s?.replace(0, s.length, "0")
                    return
                }
            }

            val addButton = helper.getView<View>(R.id.add_btn)
            if (checkNegativeStock && SkuStockChecker
                    .isNumberWithinStock(parseDoubleOrZero(s.toString()), bean.stock)
            ) {
                addButton.alpha = 0.3F
                addButton.isEnabled = false
            } else {
                addButton.alpha = 1F
                addButton.isEnabled = true
            }

            // The first edit of a SKU without an entry creates one and adds it to both the map and
            // numbers, so later sign scans include it.
            if (orderSkuNumber == null) {
                val temp = OrderSkuNumber(parseDoubleOrZero(s.toString()), bean.skuId)
                adapter.skuNumberMap[bean.skuId!!] = temp
                adapter.numbers.add(temp)
            } else {
                orderSkuNumber.number = parseDoubleOrZero(s.toString())
            }
            editText?.let {
                updateNumberColor(
                    parseDoubleOrZero(s.toString()),
                    if (InventorySettingManager.isInventoryDisplayEnabled()) bean.availableStock?.toDoubleOrNull() else bean.stock,
                    it
                )
            }
            if (callback != null) callback.onNumberChanged()
            if (editText != null) refreshAssistantNumber(editText, helper)
        }
    }
}
