/*
 * A screen that sets one fixed order quantity for a batch of cart items whose IDs arrive in the
 * launching intent. initPreData reads the IDs. initPreViews shows how many there are, enables Save
 * only while the field has text, attaches the custom numeric keyboard, limits input to integers
 * with a range warning, and wires Save. submitModify rejects zero with a dialog. Otherwise it
 * sends a BatchModifyItemRequest of type FIEXED_NUMBER through OrderCenterRepository, and on
 * success sets RESULT_OK and finishes.
 */
package com.kotlin.ordercenter.ui.cart.modify

import android.app.Activity
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.ext.bindButtonEnabled
import com.kotlin.base.ext.setHintWithFontSize
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.DecimalTextWatcher
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.utils.setEditIntegerFilter
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.cart.BatchACType
import com.kotlin.ordercenter.data.protocol.cart.BatchModifyItemRequest
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import java.text.NumberFormat
import java.util.Locale

class BatchModifyNumberActivity : BaseActivity() {

    private val contentLayout by lazy {
        findViewById<RelativeLayout>(R.id.contentLayout)
    }

    private val btnSave by lazy {
        findViewById<Button>(R.id.btnSave)
    }

    private val etNumber by lazy {
        findViewById<SecurityEditText>(R.id.etNumber)
    }

    private val tvSelectedCount by lazy {
        findViewById<TextView>(R.id.tvSelectedCount)
    }

    private val layoutTop by lazy {
        findViewById<FrameLayout>(R.id.layoutTop)
    }

    private val layoutBack by lazy {
        findViewById<LinearLayout>(R.id.layoutBack)
    }

    private val imgViewBack by lazy {
        findViewById<ImageView>(R.id.imgViewBack)
    }

    var keyboard: SecurityKeyboard? = null

    /**
     * Empty when the extra is missing; its size drives the count label, and the whole list is sent
     * as itemIds.
     */
    var cartItemIds: ArrayList<String> = arrayListOf()


    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        cartItemIds = intent.getStringArrayListExtra("cartItemIds") ?: arrayListOf()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            finish()
        }
        // For example, three IDs show "3种商品".
        tvSelectedCount.text = "${cartItemIds.size}种商品"
        // hasInput is the predicate that decides whether the button is enabled, re-checked as
        // etNumber changes.
        btnSave.bindButtonEnabled(etNumber) {
            hasInput()
        }
        initKeyboard()
        // Limits the field to integers with at most 6 integer digits. When input goes past the
        // range, the listener runs and picks its message from the leading minus sign. NumberFormat
        // with Locale.US renders the bounds as -1,000,000 and 1,000,000.
        etNumber.setEditIntegerFilter(
                true, integerDigits = 6, overRangeListener = object : DecimalTextWatcher.OverRangeListener {
            override fun onOverRange() {
                if (etNumber.text?.startsWith("-") == true) {
                    ToastUtils.showMessage("订购数量不能小于${NumberFormat.getNumberInstance(Locale.US).format(-1000_000)}")
                } else {
                    ToastUtils.showMessage("订购数量不能大于${NumberFormat.getNumberInstance(Locale.US).format(1000_000)}")
                }
            }
        })
        btnSave.setOnClickListener {
            submitModify()
        }
        etNumber.setHintWithFontSize("请输入", R.dimen.dp_16)

    }

    private fun initKeyboard() {
        // attach the number keyboard once the layout is ready, then stop listening
        contentLayout?.apply {
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val keyboard = SecurityKeyboard(contentLayout, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER))
                    keyboard.bindEditText(etNumber)
                    // Without this removal, every later layout pass would build and bind another
                    // keyboard to etNumber.
                    contentLayout?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                }
            })

        }

    }

    private fun submitModify() {
        // Text such as "0" or "00" parses to 0.0 and is blocked. Empty or non-numeric text parses
        // to null and falls through to the request.
        if (etNumber.text?.toString()?.toDoubleOrNull()==0.0){
            RedTipDialog.create(this,"数量不能为0",
                    callBack = DismissCallback(),
                    isTipType = true,
                    btnStyle = 2,
                    confirmString = "我知道了",
                    canceledOnTouchOutside = false).show()
            // Returning here keeps a zero quantity from ever reaching the repository.
            return
        }
        val request = BatchModifyItemRequest().apply {
            itemIds = cartItemIds
            batchACType = BatchACType.FIEXED_NUMBER
            // The raw field text is passed through stringToPlainString before it goes into the
            // request.
            fixedNumber = etNumber.text.toString().stringToPlainString()
        }
        OrderCenterRepository.batchModifyItems(request)
                .subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
                    override fun onNext(result: Any) {
                        ToastUtils.showMessage("修改成功")
                        // RESULT_OK tells the launching screen that the batch change went through.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        // On failure the screen stays open with its input intact, so the user can
                        // retry.
                        ErrorUtils.showError(e)
                    }
                })
    }

    private fun hasInput(): Boolean {
        return !etNumber.text.isNullOrEmpty()
    }

    /**
     * Both buttons only dismiss the dialog; the zero warning triggers no further action.
     */
    class DismissCallback : RedTipDialog.ConfirmCallback {
        override fun onCancel(dailog: RedTipDialog) {
            dailog.dismiss()
        }

        override fun onConfirm(dailog: RedTipDialog, text: String?) {
            dailog.dismiss()
        }
    }



    override fun getLayoutResId(): Int = R.layout.activity_batch_modify_number
}
