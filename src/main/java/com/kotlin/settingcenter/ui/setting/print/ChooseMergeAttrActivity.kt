/*
 * Lets the user choose whether attributes are merged and edit a field name, then returns both to
 * the calling screen. Starting values come from intent extras in initPreData. initPreViews then
 * draws the current choice and wires the click handlers. Every change to mergeAttr is followed by
 * updateAttrViews, which keeps the two check images in step with it. Save returns "isMergeAttr"
 * and "fieldName" with RESULT_OK; back closes the screen without setting a result.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.settingcenter.R

class ChooseMergeAttrActivity : BaseActivity() {
    private val btnSave by lazy {
        findViewById<Button>(R.id.btnSave)
    }

    var mergeAttr = false
    private val layoutNotMergeAttr by lazy {
        findViewById<RelativeLayout>(R.id.layoutNotMergeAttr)
    }
    private val imgViewNotMergeAttr by lazy {
        findViewById<ImageView>(R.id.imgViewNotMergeAttr)
    }

    private val layoutMergeAttr by lazy {
        findViewById<RelativeLayout>(R.id.layoutMergeAttr)
    }
    /**
     * Snapshot of the mode the screen opened with. It is never changed by taps, so the limit in
     * onNotMergeSelected depends on the starting mode only.
     */
    var originalMergeAttr = false
    /**
     * Exactly one of the two check images is visible at any time. The visible one is chosen by
     * mergeAttr.
     */
    private fun updateAttrViews() {
        if (mergeAttr) {
            imgViewMergeAttr.visibility = View.VISIBLE
            imgViewNotMergeAttr.visibility = View.INVISIBLE
        } else {
            imgViewMergeAttr.visibility = View.INVISIBLE
            imgViewNotMergeAttr.visibility = View.VISIBLE
        }
    }
    private fun onMergeSelected(view: View) {
        mergeAttr = true
        updateAttrViews()
    }

    var attrChose = false
    var choseCount = 0
    private fun onNotMergeSelected(view: View) {
        // Without merged attributes at most 7 fields may be chosen
        if (originalMergeAttr && choseCount >= 7 && attrChose) {
            showMessageDialog("不合并属性情况下\n最多可以选择7个字段")
        } else {
            mergeAttr = false
            updateAttrViews()
        }
    }

    private val imgViewMergeAttr by lazy {
        findViewById<ImageView>(R.id.imgViewMergeAttr)
    }
    private val ctivFieldName by lazy {
        findViewById<CommonTextItemView>(R.id.ctivFieldName)
    }

    private val imgViewBack by lazy {
        findViewById<ImageView>(R.id.imgViewBack)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        mergeAttr = intent.getBooleanExtra("isMergeAttr", false)
        // Copied before any listener is attached, so it holds the caller's value and not a user's
        // choice.
        originalMergeAttr = mergeAttr;
        val fieldName = intent.getStringExtra("fieldName") ?: ""
        ctivFieldName.getRightEditView()?.setText(fieldName)
        attrChose = intent.getBooleanExtra("isAttrChose", false);
        // choseCount defaults to 0 when the extra is absent, which never reaches the limit.
        choseCount = intent.getIntExtra("choseCount", 0)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Runs before the listeners are set, so the first frame already reflects the incoming
        // mergeAttr.
        updateAttrViews()
        layoutMergeAttr.setOnClickListener {
            onMergeSelected(it)
        }
        layoutNotMergeAttr.setOnClickListener {
            onNotMergeSelected(it)
        }
        imgViewBack.setOnClickListener {
            onBackClick(it)
        }
        btnSave.setOnClickListener {
            onConfirmClick(it)
        }
    }

    private fun onBackClick(it: View) {
        // No setResult is called here, so the caller receives Android's default RESULT_CANCELED.
        finish()
    }

    private fun onConfirmClick(it: View) {
        val fieldName = ctivFieldName.getRightValueText().let {
            // Null, empty and whitespace-only text all collapse to "". For example, "  " is
            // returned as an empty field name.
            when (it.isNullOrEmpty() || it.isBlank()) {
                true -> ""
                else -> it
            }
        }
        val intent = Intent()
        intent.putExtra("isMergeAttr", mergeAttr)
        intent.putExtra("fieldName", fieldName)
        setResult(Activity.RESULT_OK, intent);
        finish()
    }

    override fun getLayoutResId(): Int = R.layout.activity_choose_merge_attr

    fun showMessageDialog(content: String) {
        // Builds a one-button notice. Its dismissal goes through DismissListener and leaves the
        // merge choice unchanged.
        InputTipDialog.InputTipDialogBuilder.create(this, content, null,
            DismissListener(), false, "", "我知道了", null, null, 2).show()
    }

    /**
     * Both callbacks only close the dialog and touch no activity state.
     */
    class DismissListener : InputTipDialog.InputTipListener {
        override fun onConfirm(dailog: InputTipDialog, text: String?) {
            dailog.dismiss();
        }

        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss();
        }
    }

}
