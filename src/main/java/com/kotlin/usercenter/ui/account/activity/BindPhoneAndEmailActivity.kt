/*
 * Screen for binding a new mobile number or email to the account, with the mode picked by an
 * Intent extra. initPreData reads the mode and current values, and initPreViews uses them to
 * choose the title, image, label and hint. Typing in the account field toggles the verify-code
 * button, and both fields together gate the Save button. The verify button and the Save button
 * each post a request through the presenter under a path string. The presenter's reply comes back
 * to onCommonAccountResult keyed by that same path, where a successful check stores the token,
 * sets RESULT_OK and closes the screen.
 */
package com.kotlin.usercenter.ui.account.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.ext.bindButtonEnabled
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.widgets.itemview.CommonEditItemView
import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.account.CommonAccountReps
import com.kotlin.usercenter.data.protocol.account.CommonAccountReq
import com.kotlin.usercenter.injection.component.account.AccountComponent
import com.kotlin.usercenter.ui.account.base.BaseAccountActivity
import com.kotlin.usercenter.ui.logininfo.presenter.LoginPresenter

class BindPhoneAndEmailActivity : BaseAccountActivity() {




    companion object {
        /**
         * Compared against bindType; a bindType matching neither constant leaves the default
         * layout text and makes both request methods do nothing.
         */
        val MOBILE_TYPE=100

        val EMAIL_TYPE=200
    }


    /**
     * Defaults to 0, which matches neither type until initPreData reads the extra.
     */
    var bindType:Int=0


    var mobile: String?=null

    var email:String?=null

