/*
 * Lets the user enter or receive a barcode, checks it against a character whitelist and a minimum
 * length, ties it to one of up to three goods units, and returns it to the caller as a Barcode
 * result. initPreData reads the scanned text and any incoming Barcode from the intent.
 * fillFromBarcode relies on that barcode already being read, and it preselects a unit. The
 * selection listener keeps barcode.unitRef in step with the chosen tag. The save button then
 * builds a new Barcode from the text, the old barcodeId and that unitRef.
 */
package com.kotlin.goodscenter.ui.create.qrcode

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.LinearSelectLayout
import com.kotlin.base.widgets.OnTagSelectionListener
import com.kotlin.base.widgets.SelectTagView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import java.util.regex.Pattern

/**
 * 条码编辑
 */

class GoodsQRCodeInputActivity : BaseGoodsMvpActivity() {

    /**
     * The unit listener changes unitRef on this object in place, and its barcodeId is carried into
     * the saved result.
     */
    var barcode: Barcode? = null
    private val mSaveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }

    private val unitSelectLayout by lazy { findViewById<LinearSelectLayout>(R.id.unitSelectLayout) }
    private val unitThree by lazy{ findViewById<SelectTagView>(R.id.unitThree)}

    private val unitTwo by lazy{ findViewById<SelectTagView>(R.id.unitTwo)}

    private val unitOne by lazy{ findViewById<SelectTagView>(R.id.unitOne)}

    private val scanCode by lazy { findViewById<EditText>(R.id.scanCode) }

    private val mTabLayoutMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    /**
     * Whole-string whitelist checked on save, allowing digits, ASCII letters, underscore, dot and
     * hyphen: "AB-12.x" passes, "AB 12" fails.
     */
    val allowPattern = "[0-9a-zA-Z_.-]+"

    /**
     * Complement of the whitelist for the input filter: one character outside the allowed set is
     * enough for find() to succeed.
     */
    val disAllowInputText = "[^0-9a-zA-Z_.-]+"

    /**
     * When non-empty, fillFromBarcode uses this instead of the barcode's own text and selects the
     * first unit.
     */
    var presetCode : String? = null

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsQRCodeInputActivity(this)
    }

    override fun getLayoutResId(): Int = R.layout.activity_goods_qrcode_input

    override fun initPreData(savedInstanceState: Bundle?) {


        intent?.let {
            // fillFromBarcode may later replace this text with barcode.barcode.
            scanCode.setText(it.getStringExtra("ScanQRCode"))
        }

        intent.getSerializableExtra("BARCODE")?.let {
            barcode = it as Barcode
        }
    }

    override fun initListeners() {
        bindSelectListener()

        mSaveBtn.setOnClickListener{

            scanCode.text?.let {
                // Together with the 20-character LengthFilter, an accepted code is 3 to 20
                // characters long.
                if (scanCode.text.length < 3) {
                    this.showContextToast("输入正确条码")
                    return@setOnClickListener
                }
                if (!allowPattern.toRegex().matches(scanCode.text.toString())) {
                    this.showContextToast("输入正确条码")
                    return@setOnClickListener
                }

                val intent = Intent()
                // Keeps the incoming barcodeId and the unitRef set through the tag listener; a
                // barcode created in fillFromBarcode has only a unitRef.
                intent.putExtra("BARCODE", Barcode(
                        scanCode.text?.toString(),
                        barcode?.barcodeId,
                        unitRef = barcode?.unitRef
                ))
                setResult(Activity.RESULT_OK, intent)
                finish()

            }

        }
    }


    @SuppressLint("SetTextI18n")
    override fun initPreViews(savedInstanceState: Bundle?) {
        // Returning "" drops the whole inserted chunk if any character in it is disallowed, and
        // null accepts it unchanged, so pasting "12 34" inserts nothing rather than "1234".
        val filter = InputFilter { charSequence, start, end, dest, dstart, dend ->
            val pattern = Pattern.compile(disAllowInputText)
            val matcher = pattern.matcher(charSequence.toString())
            if (matcher.find()) "" else null
        }

        // Filters apply in array order: the whitelist check first, then the cap at 20 characters.
        scanCode.filters = arrayOf(filter, InputFilter.LengthFilter(20))

        bindUnitTags()
        // Runs after bindUnitTags so the tags being selected are already shown and named.
        fillFromBarcode()
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.removeSubscriptions(this)
    }

    @SuppressLint("SetTextI18n")
    private fun fillFromBarcode(){
        // presetCode wins first; failing that, an incoming barcode sets text and unit; failing
        // both, a new barcode bound to the first unit is made.
        if (!TextUtils.isEmpty(presetCode)) {
            scanCode.setText(presetCode)
            unitOne.currentSelect = true
        } else {
            if (barcode != null) {
                barcode?.barcode?.let {
                    scanCode.setText(barcode?.barcode.toString())
                }

                barcode?.unitRef?.let { unitRef ->
                    when (unitRef) {
                        // unitRef is compared with each tag by equality; if none matches, no unit
                        // is selected here.
                        unitOne.tag -> {
                            unitOne.currentSelect = true
                        }
                        unitTwo.tag -> {
                            unitTwo.currentSelect = true
                        }
                        unitThree.tag -> {
                            unitThree.currentSelect = true
                        }
                    }
                }
            } else {
                // Gives the tag listener an object whose unitRef it can update when no barcode
                // came in.
                barcode = Barcode(
                        unitRef = unitOne.tag as String
                )
                unitOne.currentSelect = true
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private fun bindUnitTags(){
        val goodsUnitList = BaseUnitTabLayout.goodsUnitList
        // Shows and names only the first size tags in list order; a size of 0 or above 3 matches
        // no real branch, so this method shows none.
        when(goodsUnitList.size){
            0 ->{}
            1 ->{
                unitOne.setVisibleOrGone(true)
                unitOne.setTagName(goodsUnitList?.get(0)?.unitName)
            }
            2 ->{
                unitOne.setVisibleOrGone(true)
                unitTwo.setVisibleOrGone(true)
                unitOne.setTagName(goodsUnitList?.get(0)?.unitName)
                unitTwo.setTagName(goodsUnitList?.get(1)?.unitName)

            }
            3 ->{
                unitOne.setVisibleOrGone(true)
                unitTwo.setVisibleOrGone(true)
                unitThree.setVisibleOrGone(true)

                unitOne.setTagName(goodsUnitList?.get(0)?.unitName)
                unitTwo.setTagName(goodsUnitList?.get(1)?.unitName)
                unitThree.setTagName(goodsUnitList?.get(2)?.unitName)
            }
        }
    }

    private fun bindSelectListener(){

        unitSelectLayout.onSelectChangeListener = (object : OnTagSelectionListener{
            override fun onTagSelectionChanged(view: SelectTagView, selected: Boolean, tag: String) {
                // Deselecting a tag selects the first unit, so one unit stays chosen; this branch
                // does not itself touch unitRef.
                if (!selected){
                    unitOne.currentSelect = true
                }else {
                    barcode?.unitRef = tag
                }
            }
        })
    }

}

/** Selecting a unit tag through the view's own setter, which tells the layout about the change. */
private var SelectTagView.currentSelect: Boolean
    get() = isSelect
    set(value) = setCurrentSelect(value)
