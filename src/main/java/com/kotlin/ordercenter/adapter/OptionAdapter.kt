/*
 * Shows one row per SKU with its option name, unit count and a quantity editor with plus and minus
 * buttons, and keeps the entered quantities in the shared `numbers` list and in `skuNumberMap`
 * keyed by skuId. `getView` reuses each row's `ViewHolder2` and detaches the old watcher before
 * writing the stored quantity, then attaches a fresh `NumberTextWatcher`. Button taps go through
 * `applyNumberChange`, whose `setText` in turn fires that watcher. Both paths reject input that
 * would mix positive and negative quantities on one order by posting a dialog tip. Each accepted
 * edit updates or creates the SKU's `OrderSkuNumber`, recolours the editor against stock and
 * notifies the callback.
 */
package com.kotlin.ordercenter.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.detail.SkuProperty
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.disableSoftInput
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.ordercenter.R
import org.jetbrains.anko.sdk25.coroutines.onTouch

@Deprecated("")
class OptionAdapter(val list : List<SkuBean>, val numbers: MutableList<OrderSkuNumber>, val callback : OptionCallback?) : BaseAdapter() {
    /**
     * Index over `numbers` by skuId; if two entries share a skuId, the later one wins, and every
     * entry needs a non-null skuId or the init block throws.
     */
    val skuNumberMap = HashMap<Long, OrderSkuNumber>()
    /**
     * Taken from the parent on each bind, so it stays null until the first `getView` and the
     * colour and toast code does nothing before then.
     */
    var context : Context? = null
    // convert ratio
    var ratio = 1.0
    // while true, the positive/negative consistency check is skipped
    var init = false

    init {
        numbers.forEach {
            skuNumberMap[it.skuId!!] = it
        }
        init = false
    }