    private val mSaveBtn: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }

    private val mverifyCode: CommonEditItemView by lazy { findViewById<CommonEditItemView>(R.id.mverifyCode) }

    private val mAcount: CommonEditItemView by lazy { findViewById<CommonEditItemView>(R.id.mAcount) }

    private val currentText: TextView by lazy { findViewById<TextView>(R.id.currentText) }

    private val image: ImageView by lazy { findViewById<ImageView>(R.id.image) }

    private val mHeaderBar:HeaderBar by lazy { findViewById<HeaderBar>(R.id.mHeaderBar) }




    override fun getLayoutResId(): Int =R.layout.activity_bind_phone_email

    override fun injectDependencies(accountComponent: AccountComponent?) {
       accountComponent?.injectBindPhoneAndEmailActivity(this)
    }

    override fun getTitleBar(): View?  =mHeaderBar

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.let {
            // Read under the key "bingType"; a missing extra yields 0.
            bindType = it.getIntExtra("bingType",0)
        }
        intent?.getStringExtra("MOBLIE")?.let {
            mobile = it
        }


        intent?.getStringExtra("EMAIL")?.let {
            email = it
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        if (bindType == MOBILE_TYPE) {
            mHeaderBar?.titleView?.text="绑定手机号"
            image.setBackgroundResource(R.drawable.cellphone_image)
            currentText.text="当前手机号："+mobile
            mAcount.editText?.hint="请输入新的手机号"
        }else if(bindType== EMAIL_TYPE){
            mHeaderBar?.titleView?.text="绑定邮箱"
            // TextUtils.isEmpty treats null and "" alike, so an email extra that is absent or
            // empty both show the not-yet-bound layout.
            if(TextUtils.isEmpty(email)){
                image.setBackgroundResource(R.drawable.postbox_image_wkt)
                currentText.text="您还未绑定邮箱，马上绑定："
                mAcount.editText?.hint="请输入邮箱"
            }else{
                image.setBackgroundResource(R.drawable.postbox_image_bind)
                currentText.text="当前邮箱："+email
                mAcount.editText?.hint="请输入新的邮箱"
            }

        }

        // The verify button starts disabled and is enabled only by the watcher below.
        mverifyCode.setVerifyBtn(false)
        mAcount.editText?.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
        mAcount.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Enabled once the account text is longer than two characters, e.g. "abc" (3)
                // enables it and "ab" (2) disables it.
                val isVerify: Boolean = s?.toString()?.length!! > 2
                mverifyCode.setVerifyBtn(isVerify)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })


        mverifyCode.editText?.inputType = InputType.TYPE_CLASS_NUMBER

        // Caps the verification code at four characters.
        mverifyCode.editText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4))


        // The same validity check is attached to both fields, so Save reflects whichever field
        // last changed.
        mSaveBtn.bindButtonEnabled(mAcount.editText) {
            isActivityInputValid()
        }
        mSaveBtn.bindButtonEnabled(mverifyCode.editText) {
            isActivityInputValid()
        }

    }

    override fun initListeners() {

        // The click only triggers the send-code request; the code itself is typed by the user.
        mverifyCode.mVerifyCodeOnClickListener = View.OnClickListener {
            requestVerifyCode()
        }

        mSaveBtn.setOnClickListener {
            checkBindCode(it)
        }

        initKeyboard()
    }

    /**
     * 校验验证码是否正确
     */
    private fun checkBindCode(view:View){

        // Holds either a phone number or an email depending on bindType, despite the name.
        val phone = mAcount.getEditTextString()?.trim()
        val verifyCode = mverifyCode.getEditTextString()?.trim()
        if (bindType== MOBILE_TYPE){
            // This path string is also the key matched in onCommonAccountResult, so both must stay
            // identical.
            presenter.submitCommonAccount("web/ucenter-srv/v0/account/bindCheckMobileCode",CommonAccountReq(mobile=phone,code = verifyCode))
        }else  if (bindType== EMAIL_TYPE){
            presenter.submitCommonAccount("web/ucenter-srv/v0/account/bindCheckEmailCode",CommonAccountReq(code = verifyCode,email = phone))
        }

    }

    /**
     * 检查输入是否合法
     */
    private fun isActivityInputValid():Boolean{

        return !(mAcount.editText?.text.isNullOrEmpty() || mverifyCode.editText?.text?.length ?: 0 < 2)
    }

    /**
     * 获取验证码
     */
    private fun requestVerifyCode(){
        val phone = mAcount.getEditTextString()?.trim()
        if (bindType== MOBILE_TYPE){
            presenter.submitCommonAccount("web/ucenter-srv/v0/account/bindSendMobileCode",CommonAccountReq(mobile=phone))
        }else  if (bindType== EMAIL_TYPE){
            presenter.submitCommonAccount("web/ucenter-srv/v0/account/bindSendEmailCode",CommonAccountReq(email = phone))
        }
    }

    /**
     * 初始化安全键盘
     */
    private fun initKeyboard() {
        // Waits for the first layout pass so the content view exists before the keyboard is
        // attached to it.
        getContentView().viewTreeObserver
                ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                    override fun onGlobalLayout() {
                        // 键盘布局参数配置
                        val config=KeyboardConfig()
                                .setDefaultKeyboardType(KeyboardType.NUMBER)

                        // Attaches a number-first security keyboard to the content view, which is
                        // cast to ViewGroup, and forwards every key press with its target field to
                        // DateUtils.handleSecurityKeyPress.
                        SecurityKeyboard(getContentView() as ViewGroup,config)
                                .setOnKeyPressListener(object :KeyPressListener{
                                    override fun onKeyPress(action: Int, value: String?, editText: SecurityEditText?) {
                                        DateUtils.handleSecurityKeyPress(editText)
                                    }
                                })

                       // Removing the listener after the first pass keeps a new keyboard from
                       // being built on every later layout.
                       getContentView().viewTreeObserver?.removeGlobalOnLayoutListener(this)
                    }

                })
    }

    /**
     * 处理绑定相关接口的返回结果
     */

    override fun onCommonAccountResult(path:String,result: CommonAccountReps) {
        // Dispatches on the request path that was passed to submitCommonAccount; other paths are
        // ignored.
        when(path){
            "web/ucenter-srv/v0/account/bindCheckEmailCode"           ->{
                // When the reply has no token, nothing happens: there is no toast and the screen
                // stays open.
                result.token?.let { token ->
                    LoginPresenter.saveLoginToken(token, sendEvent = false)
                    showContextToast("绑定成功")
                    // An empty Intent is returned with RESULT_OK, so the caller learns only that
                    // the binding succeeded.
                    val intent = Intent()
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
            "web/ucenter-srv/v0/account/bindCheckMobileCode"          ->{
                result.token?.let { token ->
                    LoginPresenter.saveLoginToken(token, sendEvent = false)
                    showContextToast("绑定成功")
                    val intent = Intent()
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
            "web/ucenter-srv/v0/account/bindSendMobileCode"           ->{
                // Shows the server's message for a mobile send-code reply when one is present.
                result.message?.let { message ->
                    showContextToast(message)
                }
            }
        }
    }


}
