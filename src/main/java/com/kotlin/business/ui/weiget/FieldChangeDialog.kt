/*
 * Shows a centred dialog that displays a field's current name as fixed text, next to an editable
 * box prefilled with a proposed new name. newInstance sets the callback and both names. onCreate
 * reads them once when it inflates the layout, so they must be set before the dialog is first
 * shown. Back presses and outside touches do not close it. The confirm and cancel buttons only
 * call the callback, which receives the dialog so the caller can dismiss it.
 */
package com.kotlin.business.ui.weiget

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.widgets.BaseDialog
import com.kotlin.business.R

class FieldChangeDialog private constructor(context: Context?, theme: Int) : BaseDialog(context, theme) {

    var listener: FieldChangeCallback? = null
    var oldName: String? = ""
    var newName: String? = ""

    interface FieldChangeCallback {
        fun onConfirm(dailog: FieldChangeDialog, text: String?)
        fun onCancel(dailog: FieldChangeDialog)
    }

    companion object {
        fun newInstance(context: Context?, oldName: String?, newName: String?, callBack: FieldChangeCallback?): FieldChangeDialog {
            val dialog = FieldChangeDialog(context, R.style.commonDialog)
            dialog.listener = callBack
            dialog.oldName = oldName
            dialog.newName = newName
            return dialog
        }
    }

    private fun setupViews(mRootView: View) {
        val orgName = mRootView.findViewById<TextView>(R.id.org_name_v)
        // This local EditText shadows the newName property, so the property is read through this.
        val newName = mRootView.findViewById<EditText>(R.id.new_name_v)
        orgName.text = oldName
        newName.setText(this.newName)

        mRootView.findViewById<Button>(R.id.confirm).setOnClickListener { v -> onConfirmClicked(this,newName, v) }
        mRootView.findViewById<Button>(R.id.cancel).setOnClickListener { v -> onCancelClicked(this, v) }
    }

    private fun setupWindow(mRootView: View) {
        setContentView(mRootView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        val dimParams = window?.attributes
        // A dimAmount of 0.5 darkens the screen behind the dialog by half; assigning the
        // attributes back to the window applies the change.
        dimParams?.dimAmount = 0.5f
        window?.attributes = dimParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mRootView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.layout_field_change_dailog, null)
        setupViews(mRootView)
        setupWindow(mRootView)
    }


    private fun onConfirmClicked(dialog: FieldChangeDialog,newName:EditText, v: View) {
        // Leading and trailing spaces are dropped, so "  Stock A " arrives as "Stock A"; with no
        // listener the click does nothing.
        dialog.listener?.onConfirm(dialog,newName.text.toString().trim())
    }

    private fun onCancelClicked(dailog: FieldChangeDialog, v: View) {
        dailog.listener?.onCancel(dailog)

    }

}