    /**
     * Each SKU needs a non-null, non-empty `skuProperties`, because the row shows the name of its
     * last property.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        context = parent?.context
        var holder : ViewHolder2?
        val view = if(null == convertView){
            LayoutInflater.from(context).inflate(R.layout.item_option_line_layout, parent, false).apply {
                holder = ViewHolder2(this)
                tag = holder
            }
        }else{
            holder = convertView.tag as ViewHolder2
            convertView
        }
        val sku = list[position]
        val sp = sku.skuProperties!!.run {
            this[size -1]
        }
        // Null when the SKU has no id or no quantity has been recorded for it yet.
        val number = sku.skuId?.run { skuNumberMap[this] }
        // The watcher from the row's previous binding is kept in the editor's tag and removed
        // here, so the `setText` below does not write this SKU's value into another SKU's entry.
        holder!!.numberEdit?.apply {
            val watcher = tag
            watcher?.run {
                if(watcher is NumberTextWatcher)
                    removeTextChangedListener(watcher)
            }
        }
        holder!!.nameView?.text = sp.optionName
        holder!!.inventoryView?.text = sku.unitNum

        holder!!.numberEdit?.run {
            updateTextColor(number?.number, sku.stock, this)
        }


        // Shows the stored quantity formatted, or "0" when there is none.
        number?.number?.apply {
            holder!!.numberEdit?.setText(this.formatDouble())
        }?: run {
            holder!!.numberEdit?.setText("0")
        }
        holder!!.addButton?.setOnClickListener {
            holder!!.numberEdit!!.applyNumberChange(1.0)
        }
        holder!!.minusButton?.setOnClickListener {
            holder!!.numberEdit!!.applyNumberChange(-1.0, )
        }
        // Uses the same 1e6 ceiling that `applyNumberChange` checks.
        holder!!.numberEdit?.setLimit(1e6, AppSettings.quantityDecimal, "商品的订购数量不能超过")
        holder!!.numberEdit?.disableSoftInput()
        // Each press-down on the editor is reported to the callback.
        holder!!.numberEdit?.onTouch { _, event ->
            if(event.action == MotionEvent.ACTION_DOWN){
                callback?.onEditTouched(holder!!.numberEdit)
            }
        }
        // Stored in the tag so the next bind of this recycled row can find and remove it.
        val w = NumberTextWatcher(this, sku, sp, number, callback, holder?.numberEdit)
        holder!!.numberEdit?.addTextChangedListener(w)
        holder!!.numberEdit?.tag = w
        return view
    }

    /**
     * Returns null only for an empty list; otherwise an out-of-range position still throws.
     */
    override fun getItem(position: Int): SkuBean? {
        return if(list.isNotEmpty()) list[position] else {
            null
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return if(list.isNotEmpty()) list.size else 0
    }

    /**
     * Null count or stock counts as 0; for example, count 5 with ratio 2 against stock 8 gives 10
     * > 8, so the text turns red, while stock 10 keeps the secondary colour.
     */
    private fun updateTextColor(count : Double?, stock : Double?, numberEdit: TextView){
        val aCount = count?:0.0
        val aStock = stock?:0.0
        if(aCount * ratio > aStock){
            context?.resources?.apply{
                numberEdit.setTextColor(this.getColor(com.kotlin.goodscenter.R.color.theme_color_text_FFF40000))
            }
        }else{
            context?.resources?.apply{
                numberEdit.setTextColor(this.getColor(com.kotlin.goodscenter.R.color.theme_color_text_vice_99))
            }
        }
    }

    /**
     * Adds the step to the current text, so "2" with -1 gives 1.0; at or above 1e6 only a toast is
     * shown and the text is left as it is.
     */
    private fun EditText.applyNumberChange(changedNum: Double) {
        var truthNum = text.toString().parseDoubleOrZero() + changedNum
        if (truthNum >= 1e6){
            context?.let {
                it.showContextToast("商品的订购数量不能超过1000000.0")
            }

        }
        else {
            // Unlike the watcher, this check includes the row's own entry, so a row at 1 can step
            // down to 0 but an order that already holds -3 elsewhere blocks the step to 1.
            if (!init) {
                var found1 = false
                var found2 = false
                numbers.forEach {
                    val num = it.number
                    if (num != null && num > 0) {
                        found1 = true
                    } else if (num != null && num < 0) {
                        found2 = true
                    }
                }
                // The change is blocked if it goes against the sign already present, or if other
                // quantities are already mixed.
                if (found2 && truthNum > 0 || found1 && truthNum < 0 || found1 && found2) {
                    val tip = if (BaseConstant.orderType == OrderType.sales.key) {
                        "这里不支持同时输入正数和负数，如果你需要实现这样的操作，请输入正数后使用同品下单再输入负数"
                    }else {
                        "同一单据商品只能全部正数，或负数\n不能同时有正数和负数。"
                    }
                    Bus.post(GlobalTipEvent(GlobalEventType.DIALOG, tip))
                    return
                }
            }

            // The `setText` call fires `NumberTextWatcher`, which runs its own check and then
            // records the value.
            setText(truthNum.toString().formatAmount())
        }
    }

    /**
     * Non-null lookups of the same row ids, plus the container and assistant-number views that
     * `ViewHolder2` does not hold.
     */
    inner class ItemHolder(view: View){
        val addButton: ImageButton = view.findViewById(R.id.add_btn)
        val container: LinearLayout = view.findViewById(R.id.linearLayout)
        val minusButton: ImageButton = view.findViewById(R.id.minus_btn)
        val numberEdit: LimitEditText = view.findViewById(R.id.number_edit)
        val inventoryView: TextView = view.findViewById(R.id.option_inventory)
        val nameView: TextView = view.findViewById(R.id.option_name)
        val assistantNumberView: TextView = view.findViewById(R.id.tvAssistantNumber)
    }

    /**
     * `onNumberChanged` fires after each accepted text change; `onEditTouched` fires on each
     * press-down on an editor.
     */
    interface OptionCallback{
        fun onNumberChanged()
        fun onEditTouched(edit : EditText?)
    }

    class ViewHolder2(view: View){
        var nameView : TextView? = view.findViewById(R.id.option_name)
        var inventoryView : TextView? = view.findViewById(R.id.option_inventory)
        var addButton : ImageButton? = view.findViewById(R.id.add_btn)
        var minusButton : ImageButton? = view.findViewById(R.id.minus_btn)
        var numberEdit : LimitEditText? = view.findViewById(R.id.number_edit)
    }

    /**
     * `skuNum` is mutable so that an entry created on the first edit is reused by later edits in
     * the same binding.
     */
    private inner class NumberTextWatcher(val adapter : OptionAdapter, val bean : SkuBean?, val sp : SkuProperty?, var skuNum : OrderSkuNumber?, val callback: OptionCallback?, val editText : EditText?) : TextWatcher{
        override fun afterTextChanged(s: Editable?) {
            if(!init){
                val truthNum = s.toString().parseDoubleOrZero()
                // Collects every entry that is not equal to this row's own, so the row's previous
                // value never conflicts with its new one.
                val numList = arrayListOf<OrderSkuNumber>()
                numbers.forEach {
                    if(it != skuNum) {
                        numList.add(it)
                    }
                }
                var found1 = false
                var found2 = false
                numList.forEach {
                    val num = it.number
                    if(num != null && num > 0){
                        found1 = true
                    }else if(num != null && num < 0){
                        found2 = true
                    }
                }
                if(found2 && truthNum > 0 || found1 && truthNum < 0 || found1 && found2){
                    val tip = if (BaseConstant.orderType == OrderType.sales.key) {
                        "这里不支持同时输入正数和负数，如果你需要实现这样的操作，请输入正数后使用同品下单再输入负数"
                    }else {
                        "同一单据商品只能全部正数，或负数\n不能同时有正数和负数。"
                    }
                    Bus.post(GlobalTipEvent(GlobalEventType.DIALOG, tip))
                    // Resets the text to "0"; this edit fires the watcher again with a zero value.
                    s?.replace(0, s.length, "0")
                    return
                }
            }
            // The first accepted edit for an SKU with no entry creates one and registers it in
            // both the map and `numbers`, so later binds and sign checks see it; this requires a
            // non-null skuId.
            if(skuNum == null) {
                bean?.run {
                    skuNum = OrderSkuNumber(s.toString().parseDoubleOrZero(), bean.skuId)
                    adapter.skuNumberMap[bean.skuId!!] = skuNum!!
                    adapter.numbers.add(skuNum!!)
                }
            }else{
                skuNum?.number = s.toString().parseDoubleOrZero()
            }
            // Recolours the editor against stock using the new value.
            editText?.apply {
                updateTextColor(s.toString().parseDoubleOrZero(), bean?.stock, this)
            }
            callback?.onNumberChanged()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }
}
