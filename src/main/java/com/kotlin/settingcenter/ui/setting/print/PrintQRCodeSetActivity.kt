/*
 * Lets the user choose which QR code goes on a printed receipt: store, document, none or a custom
 * code. The caller passes the current type, custom setting and template type as intent extras,
 * which initPreData reads before refreshSelection marks the chosen row. Picking store, document or
 * none, or custom once it has a url, updates the choice and finishes with RESULT_OK through
 * returnResult. Custom without a url, or the set button, opens CustomPrintQRCodeActivity instead.
 * Its result replaces the setting and selects custom, but this screen stays open.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.CustomQRCodeSetting

class PrintQRCodeSetActivity : BaseActivity() {

    companion object {
        /**
         * Request code passed when the custom QR code editor is launched from either custom entry
         * point.
         */
        const val REQUEST_CUSTOM_QR_CODE = 0x001
    }

    /**
     * Expected to be "store", "document", "none" or "custom". The empty default matches no branch
     * in refreshSelection, so no icon is changed.
     */
    var printQRCodeType: String = ""
    /**
     * Null when the caller sent no setting. An empty url means a custom code has not yet been set
     * up.
     */
    var customQRCodeSetting: CustomQRCodeSetting ? = null
    /**
     * Stays -1 when the extra is absent. This screen only forwards it to the editor.
     */
    var templateType = -1
    /**
     * 不打印小票按钮
     */
    private val layoutNotPrintSelect : RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.layoutNotPrintSelect)
    }


    /**
     * 不打印小票选中图标
     */
    private val imgViewNotPrintSelect : ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewNotPrintSelect)
    }
    /**
     * 自定义小票按钮
     */
    private val layoutCustomSelect : RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.layoutCustomSelect)
    }

    /**
     * 首次设置自定义提示
     */
    private val tvFirstlySetCustomQRCode : TextView by lazy {
        findViewById<TextView>(R.id.tvFirstlySetCustomQRCode)
    }
    /**
     * 自定义选中图标
     */
    private val imgViewCustomSelect : ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewCustomSelect)
    }

    /**
     * 设置按钮
     */
    private val tvSetCustomQRCode : TextView by lazy {
        findViewById<TextView>(R.id.tvSetCustomQRCode)
    }
    /**
     * 自定义小票按钮
     */
    private val tvCustomQRCode : TextView by lazy {
        findViewById<TextView>(R.id.tvCustomQRCode)
    }
    /**
     * 大票小票模板按钮
     */
    private val layoutReceiptsSelect : RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.layoutReceiptsSelect)
    }

    /**
     * 大票小票模板选中图标
     */
    private val imgViewReceiptsSelect : ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewReceiptsSelect)
    }
    /**
     * 商城模板按钮
     */
    private val layoutMallSelect : RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.layoutMallSelect)
    }
    /**
     * 商城模板选中图标
     */
    private val imgViewMallSelect : ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewMallSelect)
    }

    /**
     * 提示
     */
    private val tvTips : TextView by lazy {
        findViewById<TextView>(R.id.tvTips)
    }
    /**
     * 返回按钮
     */
    private val imgViewBack : ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewBack)
    }


    /**
     * 返回
     */
    private fun onBackClick(view: View) {
        // The back icon reports the current choice just as the system back key does.
        returnResult()
    }

    /**
     * 自定义选择
     */
    private fun onCustomSelectClick(view: View) {
        // The safe call yields null when the setting itself is null, so a missing setting also
        // opens the editor instead of selecting custom.
        if (customQRCodeSetting?.url.isNullOrEmpty()) {
            var intent : Intent = Intent(this, CustomPrintQRCodeActivity::class.java)
            intent.putExtra("customQRCodeSetting", customQRCodeSetting)
            intent.putExtra("templateType", templateType)
            startActivityForResult(intent, REQUEST_CUSTOM_QR_CODE)
        } else {
            // A custom code with a url is selected at once and the screen closes.
            printQRCodeType = "custom"
            refreshSelection()
            returnResult()
        }
    }

    /**
     * 设置自定义二维码点击
     */
    private fun onSetCustomQRCodeClick(view: View) {
        // Opens the editor whether or not a url exists, so an existing custom code can be changed.
        var intent : Intent = Intent(this, CustomPrintQRCodeActivity::class.java)
        intent.putExtra("customQRCodeSetting", customQRCodeSetting)
        intent.putExtra("templateType", templateType)
        startActivityForResult(intent, REQUEST_CUSTOM_QR_CODE)
    }
    /**
     * 商城模板选择
     */
    private fun onStoreSelectClick(view: View) {
        printQRCodeType = "store"
        refreshSelection()
        returnResult()
    }

    /**
     * 大票小票模板选择
     */
    private fun onDocumentSelectClick(view: View) {
        printQRCodeType = "document"
        refreshSelection()
        returnResult()
    }

    private fun onNoneSelectClick(view: View) {
        printQRCodeType = "none"
        refreshSelection()
        returnResult()
    }

    private fun refreshSelection(){
        // Each branch shows exactly one check icon and hides the other three.
        when(printQRCodeType) {
            "store" -> {
                imgViewMallSelect.visibility = View.VISIBLE
                imgViewReceiptsSelect.visibility = View.INVISIBLE
                imgViewNotPrintSelect.visibility = View.INVISIBLE
                imgViewCustomSelect.visibility = View.INVISIBLE
            }
            "document" -> {
                imgViewMallSelect.visibility = View.INVISIBLE
                imgViewReceiptsSelect.visibility = View.VISIBLE
                imgViewNotPrintSelect.visibility = View.INVISIBLE
                imgViewCustomSelect.visibility = View.INVISIBLE
            }
            "none" -> {
                imgViewMallSelect.visibility = View.INVISIBLE
                imgViewReceiptsSelect.visibility = View.INVISIBLE
                imgViewNotPrintSelect.visibility = View.VISIBLE
                imgViewCustomSelect.visibility = View.INVISIBLE
            }
            "custom" -> {
                imgViewMallSelect.visibility = View.INVISIBLE
                imgViewReceiptsSelect.visibility = View.INVISIBLE
                imgViewNotPrintSelect.visibility = View.INVISIBLE
                imgViewCustomSelect.visibility = View.VISIBLE
            }
        }
        // A setting that exists but has no url, with qrType null or 1, counts as untouched
        // defaults.
        var isDefaultValue =
            customQRCodeSetting != null && customQRCodeSetting?.url.isNullOrEmpty() &&
            (customQRCodeSetting?.qrType == null || customQRCodeSetting?.qrType == 1)
        // Elvis binds tighter than ==, so a null qrType becomes -1 and never equals 2. For
        // example, qrType 2 with empty data counts as an unfinished edit.
        var isEditState =
            customQRCodeSetting != null && customQRCodeSetting?.data.isNullOrEmpty()  &&
                    customQRCodeSetting?.qrType?:-1 == 2
        // The first-time hint replaces the set button when there is no setting, only defaults, or
        // an unfinished edit. For example, qrType 1 with url "a" matches neither case, so the set
        // button shows.
        if (customQRCodeSetting == null || isDefaultValue || isEditState) {
            tvFirstlySetCustomQRCode.visibility = View.VISIBLE
            tvSetCustomQRCode.visibility = View.INVISIBLE
        } else {
            tvFirstlySetCustomQRCode.visibility = View.INVISIBLE
            tvSetCustomQRCode.visibility = View.VISIBLE
        }

    }

    /**
     * 处理传递过来的数据
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // A missing extra becomes "", so no row shows as selected.
        printQRCodeType = intent.getStringExtra("printQRCodeType")?:""
        // A nullable cast, so a missing extra leaves the setting null.
        customQRCodeSetting = intent.getSerializableExtra("customQRCodeSetting") as CustomQRCodeSetting?
        templateType = intent.getIntExtra("templateType", -1)
        // The lazy views are looked up on first use here, so the layout must already be set when
        // this runs.
        refreshSelection()
    }

    /**
     * 初始化视图
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Each row and button forwards its click to the matching handler.
        imgViewBack.setOnClickListener {
            onBackClick(it)
        }
        layoutCustomSelect.setOnClickListener {
            onCustomSelectClick(it)
        }
        tvSetCustomQRCode.setOnClickListener {
            onSetCustomQRCodeClick(it)
        }
        layoutMallSelect.setOnClickListener {
            onStoreSelectClick(it)
        }
        layoutReceiptsSelect.setOnClickListener {
            onDocumentSelectClick(it)
        }

        layoutNotPrintSelect.setOnClickListener {
            onNoneSelectClick(it)
        }
    }

    /**
     * 返回前一个页面
     */
    fun returnResult(){
        // Both keys are always sent. The setting may be null if the caller gave none and nothing
        // was edited.
        var intent = Intent()
        intent.putExtra("printQRCodeType", printQRCodeType)
        intent.putExtra("customQRCodeSetting", customQRCodeSetting)
        setResult(Activity.RESULT_OK, intent)
        // The result is set before finish, so the caller receives it.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves the current choice and setting as they were.
        if (resultCode == Activity.RESULT_OK) {
            customQRCodeSetting = data?.getSerializableExtra("customQRCodeSetting") as CustomQRCodeSetting
            printQRCodeType = "custom"
            refreshSelection()
        }
    }

    /**
     * The system back key sends the same payload as returnResult, so leaving this way also reports
     * RESULT_OK.
     */
    override fun onBackPressed() {
        var intent = Intent()
        intent.putExtra("printQRCodeType", printQRCodeType)
        intent.putExtra("customQRCodeSetting", customQRCodeSetting)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_print_qr_code_set
    }
}
