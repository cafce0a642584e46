/*
 * Item view built around an ItemEditText, with an optional verify-code button and an optional
 * verify image. parseAttrs reads the hint, the visibility flags, the maximum length and the
 * security-keyboard flag. getLeftView inflates the layout and finds the child views.
 * updateItemView then wires them up: the image is configured first, then the edit field, then the
 * button. Both the image and the button send clicks to the same mVerifyCodeOnClickListener.
 */
package com.kotlin.base.widgets.itemview

import android.content.Context
import android.graphics.Bitmap
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.kotlin.base.R
import com.kotlin.base.data.protocol.itembean.CommonEditItemBean
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.ItemEditText
import com.kotlin.base.widgets.VerifyButton
import org.jetbrains.anko.textColor

open class CommonEditItemView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : BaseCommonItemView<CommonEditItemBean>(mContext, attrs, defStyleAttr) {
    var mHintText: CharSequence? = null
    var edtUsername: ItemEditText? = null   // 全面使用 ItemEditText组件代替 EditText 组件
    var mVerifyCodeBtn: VerifyButton? = null
    var ivAccountClear: ImageView? = null
    var mVerifyImg: ImageView? = null
    var mIsShowVerifyBtn: Boolean = false
    var mIsShowVerifyImg: Boolean = false
    var mVerifyCodeOnClickListener: View.OnClickListener? = null

    /**
     * -1 means no length limit is applied to the edit field.
     */
    var rightmaxlengh:Int = -1

    /**
     * The order matters: bindVerifyImage always hides the button, and bindVerifyButton then sets
     * its real visibility. Swapping the two calls would leave the button hidden. The bean argument
     * is not read.
     */
    override fun updateItemView(commonEditItemBean: CommonEditItemBean?): BaseCommonItemView<CommonEditItemBean> {
        bindVerifyImage()
        setupEditText()
        bindVerifyButton()
        return this
    }

    override fun parseAttrs(attrs: AttributeSet?) {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.CommonEditItemView)
        mHintText = attr.getText(R.styleable.CommonEditItemView_hintText)
        mIsShowVerifyBtn = attr.getBoolean(R.styleable.CommonEditItemView_isShowVerifyBtn, false)
        mIsShowVerifyImg = attr.getBoolean(R.styleable.CommonEditItemView_isShowVerifyImg, false)
        // The maximum length comes from a second styleable set, InputEditItemView, read from the
        // same attributes.
        val inputEditAttr = context.obtainStyledAttributes(attrs, R.styleable.InputEditItemView)
        rightmaxlengh =inputEditAttr.getInteger(R.styleable.InputEditItemView_textmaxlengh, -1)
        inputEditAttr.recycle()
        useSecurityKeyboard = attr.getBoolean(R.styleable.CommonEditItemView_isSecurityKeyboard, false)
        attr.recycle()
    }

    override fun getLeftView(): View? {
        val leftView = View.inflate(context, R.layout.layout_common_item_view_left_edit, null)
        mVerifyCodeBtn = leftView.findViewById(R.id.mVerifyCodeBtn)
        edtUsername = leftView.findViewById(R.id.edt_username)
        ivAccountClear = leftView.findViewById(R.id.iv_account_clear)
        mVerifyImg = leftView.findViewById(R.id.mVerifyImg)
        return leftView
    }

    /**
     * Enabled uses the orange theme color and disabled uses the grey text color, so the look
     * follows the state.
     */
    fun setVerifyBtn(enable: Boolean) {
        mVerifyCodeBtn?.setEnabled(enable)
        if (enable) {
            mVerifyCodeBtn?.textColor = resources.getColor(R.color.theme_color_main_orange_770F)
        } else {
            mVerifyCodeBtn?.textColor = resources.getColor(R.color.theme_color_text_vice_99)
        }
    }

    fun getEditTextString(): String {
        return edtUsername?.text.toString()
    }


    private fun setupEditText() {
        edtUsername?.useSecurityKeyboard = useSecurityKeyboard
        if (rightmaxlengh != -1) {
            edtUsername?.filters = arrayOf(InputFilter.LengthFilter(rightmaxlengh))
        }
        ivAccountClear?.setOnClickListener {
            edtUsername?.setText("")
        }
        // The text size switches between 16dp when the field is empty and 20dp once it has text.
        edtUsername?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    edtUsername?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                } else {
                    edtUsername?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                }
            }

            override fun afterTextChanged(s: Editable) {
                updateClearIcon()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        })
        // Cleared after the watcher is added, so the watcher fires at once. This resets the size
        // to 16dp and hides the clear icon.
        edtUsername?.setText("")
        mHintText?.let {
            edtUsername?.hint = it
        }
    }

    val editText: EditText?
        get() = edtUsername

    private fun updateClearIcon() {
        // When edtUsername is null, the first test is already true, so the non-null assertion is
        // never reached. The icon shows only when there is text and the field has focus.
        if (edtUsername?.text.isNullOrEmpty() || !edtUsername!!.hasFocus()) {
            ivAccountClear?.setVisibility(View.INVISIBLE)
        } else {
            ivAccountClear?.setVisibility(View.VISIBLE)
        }
    }

    private fun bindVerifyImage() {
        // The image follows the isShowVerifyImg flag. The button is hidden here and shown again
        // later, if enabled, by bindVerifyButton.
        mVerifyImg?.setVisibleOrGone(mIsShowVerifyImg)
        mVerifyCodeBtn?.setVisibility(View.GONE)
        mVerifyImg?.setOnClickListener { view ->
            mVerifyCodeOnClickListener?.onClick(view)
        }
    }

    var useSecurityKeyboard = false
    fun setImg(bmp: Bitmap) {
        mVerifyImg?.setImageBitmap(bmp)
    }

    private fun bindVerifyButton() {
        mVerifyCodeBtn?.setVisibleOrGone(mIsShowVerifyBtn)
        // The external listener runs before the countdown starts on the button.
        mVerifyCodeBtn?.setOnClickListener { view ->
            mVerifyCodeOnClickListener?.onClick(view)
            mVerifyCodeBtn?.startCountdown()
        }
    }

    override fun getRightView(): View? {
        return null
    }

    /**
     * Always returns a new empty bean, whatever firstBean is.
     */
    override fun initBaseItemBean(firstBean: Boolean): CommonEditItemBean? {
        return CommonEditItemBean()
    }

    override fun onBindItem(baseItemBean: CommonEditItemBean?) {

    }


}
