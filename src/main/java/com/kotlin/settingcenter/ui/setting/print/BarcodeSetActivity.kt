/*
 * Lets the user edit a barcode field name, pick one of two unit barcodes and, when the caller
 * asks, choose whether attributes are merged, then hands these choices back. initPreData copies
 * the starting values from the launching Intent into the fields, and initPreViews then shows or
 * hides the merge section and wires every click handler. Each handler changes one field and
 * redraws the matching check images. onSaveClick packs the fields into a RESULT_OK Intent and
 * finishes, while the back image finishes without setting a result.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.settingcenter.R

class BarcodeSetActivity : BaseActivity() {

    /**
     * The merge choice as it currently stands; both merge handlers change it, and onSaveClick
     * returns it.
     */
    var mergeAttr = false
    /**
     * Copied once from the Intent and never changed, so the merge guard checks the caller's
     * starting value, not later taps.
     */
    var initialMergeAttr = false
    var isAttrChosen = false
    /**
     * Read from the "choseCount" extra, and 0 when that extra is missing.
     */
    var chosenCount = 0
    /**
     * Controls both whether the merge section is visible and whether onSaveClick adds isMergeAttr
     * to the result.
     */
    var showMergeAttr = false
    /**
     * Built on the first explain tap and reused after that, so the popup is created at most once.
     */
    var addCartUnitTipDialog: BarcodeAddCartUnitTipDialog? = null
    /**
     * Stays empty if the Intent has no barcodeType extra, and in that case updateBarcodeSelection
     * leaves both images as they are.
     */
    var barcodeType = ""

    /**
     * These views are looked up lazily, each one on its first use, so none may be read before the
     * layout is set. With the non-null types, a missing id makes that first read throw.
     */
    private val btnSave: Button by lazy { findViewById<Button>(R.id.btnSave) }
    private val layoutBaseUnitBarcodeSelect : RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutBaseUnitBarcodeSelect) }
    private val imgViewBaseUnitBarcodeSelect : ImageView by lazy { findViewById<ImageView>(R.id.imgViewBaseUnitBarcodeSelect) }
    private val layoutAddCartUnitBarcodeSelect : RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutAddCartUnitBarcodeSelect) }
    private val imgViewAddCartUnitBarcodeSelect : ImageView by lazy { findViewById<ImageView>(R.id.imgViewAddCartUnitBarcodeSelect) }
    private val imgViewAddCartUnitBarcodeExplain: ImageView by lazy { findViewById<ImageView>(R.id.imgViewAddCartUnitBarcodeExplain) }
    private val tvAddCartUnitBarcode : TextView by lazy { findViewById<TextView>(R.id.tvAddCartUnitBarcode) }
    private val layoutChooseMergeAttr : LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutChooseMergeAttr) }
    private val layoutNotMergeAttr : RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutNotMergeAttr) }
    private val imgViewNotMergeAttr : ImageView by lazy { findViewById<ImageView>(R.id.imgViewNotMergeAttr) }
    private val layoutMergeAttr : RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutMergeAttr) }
    private val imgViewMergeAttr : ImageView by lazy { findViewById<ImageView>(R.id.imgViewMergeAttr) }
    private val tvChooseMergeAttrHint : TextView by lazy { findViewById<TextView>(R.id.tvChooseMergeAttrHint) }
    private val fieldNameItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.ctivFieldName) }
    private val imgViewBack: ImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) }

    private fun onMergeAttrChecked(view: View) {
        mergeAttr = true
        updateMergeAttrView()
    }

    private fun onNotMergeAttrChecked(view: View) {
        //原本合并属性、已选择属性且数量不少于7个时，不允许取消合并
        if (initialMergeAttr && chosenCount >= 7 && isAttrChosen) {
            showConfirmDialog("不合并属性情况下\n最多可以选择7个字段")
            // Returning here leaves mergeAttr and the check images unchanged. With both flags
            // true, a chosenCount of 7 shows the tip, while 6 falls through and clears mergeAttr.
            return
        }
        mergeAttr = false
        updateMergeAttrView()
    }

    private fun onSaveClick(view: View) {
        var value = fieldNameItem.getRightValueText()
        // A null or blank field name is returned as "", so the result never holds null for
        // fieldName.
        if (value.isNullOrBlank()) {
            value = ""
        }
        val intent = Intent()
        if (showMergeAttr) {
            // Only added when the merge section was shown, so the caller may find no isMergeAttr
            // extra.
            intent.putExtra("isMergeAttr", mergeAttr)
        }
        intent.putExtra("fieldName", value)
        intent.putExtra("barcodeType", barcodeType)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onAddCartUnitExplainClick(view: View) {
        if (addCartUnitTipDialog == null) {
            addCartUnitTipDialog = BarcodeAddCartUnitTipDialog(this).also {
                it.setPopupWindowFullScreen(true)
                it.setBlurBackgroundEnable(false)
                // With outside dismissal turned off, the popup's close image is the way the code
                // here closes it.
                it.setOutSideDismiss(false)
            }
        }
        addCartUnitTipDialog?.showPopupWindow()
    }

    private fun onBaseUnitSelectClick(view: View) {
        barcodeType = "1"
        updateBarcodeSelection()
    }

    private fun onAddCartUnitSelectClick(view: View) {
        barcodeType = "2"
        updateBarcodeSelection()
    }

    /**
     * Handles only "1" and "2"; any other value, including "", leaves both images in their layout
     * state.
     */
    private fun updateBarcodeSelection() {
        if (barcodeType == "1") {
            imgViewBaseUnitBarcodeSelect.visibility = View.INVISIBLE
            imgViewAddCartUnitBarcodeSelect.visibility = View.VISIBLE
        } else if (barcodeType == "2") {
            imgViewBaseUnitBarcodeSelect.visibility = View.VISIBLE
            imgViewAddCartUnitBarcodeSelect.visibility = View.INVISIBLE
        }
    }

    private fun updateMergeAttrView() {
        if (mergeAttr) {
            imgViewMergeAttr.visibility = View.VISIBLE
            imgViewNotMergeAttr.visibility = View.INVISIBLE
        } else {
            imgViewMergeAttr.visibility = View.INVISIBLE
            imgViewNotMergeAttr.visibility = View.VISIBLE
        }
    }

    /**
     * initPreViews reads showMergeAttr and barcodeType, so the fields set here must be filled in
     * before it runs.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        mergeAttr = intent.getBooleanExtra("isMergeAttr", false)
        initialMergeAttr = mergeAttr
        var fieldName = intent.getStringExtra("fieldName")
        if (fieldName == null) {
            fieldName = ""
        }
        fieldNameItem.getRightEditView()?.setText(fieldName)
        // The extra keys "isAttrChose" and "choseCount" are spelled differently from the fields,
        // so callers must use these exact keys.
        isAttrChosen = intent.getBooleanExtra("isAttrChose", false)
        chosenCount = intent.getIntExtra("choseCount", 0)
        barcodeType = intent.getStringExtra("barcodeType") ?: ""
        showMergeAttr = intent.getBooleanExtra("showMergeAttr", false)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        if (showMergeAttr) {
            tvChooseMergeAttrHint.visibility = View.VISIBLE
            layoutChooseMergeAttr.visibility = View.VISIBLE
            // Draws the merge check images from the value read in initPreData before any tap can
            // change it.
            updateMergeAttrView()
            layoutMergeAttr.setOnClickListener {
                onMergeAttrChecked(it)
            }
            layoutNotMergeAttr.setOnClickListener {
                onNotMergeAttrChecked(it)
            }
        } else {
            tvChooseMergeAttrHint.visibility = View.GONE
            layoutChooseMergeAttr.visibility = View.GONE
        }
        // Runs whether or not the merge section is shown, so the barcode images always reflect the
        // barcodeType from the Intent.
        updateBarcodeSelection()

        imgViewBack.setOnClickListener {
            onBackClick(it)
        }

        btnSave.setOnClickListener {
            onSaveClick(it)
        }
        imgViewAddCartUnitBarcodeExplain.setOnClickListener {
            onAddCartUnitExplainClick(it)
        }
        layoutAddCartUnitBarcodeSelect.setOnClickListener {
            onBaseUnitSelectClick(it)
        }
        layoutBaseUnitBarcodeSelect.setOnClickListener {
            onAddCartUnitSelectClick(it)
        }
    }

    /**
     * Called only when the merge guard refuses to clear merging; the dialog shows the message and
     * changes no field.
     */
    fun showConfirmDialog(content: String) {
        val dialog = InputTipDialog.create(
            this, content,
            callBack = TipDialogListener(),
            cancelString = "", confirmString = "我知道了", btnStyle = 2)
        dialog.show()
    }

    /**
     * Both callbacks only dismiss the dialog, so confirming and cancelling have the same effect.
     */
    class TipDialogListener : InputTipDialog.InputTipListener {
        override fun onConfirm(dailog: InputTipDialog, text: String?) {
            dailog.dismiss()
        }

        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }

    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_barcode_set
    }
}
