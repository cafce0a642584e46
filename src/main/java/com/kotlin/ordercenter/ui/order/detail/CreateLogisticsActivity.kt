/*
 * Lets the user type, camera-scan or PDA-scan a logistics tracking number for an order. It asks
 * StockRepository which shippers match that number, then binds the number and the chosen shipper
 * to the order. Each path that fills the number field ends in identifyLogistics. Its result
 * decides whether the company row is hidden, fixed to one shipper, or opens
 * SelectLogisticsCompanyActivity. selectedShipper is the shared state: edits clear it,
 * identification and the picker set it, and updateButtonState enables the add button only while it
 * is non-null.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.setHintWithFontSize
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.AndroidUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.KeyboardUtils
import com.kotlin.base.utils.KeyboardUtils.KeyboardHeightListener
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.goodscenter.ui.create.scan.stock.StockRepository
import com.kotlin.goodscenter.ui.create.scan.stock.request.BindLogisticsCodeRequest
import com.kotlin.goodscenter.ui.create.scan.stock.request.IdentifyLogisticsRequest
import com.kotlin.goodscenter.ui.create.scan.stock.result.IdentifyLogisticsResult
import com.kotlin.goodscenter.ui.create.scan.stock.result.Shipper
import com.kotlin.ordercenter.R

import app.pda.PdaScanListener
import app.pda.PdaScanManager

import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.jetbrains.anko.startActivityForResult

class CreateLogisticsActivity : BaseActivity() {
    companion object {
        const val TAG = "CreateLogisticsActivity"

        /**
         * Request codes tell the camera scan result apart from the company picker result in
         * onActivityResult.
         */
        const val REQUEST_CODE_SCAN = 1
        const val REQUEST_CODE_SELECT_COMPANY = 2
    }

    private val btnAddNew: Button by lazy {
        findViewById<Button>(R.id.btnAddNew)
    }

    private val layoutLogisticsCompany: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layoutLogisticsCompany)
    }

    private val etLogisticsCompany: TextView by lazy {
        findViewById<TextView>(R.id.etLogisticsCompany)
    }

    private val layoutBack: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layoutBack)
    }

    private val imgViewScan: ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewScan)
    }

    private val etLogisticsNum: EditText by lazy {
        findViewById<EditText>(R.id.etLogisticsNum)
    }

    private val imgViewArrow: ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewArrow)
    }

    /**
     * The last identification result, kept so that the code returned by the company picker can be
     * mapped back to a full Shipper.
     */
    private var identifyResult: IdentifyLogisticsResult? = null

    /**
     * The shipper that will be bound; null means nothing is chosen and the add button stays
     * disabled.
     */
    private var selectedShipper: Shipper? = null

    /**
     * Stays -1 when the launching intent has no ORDERID extra, and is sent as-is in the bind
     * request.
     */
    var orderId: Long = -1

    override fun getLayoutResId(): Int = R.layout.layout_activity_create_logistics

    /**
     * Identification runs when the soft keyboard appears, not when it hides; with an empty field
     * identifyLogistics returns at once, so no request is sent.
     */
    var keyboardListener = object : KeyboardHeightListener {
        override fun onKeyboardShown(height: Int) {
            // 键盘回弹出时
            identifyLogistics()
        }

        override fun onKeyboardHidden(height: Int) {
        }
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        orderId = intent.getLongExtra("ORDERID", -1)
    }

    override fun initListeners() {
        super.initListeners()
        // The PDA scanner writes the code straight into the field. setText first runs the text
        // watcher, which clears the old shipper, and only then does identification start on the
        // new code. Every scan returns true, empty ones included.
        PdaScanManager.setScanListener(object : PdaScanListener {
            override fun onBarCodeScanned(barCode: String?): Boolean {
                if (!barCode.isNullOrEmpty()) {
                    etLogisticsNum.setText(barCode)
                    identifyLogistics()
                }
                return true
            }
        })
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        layoutBack.setOnClickListener {
            this@CreateLogisticsActivity.finish()
        }
        KeyboardUtils.register(this, keyboardListener)
        etLogisticsNum.setHintWithFontSize(resources.getString(R.string.please_enter_logistics_num), R.dimen.dp_17)
        // When the field loses focus with text in it, the keyboard is hidden; tapping rootView is
        // one way focus leaves the field.
        etLogisticsNum.onFocusChange { _, hasFocus ->
            LogUtils.log(TAG, "hasFocus==$hasFocus")
            if (!hasFocus) {
                if (etLogisticsNum.text.isNotEmpty()) {
                    // 隐藏键盘
                    AndroidUtils.hideSoftInput(this@CreateLogisticsActivity)
                }
            }
        }
        etLogisticsNum.addTextChangedListener(textWatcher)

        imgViewScan.setOnClickListener {
            startActivityForResult<HwScanQRCodeActivity>(REQUEST_CODE_SCAN)
        }

        // Normally reachable only while selectedShipper is set, because updateButtonState disables
        // the button otherwise; the elvis fallbacks send empty shipper fields if it is null. On
        // success the caller gets RESULT_OK and the screen closes; on error it stays open so the
        // user can retry.
        btnAddNew.setOnClickListener {
            showLoadingSimple()
            StockRepository.bindLogisticsCode(
                BindLogisticsCodeRequest(
                    etLogisticsNum.text.toString(),
                    selectedShipper?.shipperCode ?: "",
                    selectedShipper?.shipperName ?: "",
                    orderId
                )
            ).subscribeWithLifecycleBinding(
                object : SimpleObserver<Any>() {
                    override fun onError(e: Throwable) {
                        hideLoading()
                        ErrorUtils.showError(e)
                    }

                    override fun onNext(t: Any) {
                        hideLoading()
                        ToastUtils.showMessage("添加成功")
                        setResult(Activity.RESULT_OK)
                        this@CreateLogisticsActivity.finish()
                    }
                }
            )
        }
        // Moving focus to the root takes it from the number field, which fires that field's focus
        // listener.
        rootView.setOnClickListener {
            rootView.requestFocus()
        }
    }

    /**
     * Skips blank input; otherwise shows loading and sends the current field text. The result
     * picks one of three states. With no shippers, the company row is hidden and nothing is
     * selected. With exactly one, that shipper is selected, its name is shown, the arrow is hidden
     * and the row is made unclickable. With two or more, the selection and name are cleared, the
     * arrow is shown and the row opens the picker.
     */
    private fun identifyLogistics() {
        val content = etLogisticsNum.text.toString()
        if (TextUtils.isEmpty(content)) {
            return
        }
        showLoadingSimple()
        StockRepository.identifyLogistics(IdentifyLogisticsRequest().apply {
            logisticsCode = content
        }).subscribeWithLifecycleBinding(
            object : SimpleObserver<IdentifyLogisticsResult>() {
                override fun onNext(result: IdentifyLogisticsResult) {
                    hideLoading()
                    identifyResult = result
                    if (result.shippers.isNullOrEmpty()) {
                        // 没有快递公司
                        layoutLogisticsCompany.visibility = View.GONE
                        selectedShipper = null
                        updateButtonState()
                    } else {
                        layoutLogisticsCompany.visibility = View.VISIBLE
                        if (result.shippers.size == 1) {
                            // 只有一个则直接显示
                            imgViewArrow.visibility = View.GONE
                            selectedShipper = result.shippers[0]
                            updateButtonState()
                            showShipperName()
                            layoutLogisticsCompany.setOnClickListener(null)
                        } else {
                            // 如果有多个则填充列表
                            imgViewArrow.visibility = View.VISIBLE
                            selectedShipper = null
                            updateButtonState()
                            etLogisticsCompany.text = ""
                            // selectedShipper is read when the row is tapped, not when the
                            // listener is set, so after an earlier pick the picker receives that
                            // shipper's code as SELECT_ID.
                            layoutLogisticsCompany.setOnClickListener {
                                startActivityForResult(Intent(this@CreateLogisticsActivity, SelectLogisticsCompanyActivity::class.java).apply {
                                    putExtra("SHIPPERS", JsonUtils.toJson(result.shippers))
                                    putExtra("SELECT_ID", selectedShipper?.shipperCode)
                                }, REQUEST_CODE_SELECT_COMPANY)
                            }
                        }
                    }
                }

                // On failure the selection is dropped and the row made unclickable, but
                // identifyResult and the row's visibility keep their previous values.
                override fun onError(e: Throwable) {
                    hideLoading()
                    ErrorUtils.showError(e)
                    selectedShipper = null
                    updateButtonState()
                    layoutLogisticsCompany.setOnClickListener(null)
                }
            },
            this
        )
    }

    private val rootView: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.rootView)
    }

    /**
     * Any edit to the number invalidates the shipper found for the earlier text. The selection is
     * cleared and the button disabled until a new identification or pick.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            selectedShipper = null
            updateButtonState()
        }
    }

    /**
     * Neither branch checks resultCode; only a non-empty extra decides whether anything changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SCAN) {
            val scanQRCode = data?.getStringExtra("ScanQRCode")
            if (!scanQRCode.isNullOrEmpty()) {
                etLogisticsNum.setText(scanQRCode)
                // 识别物流
                identifyLogistics()
            }
        } else if (requestCode == REQUEST_CODE_SELECT_COMPANY) {
            // 选择物流返回
            val selectedShipperCode = data?.getStringExtra("SELECT_ID")
            if (!selectedShipperCode.isNullOrEmpty()) {
                // The picker returns only a code, which is looked up in the last identification
                // result; if nothing matches, selectedShipper becomes null and the button is
                // disabled.
                selectedShipper = identifyResult?.shippers?.firstOrNull { it.shipperCode == selectedShipperCode }
                showShipperName()
                updateButtonState()
            }
        }
    }

    /**
     * Detaches the text watcher and clears the PDA scan listener set in initListeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        etLogisticsNum.removeTextChangedListener(textWatcher)
        PdaScanManager.setScanListener(null)
    }

    private fun showShipperName() {
        etLogisticsCompany.text = selectedShipper?.shipperName
    }

    private fun updateButtonState() {
        btnAddNew.isEnabled = selectedShipper != null
    }
}
