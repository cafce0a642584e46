/*
 * Applies one price change to a batch of cart items whose ids arrive in the intent, either as a
 * discount on a chosen price type or as a fixed price. Tapping a mode's checkbox or focusing its
 * field sets batchType, moves the custom numeric keyboard to that field and recomputes whether
 * Save is enabled through isInputValid. Price types load after the views, with a local default
 * entry put first, and the popup stores the picked index and id. Save builds a
 * BatchModifyItemRequest from the current mode and, on success, returns RESULT_OK and closes.
 */
package com.kotlin.ordercenter.ui.cart.modify

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.bindButtonEnabled
import com.kotlin.base.ext.setHintWithFontSize
import com.kotlin.base.ext.setQuantityInput
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.select.SelectPop
import com.kotlin.business.utils.EditNumberFilterCallback
import com.kotlin.business.utils.isEditNumberLegal
import com.kotlin.business.utils.setEditNumberFilter
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.cart.BatchACType
import com.kotlin.ordercenter.data.protocol.cart.BatchModifyItemRequest
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import razerdp.basepopup.BasePopupWindow
import java.util.ArrayList

/**
 * The screen state lives in these fields: batchType decides which input counts and what the
 * request carries, while selectedPriceIndex and priceTypeId start at 0 so they point at the
 * default entry that the load puts at index 0.
 */
class BatchModifyPriceActivity : BaseActivity() {

    companion object {
        /**
         * The id sent for the locally added default price type, and the same value priceTypeId
         * starts with, so a discount with no pick applies to this type.
         */
        val defaultPriceId: Long = 0  //$ 下单价的默认id为0
    }

    /**
     * 选中的价格方式索引
     */
    var selectedPriceIndex: Int = 0

    /**
     * 选中的价格方式id
     */
    var priceTypeId: Long = 0

    /**
     * 虚拟键盘
     */
    var keyboard: SecurityKeyboard? = null

    /**
     * Its size is shown as the product count, and the whole list is sent as itemIds.
     */
    var cartItemIds: ArrayList<String> = arrayListOf()

    /**
     * 改价方式列表
     */
    var priceTypes: List<PriceTypeBean> = arrayListOf()

    /**
     * 批量修改方式
     */
    var batchType: Int = BatchACType.DISCOUNT

