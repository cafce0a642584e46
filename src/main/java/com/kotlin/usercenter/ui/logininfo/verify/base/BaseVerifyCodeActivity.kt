/*
 * Provides an abstract screen where a user enters an account, a numeric SMS code and, when the
 * field is shown, a numeric image code. initPreViews runs initView, which sets up the input
 * fields, their text watchers and the click hooks. initListeners attaches a numeric security
 * keyboard after the first layout pass. Two checks run side by side: the account and image-code
 * watchers switch the SMS field's send button, while checkValidInputs is bound to the register
 * button. Subclasses supply every text and click action through the abstract hooks.
 */
package com.kotlin.usercenter.ui.logininfo.verify.base

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import app.ui2.BaseView

import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.ext.bindButtonEnabled
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.widgets.itemview.CommonEditItemView
import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.usercenter.R
import com.kotlin.usercenter.ui.logininfo.base.BaseAccountLoginActivity

abstract class BaseVerifyCodeActivity<V : BaseView, P : BasePresenter<V>> : BaseAccountLoginActivity<P>(),
    View.OnClickListener {

    /**
     * Each view is looked up by id on first access and then cached, so it must not be read before
     * the layout from getLayoutResId is in place.
     */
    protected val mRootView by lazy {
        findViewById<LinearLayout>(R.id.mRootView)
    }
    protected val mTipTv by lazy {
        findViewById<TextView>(R.id.other_tip)
    }
    protected val mRegisterBtn by lazy {
        findViewById<Button>(R.id.mRegisterBtn)
    }
    protected val mLayoutBindService by lazy {
        findViewById<LinearLayout>(R.id.layoutBindService)
    }
    protected val mCheckBoxBindDevice by lazy {
        findViewById<AppCompatCheckBox>(R.id.checkBoxBindDevice)
    }
    protected val mVerifyCode by lazy {
        findViewById<CommonEditItemView>(R.id.mverifyCode)
    }
    protected val mVerifyImg by lazy {
        findViewById<CommonEditItemView>(R.id.mverifyImg)
    }
    protected val mAccount by lazy {
        findViewById<CommonEditItemView>(R.id.mAcount)
    }
    protected val mHeaderBar by lazy {
        findViewById<HeaderBar>(R.id.mHeaderBar)
    }

    override fun getLayoutResId(): Int = R.layout.activity_base_verify_code

    override fun getTitleBarHeight(): Int? {
        return R.color.theme_color_bg_up_pda_gery
    }

    /**
     * Pads the header bar as the status-bar area and switches the status-bar icons to dark so they
     * show on a light background.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .titleBar(mHeaderBar,false)
            .statusBarDarkFont(true)
            .init()

    }
    override fun initListeners() {
        super.initListeners()
        setupSecurityKeyboard()
    }
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        initView()
    }

    /**
     * Only the register button is routed here; clicks from any other view with this listener are
     * ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.mRegisterBtn -> { onRegisterClicked() }
        }
    }

    private fun initView() {
        mAccount.editText?.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
        mAccount.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The account must be exactly 11 characters, and the image code must have 4 or
                // more characters unless that field is not shown. For example, 11 characters with
                // the image field hidden gives true, while "12" in a shown image field gives
                // false.
                val canEnable = s?.toString()?.length!! == 11 && (!mVerifyImg.isShown || mVerifyImg.editText?.text.toString().length >= 4)
                setSubmitEnabled(canEnable)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Limits the SMS code to 4 digits, so together with checkValidInputs it must hold 2 to 4
        // digits.
        mVerifyCode.editText?.run {
            inputType = InputType.TYPE_CLASS_NUMBER
            filters = arrayOf(InputFilter.LengthFilter(4))
        }

        mVerifyImg.editText?.run {
            inputType = InputType.TYPE_CLASS_NUMBER
            filters = arrayOf(InputFilter.LengthFilter(4))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Mirrors the account watcher from the image-code side so that editing either
                    // field re-checks the send button. Unlike the account watcher, it does not
                    // test whether the image field is shown.
                    setSubmitEnabled(s?.toString()?.length!! >= 4 && mAccount.editText?.text.toString().length == 11)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        mRegisterBtn.setOnClickListener(this)
        mRegisterBtn.text = getButtonText()
        // Passes checkValidInputs once for each of the three fields, so the register button's
        // state is tied to all of them.
        mRegisterBtn.bindButtonEnabled(mAccount.editText) { checkValidInputs() }
        mRegisterBtn.bindButtonEnabled(mVerifyCode.editText) { checkValidInputs() }
        mRegisterBtn.bindButtonEnabled(mVerifyImg.editText) { checkValidInputs() }

        // The fields' own verify buttons call the subclass hooks to request an SMS code or an
        // image code.
        mVerifyCode.mVerifyCodeOnClickListener = View.OnClickListener { onVerifyCodeRequested() }
        mVerifyImg.mVerifyCodeOnClickListener = View.OnClickListener { onVerifyImgRequested() }

        mHeaderBar.getTitleView().text = getTitleText()
        mAccount.editText?.hint = getAccountHint()

        // The tip text and its click handler are set only when the subclass returns a non-null
        // string; otherwise the layout's tip view is left as it is.
        getOtherTipText()?.run {
            mTipTv.text = this
            mTipTv.setOnClickListener(View.OnClickListener { onOtherTipClicked() })
        }
    }

    // Account must be filled, the SMS code needs at least 2 chars, and the image code too while it is shown
    private fun checkValidInputs(): Boolean {
        // A null field or null text counts as length 0. For example, account "a" with SMS "12" and
        // the image field hidden gives true; the same input with the image field shown but empty
        // gives false.
        val canEnable = !mAccount.editText?.text.isNullOrEmpty() &&
                mVerifyCode.editText?.text?.length ?: 0 >= 2 &&
                (!mVerifyImg.isShown || (!mVerifyImg.editText?.text.isNullOrEmpty() && mVerifyImg.editText?.text?.length ?: 0 >= 2))
        return canEnable
    }

    fun setSubmitEnabled(canEnable: Boolean) {
        // Enables or disables the SMS field's verify button, not the register button.
        mVerifyCode.setVerifyBtn(canEnable)
    }

    // Attaches the numeric security keyboard once the root layout has been laid out
    private fun setupSecurityKeyboard() {

        // The listener removes itself after the first layout pass, so only one keyboard is
        // created. Without the removal, every later layout pass would build another keyboard.
        mRootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                SecurityKeyboard(mRootView, KeyboardConfig()
                    .setDefaultKeyboardType(KeyboardType.NUMBER))
                    .setOnKeyPressListener(object : KeyPressListener {
                        override fun onKeyPress(code: Int, value: String?, editText: SecurityEditText?) {
                            // Each key press is passed, together with the target field, to
                            // DateUtils.handleSecurityKeyPress.
                            DateUtils.handleSecurityKeyPress(editText)
                        }
                    })
                mRootView.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        })
    }

    /**
     * Returning null leaves the tip view without custom text or a click handler.
     */
    abstract fun getOtherTipText(): String?

    abstract fun getButtonText(): String

    abstract fun getTitleText(): String

    abstract fun getAccountHint(): String

    abstract fun onRegisterClicked()

    abstract fun onVerifyCodeRequested()

    abstract fun onVerifyImgRequested()

    abstract fun onOtherTipClicked()
}
