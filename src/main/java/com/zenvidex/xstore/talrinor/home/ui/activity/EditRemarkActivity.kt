/*
 * Lets the user edit a remark of bounded length and returns it to the caller as an activity
 * result. Intent extras supply the document id, the starting text, the character limit and whether
 * to save on the server. initPreViews then wires a live counter, a length filter and the buttons.
 * On save, the text either goes straight back to the caller or, when autoUpdate is set, is first
 * sent through StockRepository.updateRemark and returned only after that call succeeds.
 */
package com.zenvidex.xstore.talrinor.home.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.request.UpdateRemarkReq
import com.zenvidex.xstore.talrinor.home.data.network.response.UpdateRemarkResult
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository

class EditRemarkActivity : BaseActivity() {

    private val saveButton by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val lengthView by lazy { findViewById<TextView>(R.id.length) }
    private val editView by lazy { findViewById<EditText>(R.id.edit) }
    private val headerBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    /**
     * With autoUpdate, a failed request shows the error and leaves the activity open so the user
     * can retry; without autoUpdate no request is made.
     */
    private fun onSaveClick(view: View) {
        if (autoUpdate) {
            StockRepository.updateRemark(UpdateRemarkReq(documentsId, editView.text.toString()))
                .subscribeWithLifecycleBinding(object :
                    SimpleObserver<UpdateRemarkResult>() {
                    override fun onNext(t: UpdateRemarkResult) {
                        hideKeyboard(editView, this@EditRemarkActivity)
                        finishWithRemark()
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }

                })
        } else {
            finishWithRemark()
        }
    }

    /**
     * Returns the current text under REMARKCONTENT with RESULT_OK. This is the only place here
     * that sets a result, so leaving through the back icon reports the platform default,
     * RESULT_CANCELED.
     */
    private fun finishWithRemark() {
        val intent = Intent()
        intent.putExtra("REMARKCONTENT", editView.text?.toString())
        setResult(RESULT_OK, intent)
        hideKeyboard(editView, this@EditRemarkActivity)
        this@EditRemarkActivity.finish()
    }

    /**
     * Defaults apply when an extra is missing: documentsId stays -1, and that is the id
     * updateRemark then sends.
     */
    var documentsId: Int = -1
    var remark: String = ""
    var autoUpdate: Boolean = false
    var wordLimit: Int = defaultWordLimit

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        documentsId = intent.getIntExtra(documentsIdKey, -1)
        remark = intent.getStringExtra(remarkTextKey) ?: ""
        autoUpdate = intent.getBooleanExtra(autoUpdateKey, false)
        wordLimit = intent.getIntExtra(wordCountLimitKey, defaultWordLimit)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // The watcher is added before setText, so the counter also reflects the initial remark;
        // for example, a 12-character remark with the default limit shows 12/50.
        editView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    lengthView.text = "${s.length}/$wordLimit"
                }
            }

        })
        // Set before setText, so a starting remark longer than wordLimit is cut to wordLimit
        // characters.
        editView.filters = arrayOf(InputFilter.LengthFilter(wordLimit))
        editView.hint = "请输入备注信息（0-${wordLimit}个字）"
        editView.setText(remark)

        saveButton.setOnClickListener { view ->
            onSaveClick(view)
        }

        headerBar.leftIcon.setOnClickListener {
            onBackClick(it)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_remark
    }

    private fun onBackClick(view: View) {
        finish()
    }

    companion object {
        val documentsIdKey = "inventoryDocumentsId"
        val remarkTextKey = "remark_text"
        val autoUpdateKey = "auto_update"
        val wordCountLimitKey = "word_count_limit"
        val defaultWordLimit = 50
    }
}
