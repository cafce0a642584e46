/*
 * Lets the user configure one cloud printer by typing or scanning two values and submitting them
 * with the printer type to the device-set endpoint. The printer type comes from the launching
 * intent. initPreData fixes printType. initPreViews relabels the inputs for that type and wires
 * the scan and confirm buttons. onActivityResult fills the inputs from a scanned code, and the
 * presenter's reply arrives in onDataResult on success or in onCommonInterceptorHandleError on
 * failure, which shows a dialog.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.kotlin.base.ext.bindButtonEnabled
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.itemview.CommonEditItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.PrintSetReq
import com.kotlin.altaria.injection.component.DaggerSettingComponent
import com.kotlin.altaria.ui.presenter.setting.PrintSettingPresenter

import app.result.ResultView
import settings.di.module.ClientServiceModule
import di.module.CommonServiceModule

import org.jetbrains.anko.startActivityForResult

/**
 * 云针式打印机&标签打印机通讯配置页面
 */
class ConfigPrintActivity : BaseMvpActivity<PrintSettingPresenter>(), ResultView {

    /**
     * Listener for the error dialog: both buttons only dismiss it, and any entered text is
     * ignored.
     */
    class DialogListener : InputTipDialog.InputTipListener {
        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }

        override fun onConfirm(dailog: InputTipDialog, text: String?) {
            dailog.dismiss()
        }

    }

    /**
     * 3是云针式打印机，5是云标签打印机
     */
    var printType = 2

    /**
     * Views are looked up lazily on first use, so they cannot be read before the layout from
     * getLayoutResId is in place.
     */
    private val hintView: TextView by lazy { findViewById<TextView>(R.id.hint) }
    private val markView: TextView by lazy { findViewById<TextView>(R.id.mark) }
    private val confirmButton: Button by lazy { findViewById<Button>(R.id.confirm) }
    private val pwdInput: CommonEditItemView by lazy {
        findViewById<CommonEditItemView>(R.id.mPwd)
    }
    private val accountInput: CommonEditItemView by lazy {
        findViewById<CommonEditItemView>(R.id.mAcount)
    }
    private val scanButton: TextView by lazy { findViewById<TextView>(R.id.scan_btn) }
    private val headerBar: HeaderBar by lazy {
        findViewById<HeaderBar>(R.id.tabBar)
    }

    /**
     * Request code for the scanner; onActivityResult handles only results that carry this code
     * with RESULT_OK.
     */
    val scanRequestCode = 100

    private fun closeActivity() {
        finish()
    }

    override fun onBackPressed() {
        closeActivity()
    }

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    override fun getTitleBar(): View? {
        // The header's left view closes the page the same way as the system back button.
        headerBar.getLeftView().setOnClickListener { closeActivity() }
        return headerBar
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_print_config
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // A missing "type" extra yields 2, which matches neither branch in initPreViews, so the
        // fields keep the layout's own labels and the empty-field toast uses the account/password
        // wording.
        printType = intent.getIntExtra("type", 2)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        when (printType) {
            3 -> {
                initWirelessPrinterView()
            }
            5 -> {
                initLabelPrinterView()
            }
        }
        // The same isInputComplete check is bound to both inputs.
        confirmButton.bindButtonEnabled(accountInput.editText) {
            isInputComplete()
        }
        confirmButton.bindButtonEnabled(pwdInput.editText) {
            isInputComplete()
        }
        scanButton.setOnClickListener {
            //扫码
            startActivityForResult<HwScanQRCodeActivity>(scanRequestCode)
        }
        confirmButton.setOnClickListener {
            // Emptiness is checked again on click; the request carries both field values plus
            // printType, and its reply is matched by the same path in onDataResult.
            if (accountInput.getEditTextString().isNotEmpty() && pwdInput.getEditTextString().isNotEmpty()) {
                presenter.savePrintSetting(
                    "/web/print-srv/v0/print/device-set",
                    PrintSetReq(
                        accountInput.getEditTextString(),
                        pwdInput.getEditTextString(),
                        printType
                    )
                )
            } else {
                // Only type 2 gets the account/password message; every other type gets the
                // check-code/serial-number wording.
                if (printType == 2)
                    this.showContextToast("账号，密码不能为空")
                else
                    this.showContextToast("校验码，制造编号不能为空")
            }
        }
    }

    //两个输入框都有内容时才可提交
    private fun isInputComplete(): Boolean {
        // editText may be null, and a null field counts as empty.
        return !accountInput.editText?.text.isNullOrEmpty() &&
                !pwdInput.editText?.text.isNullOrEmpty()
    }


    override fun <T : Any?> onDataResult(path: String, result: T) {
        // Success for the submit path shows a toast, returns RESULT_OK to the caller and closes
        // the page.
        if (path == "/web/print-srv/v0/print/device-set") {
            this.showContextToast("添加成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    //把是否显示错误提示交给用户处理，true 消费了，false 向上传
    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // Always returns true, so no error is passed upward: the three config paths close the
        // page, the submit path shows its message in a dialog, and any other path is consumed
        // silently.
        when (path) {
            "web/config-srv/v0/company/operation" -> {
                finish()
            }
            "/web/print-srv/v0/print/device-set" -> {
                showErrorDialog(this, text)
            }
            "web/config-srv/v0/company/store" -> {
                finish()
            }
            "web/config-srv/v0/company/system" -> {
                finish()
            }
        }
        return true
    }

    override fun injectComponent() {
        DaggerSettingComponent.builder().activityComponent(activityComponent)
            .clientServiceModule(ClientServiceModule())
            .commonServiceModule(CommonServiceModule())
            .build().injectConfigPrintActivity(this)
        // Set after the component has injected the presenter, so the presenter exists when the
        // view is attached.
        presenter.setView(this)
    }

    //设置云针式打印机
    private fun initWirelessPrinterView() {
        headerBar.getTitleView().setText("添加云针式打印机")
        scanButton.setText("扫描机身背面的二维码获取")
        accountInput.editText?.setHint("请输入制造编号")
        pwdInput.editText?.setHint("请输入校验码")
        hintView.setText("设置完成后，将云针式打印机接入网络")
    }

    //设置云标签打印机
    private fun initLabelPrinterView() {
        headerBar.getTitleView().setText("添加云标签打印机")
        scanButton.setText("扫描机身底部的终端号二维码获取")
        // The label printer's account is fixed and locked, so only the terminal number in pwdInput
        // needs to be entered or scanned.
        accountInput.editText?.setText("MT-2120T")
        accountInput.editText?.isEnabled = false
        pwdInput.editText?.setHint("请输入终端号")
        hintView.setText("设置完成后，将云标签打印机接入网络")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == scanRequestCode && resultCode == Activity.RESULT_OK) {
            var result = data?.getStringExtra("ScanQRCode")
            //扫码结果以“-”分隔；否则取 token= 后的 Base64 内容解码，再以“:”分隔
            result?.let {
                // Example: "AB12-XY34" splits into two parts, filling account "AB12" and password
                // "XY34"; any parts after the second are ignored.
                var temp = it.split("-")
                if (temp.size == 1) {
                    // With no "-", the text after "token=" is Base64-decoded and replaces result;
                    // without "token=", the raw text is kept. In both cases it is then split on
                    // ":".
                    val str = it.substringAfter("token=", "ERROR")
                    if (str != "ERROR") {
                        val decode = try {
                            Base64.decode(str, Base64.DEFAULT)
                        } catch (e: IllegalArgumentException) {
                            // Base64.decode throws IllegalArgumentException for malformed input;
                            // return@let leaves only the let block, so the fields stay unchanged.
                            this.showContextToast("请扫描有效的二维码")
                            return@let
                        }
                        result = String(decode)
                    }
                    temp = result!!.split(":")
                }
                // A single value is accepted only for type 5, where it becomes the terminal
                // number, for example "ABC" goes into pwdInput.
                if (temp.size == 1) {
                    if (printType == 5) {//云标签打印机
                        pwdInput.editText?.setText(temp[0])
                    } else {
                        this.showContextToast("请扫描有效的二维码")
                    }
                } else {
                    val acount = temp[0]
                    val pawd = temp[1]
                    accountInput.editText?.setText(acount)
                    pwdInput.editText?.setText(pawd)
                }
            }
        }
    }

    private fun showErrorDialog(activity: Activity, title: String?) {
        // A null or empty message shows no dialog.
        if (title.isNullOrEmpty()) return
        val dialog = InputTipDialog.create(
            activity, title, null, DialogListener(), false,
            null, null, null, null, 1
        )
        dialog.show()
    }
}