    /**
     * Each view is looked up on first access, so none may be touched before the content view is
     * set.
     */
    private val imgViewBack: ImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) }
    private val imgViewSelectDiscount: ImageView by lazy { findViewById<ImageView>(R.id.imgViewSelectDiscount) }
    private val imgViewSelectFixedPrice: ImageView by lazy { findViewById<ImageView>(R.id.imgViewSelectFixedPrice) }
    private val layoutBack: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutBack) }
    private val layoutDiscountInput: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutDiscountInput) }
    private val layoutTop: FrameLayout by lazy { findViewById<FrameLayout>(R.id.layoutTop) }
    private val tvDiscountPriceType: TextView by lazy { findViewById<TextView>(R.id.tvDiscountPriceType) }
    private val tvSelectedCount: TextView by lazy { findViewById<TextView>(R.id.tvSelectedCount) }
    private val btnSave: Button by lazy { findViewById<Button>(R.id.btnSave) }
    private val contentLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.contentLayout) }
    private val etDiscount: SecurityEditText by lazy { findViewById<SecurityEditText>(R.id.etDiscount) }
    private val etFixedPrice: SecurityEditText by lazy { findViewById<SecurityEditText>(R.id.etFixedPrice) }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // A missing extra gives an empty list, so the count reads 0 and the request carries no
        // ids.
        cartItemIds = intent.getStringArrayListExtra("cartItemIds") ?: arrayListOf()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        imgViewBack.setOnClickListener {
            finish()
        }

        tvSelectedCount
            .setText("${cartItemIds.size}种商品")

        // Both fields feed the same check, so an edit in either one re-evaluates Save against the
        // current mode, not just the edited field.
        btnSave.bindButtonEnabled(etDiscount) { isInputValid() }
        btnSave.bindButtonEnabled(etFixedPrice) { isInputValid() }

        imgViewSelectDiscount
            .setOnClickListener { selectDiscountMode() }
        imgViewSelectFixedPrice
            .setOnClickListener { selectFixedPriceMode() }
        btnSave
            .setOnClickListener { submitModify() }
        tvDiscountPriceType
            .setOnClickListener { showPriceTypePopup() }

        // The keyboard is only created on the first layout pass; until then it is null and the
        // keyboard calls in the select methods do nothing.
        setupKeyboard()
        etDiscount
            .addFocusChangeListener(object : SecurityEditText.FocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    // Focusing a field switches the mode to it, so the mode follows the field
                    // being typed in.
                    if (hasFocus) {
                        selectDiscountMode()
                    }
                }
            })
        etFixedPrice
            .addFocusChangeListener(object : SecurityEditText.FocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    if (hasFocus) {
                        selectFixedPriceMode()
                    }
                }
            })

        // The callback accepts only text that parses as a number greater than zero; isInputValid
        // reads the result through isEditNumberLegal.
        etFixedPrice.setEditNumberFilter(callback = BatchModifyPriceActivity.PriceFilterCallback())
        etFixedPrice.setHintWithFontSize("请输入", R.dimen.dp_16)

        etDiscount.setQuantityInput(false, 3, 2)
        //$ 设置EditText的光标位置
        etDiscount
            .setSelection(etDiscount.text?.length ?: 0)
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()

        // Until this completes priceTypes stays empty and the popup opens with no rows; on error
        // it keeps its earlier value.
        CompanySettingRepository.commonGetPriceTypedList()
            .subscribeWithLifecycleBinding(object : SimpleObserver<PriceTypeListInfo>() {
                override fun onNext(result: PriceTypeListInfo) {
                    // Put first, so popup index 0 maps to defaultPriceId, matching the starting
                    // selectedPriceIndex and priceTypeId.
                    val defaultPriceType = PriceTypeBean(
                        true, priceName = "下单价", priceTypeId = defaultPriceId
                    )
                    priceTypes = mutableListOf<PriceTypeBean>().apply {
                        add(defaultPriceType)
                        // A null list adds nothing, and types whose id equals LAST_PRICE_ID are
                        // dropped; server ids 1, LAST_PRICE_ID, 3 give the list [default 0, 1, 3].
                        addAll(
                            result.prices?.filter { it?.priceTypeId != HttpBusinessConstant.LAST_PRICE_ID }
                                ?: arrayListOf()
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }
            }, this)
    }

    /**
     * 输入值是否有效
     */
    private fun isInputValid(): Boolean {
        // The discount is checked for emptiness only. The fixed price must also pass
        // `PriceFilterCallback`, given to its field in setEditNumberFilter.
        if (batchType == BatchACType.DISCOUNT && etDiscount.text.isNullOrEmpty()) {
            return false
        }
        // The fixed price must be non-empty and pass the field's number filter, so "0" or "-2"
        // keep Save disabled.
        if (batchType == BatchACType.FIXED_PRICE && (etFixedPrice.text.isNullOrEmpty() || !etFixedPrice.isEditNumberLegal())) {
            return false
        }
        return true
    }

    /**
     * 提交批量修改
     */
    private fun submitModify() {
        // Discount mode sends priceTypeId and discount; fixed-price mode sets only fixedPrice,
        // leaving the other fields as the request defaults them.
        BatchModifyItemRequest().apply {
            itemIds = cartItemIds
            batchACType = batchType
            if (batchACType == BatchACType.DISCOUNT) {
                priceTypeId = this@BatchModifyPriceActivity.priceTypeId
                discount = etDiscount.text.toString().stringToPlainString()
            } else {
                fixedPrice = etFixedPrice.text.toString().stringToPlainString()
            }
        }.let { request ->
            OrderCenterRepository.batchModifyItems(request)
                .subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
                    override fun onNext(result: Any) {
                        ToastUtils.showMessage("修改成功")
                        // The result tells the launching screen that the change went through; on
                        // error the screen stays open with the input intact.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                })
        }
    }

    /**
     * 选中按折扣方式改价
     */
    private fun selectDiscountMode() {
        // Rebinding sends keyboard input into the discount field.
        keyboard?.bindEditText(etDiscount)
        batchType = BatchACType.DISCOUNT
        imgViewSelectDiscount.setImageResource(R.drawable.box_orange_selected)
        imgViewSelectFixedPrice.setImageResource(R.drawable.box_default)
        // Needed because a mode switch changes which field isInputValid checks, and the bound
        // watchers only react to edits.
        btnSave.isEnabled = isInputValid()
    }

    /**
     * 选中按固定价格方式改价
     */
    private fun selectFixedPriceMode() {
        keyboard?.bindEditText(etFixedPrice)
        batchType = BatchACType.FIXED_PRICE
        imgViewSelectFixedPrice.setImageResource(R.drawable.box_orange_selected)
        imgViewSelectDiscount.setImageResource(R.drawable.box_default)
        btnSave.isEnabled = isInputValid()
    }

    /**
     * 显示选择改价方式的弹框
     */
    private fun showPriceTypePopup() {
        // The arrow points up while the popup is open and goes back down in onDismiss.
        tvDiscountPriceType.setDrawableResources(null, null, R.drawable.smallarrows_gray_packup)
        // Null names become empty strings so each row index still matches its priceTypes entry.
        val priceNames = priceTypes.map { it.priceName ?: "" }
        val pop = SelectPop(this, priceNames, selectedPriceIndex)
        pop.filterResult = { index ->
            if (index != selectedPriceIndex) {
                selectedPriceIndex = index
                // A type with a null id leaves the previous priceTypeId; picking index 2 of [0, 1,
                // 3] sets it to 3.
                priceTypes[index].priceTypeId?.also { priceTypeId = it.toLong() }
                tvDiscountPriceType.setText(priceNames[index])
                // A price type only matters for discounts, so choosing one also switches to
                // discount mode.
                selectDiscountMode()
            }
        }
        pop.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                tvDiscountPriceType.setDrawableResources(null, null, R.drawable.smallarrows_gray_unfold_)
            }
        })
        pop.showPopupWindow(layoutDiscountInput)
    }

    private fun setupKeyboard() {
        //$ 软键盘
        contentLayout?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // Runs once contentLayout has gone through layout, so the keyboard is built on a
                // view that is already laid out.
                override fun onGlobalLayout() {
                    keyboard = SecurityKeyboard(
                        contentLayout,
                        KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
                    )
                    // Bound to the discount field first, matching the starting batchType.
                    keyboard?.bindEditText(etDiscount)
                    // Without removal every later layout pass would build and bind a fresh
                    // keyboard.
                    contentLayout?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                }
            })
    }

    override fun getLayoutResId(): Int = R.layout.activity_batch_modify_price

    /**
     * Only the from field is read: "12.5" passes, while "0", "-1", "abc" or empty text fail.
     */
    class PriceFilterCallback : EditNumberFilterCallback {
        /**
         * 判断修改的价格是否合法
         */
        override fun isPriceLegal(from: EditText, to: EditText): Boolean {
            val priceValue = from.text.toString().toDoubleOrNull()
            return priceValue != null && priceValue > 0
        }
    }
}
