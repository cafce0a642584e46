package com.kotlin.ordercenter.ui.cart.addcart

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.detail.PriceBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.remark.RemarkHistoryType
import com.kotlin.base.ext.click
import com.kotlin.base.ext.setDecimalText
import com.kotlin.base.ext.setVisible
import com.kotlin.base.widgets.LimitEditText
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpLazyFragment
import com.kotlin.ordercenter.util.SkuStockChecker
import org.jetbrains.anko.sdk25.coroutines.onEditorAction
import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.jetbrains.anko.sdk25.coroutines.onTouch
import app.pda.PdaScanListener
import addcart.nav.AddCartView

@Route(path = "/orderCenter/fragment/add_cart_new")
class AddCartNewFragment : BaseCartMvpLazyFragment(), AddCartView, PdaScanListener {

    private lateinit var batchInput: Button

    private var isEditing = false

    private lateinit var store_select: TextView

    private lateinit var num_arrow_d: ImageView

    private lateinit var price_unit: TextView

    private lateinit var add_btn: ImageButton

    private lateinit var number_edit: LimitEditText

    private lateinit var minus_btn: ImageButton

    private lateinit var price_arrow_d2: ImageView

    private lateinit var labelText: TextView

    private lateinit var price_unit2: TextView

    private lateinit var new_price_edit: LimitEditText

    private lateinit var sale_edit: LimitEditText

    private lateinit var infoText: TextView

    private lateinit var select_unit: TextView

    private lateinit var mSingleSaveBtn: Button

    private lateinit var head_arrow: ImageView

    private lateinit var hintText: TextView

    private lateinit var tipText: TextView

    private lateinit var mSaveBtnMultSpc: Button

    private lateinit var clearButton: Button

    private lateinit var remark: TextView

    private lateinit var iamge_remark_history: ImageView

    private var isLoaded = false

    private var mMaxNumber = 100

    private var isChangePrice = true

    /**
     * LinkedHashMap keeps entries in insertion order when iterated.
     */
    private val mSkuPriceMap = LinkedHashMap<String, PriceBean>()

    companion object {
        fun getFragmentTag(): String = fragmentTag
    }


    override fun initListener() {
        super.initListener()
        // Runs before any watcher is attached, so whatever it sets up does not fire the listeners
        // below.
        initInputState()

        // Exactly one of the two price fields is active at a time; focus moving away from one
        // activates the other. The price is reloaded only on focus loss, only if a price changed,
        // and only while the host activity is alive.
        new_price_edit.onFocusChange(coroutineContext) { _, hasFocus ->
            setSaleActive(!hasFocus)
            setNewPriceActive(hasFocus)
            if (!hasFocus && isPriceChanged() && activity != null && !activity!!.isDestroyed) {
                reloadPrice()
            }
        }

        sale_edit.onFocusChange(coroutineContext) { _, hasFocus ->
            setNewPriceActive(!hasFocus)
            setSaleActive(hasFocus)
            if (!hasFocus && isPriceChanged() && !isDetached && activity != null && !activity!!.isDestroyed) {
                reloadPrice()
            }
        }

        // Show the custom keyboard when an input is touched
        new_price_edit.onTouch { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                keyboard.setVisible(true)
            }
        }

        sale_edit.onTouch { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                keyboard.setVisible(true)
            }
        }

        number_edit.onTouch { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                keyboard.setVisible(true)
            }
        }

        // Enter or Done on the keyboard reloads the goods
        new_price_edit.onEditorAction { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                loadGoods()
            }
        }

        number_edit.onEditorAction { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                loadGoods()
            }
        }

        sale_edit.onEditorAction { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                loadGoods()
            }
        }

        // The sale_edit watcher writes back into new_price_edit, so this update is gated by
        // shouldSkipSaleUpdate to keep the two fields from rewriting each other.
        new_price_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!shouldSkipSaleUpdate()) {
                    sale_edit.setDecimalText(getUnitPrice(), AppSettings.priceScale())
                }
                clearInputs()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Mirror of the new_price_edit watcher; shouldSkipNewPriceUpdate gates the write-back.
        sale_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!shouldSkipNewPriceUpdate()) {
                    new_price_edit.setDecimalText(calcNewPrice(), AppSettings.priceScale())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        price_unit2.setOnClickListener { onPriceUnit2Click(it) }

        price_arrow_d2.setOnClickListener { onPriceArrowClick(it) }

        select_unit.setOnClickListener { onSelectUnitClick(it) }

        price_unit.setOnClickListener { onPriceUnitClick(it) }

        num_arrow_d.setOnClickListener { onNumArrowClick(it) }

        mSingleSaveBtn.setOnClickListener { onSingleSaveClick(it) }

        mSaveBtnMultSpc.setOnClickListener { onMultiSpecSaveClick(it) }

        minus_btn.setOnClickListener { onMinusClick(it) }

        add_btn.setOnClickListener { onPlusClick(it) }

        remark.setOnClickListener { onRemarkClick(it) }

        // The app source is read once here and captured by the click lambda, not re-read on each
        // click.
        val key = (if (BaseConstant.orderType == OrderType.sales.key) {
            RemarkHistoryType.GOODS_SALE
        } else {
            RemarkHistoryType.GOODS_PURCHASE
        }).key
        iamge_remark_history.setOnClickListener { onRemarkHistoryClick(key, it) }

        // Any quantity edit first calls clearInputs, then sets the plus button and text colour.
        number_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                clearInputs()
                // Only in sales mode can stock disable the plus button, dimmed to 0.3 alpha. In
                // every other mode it is always re-enabled.
                if (BaseConstant.orderType == OrderType.sales.key &&
                        SkuStockChecker.isNumberWithinStock(parseNumberOf(s.toString()), getAvailableStockOf())) {
                    add_btn.alpha = 0.3f
                    add_btn.isEnabled = false
                } else {
                    add_btn.alpha = 1.0f
                    add_btn.isEnabled = true
                }
                // The colour is applied only while a context is attached. With no context the
                // previous colour stays.
                if (isIntegerText(s.toString())) {
                    context?.resources?.let {
                        number_edit.setTextColor(it.getColor(com.kotlin.goodscenter.R.color.theme_color_text_FFF40000))
                    }
                } else {
                    context?.resources?.let {
                        number_edit.setTextColor(it.getColor(com.kotlin.goodscenter.R.color.theme_color_number_input))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        clearButton.setOnClickListener { onClearClick(it) }

        batchInput.setOnClickListener { onBatchInputClick(it) }

        head_arrow.setOnClickListener { onHeadArrowClick(it) }

        // The properties call passes the collapse-arrow drawable and runs before the stock popup
        // is shown.
        store_select.click {
            loadSkuProperties(com.kotlin.ordercenter.R.drawable.smallarrows_gray_packup)
            showStockPopup()
        }
    }
}
