/*
 * Builds the rows of a quantity-entry list, where each SKU gets an editable number field with plus
 * and minus buttons. Quantities live in OrderSkuNumber objects that are shared between the
 * caller's orderSkuNumbers list and skuNumberMap, keyed by skuId. The adapter edits those objects
 * in place and appends a new one the first time a SKU without an entry is edited. Every bound row
 * installs a NumberTextWatcher, so both button clicks and typing go through afterTextChanged. That
 * method writes the value back, recolours the field against stock and notifies the callback.
 */
package com.kotlin.ordercenter.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.addDoubles
import com.kotlin.base.ext.disableSoftInput
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.R
import org.jetbrains.anko.sdk25.coroutines.onTouch

/**
 * 商品规格数量录入列表
 */
@Deprecated("")
class OptionQuickAdapter(
    val skuList: List<SkuBean>,
    val orderSkuNumbers: MutableList<OrderSkuNumber>,
    val callback: NumberEditCallback?
) : BaseQuickAdapter<SkuBean, BaseViewHolder>(R.layout.item_option_line_layout, skuList) {

    /**
     * Used only to reach resources for text colours and to show the upper-limit toast; when it is
     * null, those steps are skipped without notice.
     */
    var appContext: Context? = BaseApplication.context
    /**
     * Index over orderSkuNumbers by skuId, so each row finds its entry without scanning the list;
     * both must be updated together, as afterTextChanged does.
     */
    val skuNumberMap = HashMap<Long, OrderSkuNumber>()
    /**
     * Multiplier applied to an entered quantity before it is compared with stock; for example,
     * ratio 12 and quantity 2 compares 24 against stock.
     */
    var ratio = 1.0
    // 为 true 时不校验正负数混用
    var skipSignCheck = false


    /**
     * An entry with a null skuId fails the !! here; if two entries share a skuId, the later one
     * wins in the map while both stay in the list.
     */
    init {
        orderSkuNumbers.forEach {
            skuNumberMap[it.skuId!!] = it
        }
    }

    init {
        skipSignCheck = true
    }

    /**
     * Red when value times ratio exceeds stock, grey otherwise; a null value or stock counts as 0,
     * so with no stock any positive quantity shows red. For example, value 3, ratio 1 and stock 2
     * gives 3 > 2, so the text is red.
     */
    private fun applyStockColor(value: Double?, stock: Double?, input_v: TextView) {
        if ((value ?: 0.0) * ratio > (stock ?: 0.0)) {
            appContext?.resources?.let { resources ->
                input_v.setTextColor(resources.getColor(com.kotlin.goodscenter.R.color.theme_color_text_FFF40000))
            }
        } else {
            appContext?.resources?.let { resources ->
                input_v.setTextColor(resources.getColor(com.kotlin.goodscenter.R.color.theme_color_text_vice_99))
            }
        }
    }

    /**
     * onEditTouched fires on touch-down on a quantity field whose soft keyboard is disabled, so
     * the host can supply its own input; onNumberChanged fires after every stored quantity change.
     */
    interface NumberEditCallback {
        fun onEditTouched(edit: EditText?)
        fun onNumberChanged()
    }

    override fun convert(helper: BaseViewHolder, bean: SkuBean) {
        // The last entry of skuProperties names the row; an empty or null list throws here.
        val property = bean.skuProperties!![bean.skuProperties!!.size.minus(1)]
        val orderSkuNumber = skuNumberMap[bean.skuId]

        val view = helper.getView(R.id.number_edit) as LimitEditText

        // Rows are recycled, so the watcher from the previous binding is kept in the view's tag
        // and removed before the text is set below; otherwise the displayed value would be written
        // back as an edit, and watchers would pile up on the reused view.
        val oldTextWatcher = view.tag
        if (oldTextWatcher != null && oldTextWatcher is NumberTextWatcher) {
            view.removeTextChangedListener(oldTextWatcher)
        }
        helper.setText(R.id.option_name, property.optionName)
        helper.setText(R.id.option_inventory, bean.unitNum)
        // The colour is set from the stored quantity before the watcher is attached; later edits
        // recolour the field through afterTextChanged.
        applyStockColor(orderSkuNumber?.number, bean.stock, view)
        // With no stored entry the field shows 0, but no OrderSkuNumber is created until the value
        // changes.
        if (orderSkuNumber?.number != null) {
            helper.setText(R.id.number_edit, orderSkuNumber?.number!!.formatDouble())
        } else {
            helper.setText(R.id.number_edit, "0")
        }
        // Plus and minus change the value by one unit through adjustNumber, which sets the text
        // and so goes through the watcher like typed input.
        helper.getView<android.view.View>(R.id.add_btn).setOnClickListener {
            adjustNumber(view, 1.0)
        }

        helper.getView<android.view.View>(R.id.minus_btn).setOnClickListener {
            adjustNumber(view, -1.0)
        }

        // Caps typed input at 1e6 with AppSettings.quantityDecimal decimal places; the button path
        // has its own 1e6 check in adjustNumber.
        view.setLimit(1e6, AppSettings.quantityDecimal, "商品的订购数量不能超过")

        view.disableSoftInput()

        view.onTouch { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    callback?.onEditTouched(view)
                }
                else -> {
                }
            }
        }

        // Attached last so that the setText calls above don't trigger it, and kept in the tag for
        // removal at the next binding.
        val textWatcher = NumberTextWatcher(this, helper, callback, view)
        view.addTextChangedListener(textWatcher)
        view.tag = textWatcher
    }

    /**
     * Reads the field, treating unparseable text as 0, refuses totals of 1e6 or more with a toast,
     * and otherwise writes the sum back. For example, 2.5 with +1 writes 3.5 through formatAmount.
     * There is no lower bound, so minus can go below zero.
     */
    private fun adjustNumber(edit: EditText, changedNum: Double) {
        val currentNum = edit.text.toString().parseDoubleOrZero()
        val newNum = currentNum + changedNum
        if (newNum >= 1e6) {
            appContext?.let { context ->
                context.showContextToast("商品的订购数量不能超过" + 1e6)
            }
            return
        }
        // Rejects a change that would mix positive and negative quantities across entries, posting
        // a dialog tip whose wording depends on whether the order type is sales; the current SKU's
        // own entry is included in the scan.
        if (skipSignCheck.not()) {
            var hasPositiveOrderOtherSku = false
            var hasNegativeOrderOtherSku = false
            orderSkuNumbers.forEach {
                if ((it.number ?: 0.0) > 0) {
                    hasPositiveOrderOtherSku = true
                }
                if ((it.number ?: 0.0) < 0) {
                    hasNegativeOrderOtherSku = true
                }
            }
            if (
                hasNegativeOrderOtherSku && newNum > 0 || hasPositiveOrderOtherSku && newNum < 0
                || hasNegativeOrderOtherSku && hasPositiveOrderOtherSku
            ) {
                Bus.post(
                    GlobalTipEvent(
                        type = GlobalEventType.DIALOG,
                        data = if (BaseConstant.orderType == OrderType.sales.key) {
                            "这里不支持同时输入正数和负数，如果你需要实现这样的操作，请输入正数后使用同品下单再输入负数"
                        } else {
                            "同一单据商品只能全部正数，或负数\n不能同时有正数和负数。"
                        },
                    )
                )
                return
            }
        }
        // The written value comes from addDoubles, while newNum above serves only the checks.
        val result = currentNum.addDoubles(changedNum)
        edit.setText(result.toString().formatAmount())
    }

    /**
     * Holds the row's view holder rather than a position, so it looks up the SKU by layoutPosition
     * at the moment of the edit.
     */
    private inner class NumberTextWatcher(
        val adapter: OptionQuickAdapter,
        val helper: BaseViewHolder,
        val callback: NumberEditCallback?,
        val editText: EditText?
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // The position is read when the text changes, so it matches the row's current binding.
            val bean = skuList[helper.layoutPosition]
            var orderSkuNumber = skuNumberMap[bean.skuId]

            if (skipSignCheck.not()) {
                val inputNum = s.toString().parseDoubleOrZero()
                var hasPositiveOrderOtherSku = false
                var hasNegativeOrderOtherSku = false
                // Unlike adjustNumber, this excludes the current SKU's own entry, so its previous
                // value alone doesn't block a change of sign.
                orderSkuNumbers.filter {
                    it != orderSkuNumber
                }.forEach {
                    if ((it.number ?: 0.0) > 0) {
                        hasPositiveOrderOtherSku = true
                    }
                    if ((it.number ?: 0.0) < 0) {
                        hasNegativeOrderOtherSku = true
                    }
                }
                if (
                    hasNegativeOrderOtherSku && inputNum > 0 || hasPositiveOrderOtherSku && inputNum < 0
                    || hasNegativeOrderOtherSku && hasPositiveOrderOtherSku
                ) {
                    Bus.post(
                        GlobalTipEvent(
                            type = GlobalEventType.DIALOG,
                            data = if (BaseConstant.orderType == OrderType.sales.key) {
                                "这里不支持同时输入正数和负数，如果你需要实现这样的操作，请输入正数后使用同品下单再输入负数"
                            } else {
                                "同一单据商品只能全部正数，或负数\n不能同时有正数和负数。"
                            },
                        )
                    )
                    // On rejection the text is reset to 0, and the return keeps the rejected value
                    // out of the stored entry.
                    s?.replace(0, s.length, "0")
                    return
                }
            }
            // The first edit of a SKU creates its entry and registers it in both the map and the
            // caller's list, keeping them in step; later edits change the shared object in place.
            if (orderSkuNumber == null) {
                orderSkuNumber = OrderSkuNumber(s.toString().parseDoubleOrZero(), bean.skuId)
                adapter.skuNumberMap[bean.skuId!!] = orderSkuNumber
                adapter.orderSkuNumbers.add(orderSkuNumber)
            } else {
                orderSkuNumber.number = s.toString().parseDoubleOrZero()
            }

            editText?.let {
                applyStockColor(s.toString().parseDoubleOrZero(), bean.stock, it)
            }
            callback?.onNumberChanged()
        }

    }
}
