/*
 * Lets the user edit a field name and choose between two unit display options, then returns both
 * to the caller as an activity result. initPreData fills the edit box and the selection from the
 * incoming "fieldName" and "showUnitType" extras. initPreViews draws the selection marks and wires
 * the click handlers. The two option rows only change showUnitType and redraw the marks. Nothing
 * is returned until Save builds a RESULT_OK intent with the same two keys.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.settingcenter.R

class PackageSpecActivity : BaseActivity() {
    /**
     * Each view is looked up lazily on first access, so findViewById runs only after the layout
     * from getLayoutResId has been set.
     */
    private val btnSaveLazy =
        lazy { findViewById<Button>(R.id.btnSave) }
    private val layoutShowUnitLazy =
        lazy { findViewById<RelativeLayout>(R.id.layoutShowUnit) }
    private val imgViewShowUnitSelectLazy =
        lazy { findViewById<ImageView>(R.id.imgViewShowUnitSelect) }
    private val tvShowUnitLazy =
        lazy { findViewById<TextView>(R.id.tvShowUnit) }
    private val layoutNotShowUnitLazy =
        lazy { findViewById<RelativeLayout>(R.id.layoutNotShowUnit) }
    private val imgViewNotShowUnitSelectLazy =
        lazy { findViewById<ImageView>(R.id.imgViewNotShowUnitSelect) }
    private val tvNotShowUnitLazy =
        lazy { findViewById<TextView>(R.id.tvNotShowUnit) }
    private val fieldNameViewLazy =
        lazy { findViewById<CommonTextItemView>(R.id.ctivFieldName) }
    private val backViewLazy =
        lazy { findViewById<ImageView>(R.id.imgViewBack) }
    private val btnSave by btnSaveLazy
    private val fieldNameView by fieldNameViewLazy
    private val imgViewNotShowUnitSelect by imgViewNotShowUnitSelectLazy
    private val imgViewShowUnitSelect by imgViewShowUnitSelectLazy
    private val layoutNotShowUnit by layoutNotShowUnitLazy
    private val layoutShowUnit by layoutShowUnitLazy
    private val tvNotShowUnit by tvNotShowUnitLazy
    private val tvShowUnit by tvShowUnitLazy
    private val backView by backViewLazy

    override fun getLayoutResId(): Int = R.layout.activity_package_spec

    /**
     * Shows the check mark on the row that matches showUnitType. Any value other than "0" or "1"
     * matches neither branch and leaves both marks as they were, for example an incoming "2".
     */
    private fun refreshShowUnitState() {
        if (showUnitType == "0") {
            imgViewShowUnitSelect.visibility = View.INVISIBLE
            imgViewNotShowUnitSelect.visibility = View.VISIBLE
        } else if (showUnitType == "1") {
            imgViewShowUnitSelect.visibility = View.VISIBLE
            imgViewNotShowUnitSelect.visibility = View.INVISIBLE
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * A null, empty or whitespace-only name is sent back as "". Any other name is returned exactly
     * as typed, without trimming, so " abc " comes back with its spaces.
     */
    private fun onSaveClick(view: View) {
        var fieldName = fieldNameView.getRightValueText()
        if (fieldName == null || fieldName.isEmpty() || fieldName.isBlank()) {
            fieldName = ""
        }
        val intent = Intent()
        intent.putExtra("fieldName", fieldName)
        intent.putExtra("showUnitType", showUnitType)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onNotShowUnitClick(view: View) {
        showUnitType = "0"
        refreshShowUnitState()
    }

    private fun onShowUnitClick(view: View) {
        showUnitType = "1"
        refreshShowUnitState()
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // A missing extra and an empty extra both fall back to "0", so the not-show row starts out
        // selected.
        showUnitType = intent.getStringExtra("showUnitType") ?: "0"
        if (showUnitType.isEmpty()) {
            showUnitType = "0"
        }
        val fieldName = intent.getStringExtra("fieldName") ?: ""
        fieldNameView.getRightEditView()?.setText(fieldName)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        refreshShowUnitState()
        backView.setOnClickListener { onBackClick(it) }
        btnSave.setOnClickListener { onSaveClick(it) }
        layoutNotShowUnit.setOnClickListener { onNotShowUnitClick(it) }
        layoutShowUnit.setOnClickListener { onShowUnitClick(it) }
    }

    /**
     * Holds "0" when the not-show row is chosen and "1" when the show row is chosen. It is
     * returned unchanged as the "showUnitType" result extra.
     */
    var showUnitType = "0"
}
