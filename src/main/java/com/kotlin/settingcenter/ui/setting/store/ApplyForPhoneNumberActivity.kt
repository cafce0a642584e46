/*
 * Lets the user pick the places where the phone-number request appears. A comma-joined code string
 * passed in the intent pre-ticks three check boxes. Leaving by the back arrow or the system back
 * button rebuilds the string from the boxes and returns it to the caller with RESULT_OK. Code 1 is
 * the mall home page, 2 is goods detail and 3 is add to cart.
 */
package com.kotlin.settingcenter.ui.setting.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.settingcenter.R

/**
 * 申请手机号位置设置界面
 *
 */
class ApplyForPhoneNumberActivity : BaseActivity() {

    private val addCartCheckBox by lazy { findViewById<AppCompatCheckBox>(R.id.ckbAddCart) }
    private val viewGoodsDetailCheckBox by lazy { findViewById<AppCompatCheckBox>(R.id.ckbViewGoodsDetail) }
    private val mallHomePageCheckBox by lazy { findViewById<AppCompatCheckBox>(R.id.ckbMallHomePage) }
    private val backImageView by lazy { findViewById<ImageView>(R.id.imgViewBack) }

    var applyLocations: String = ""

    override fun getLayoutResId(): Int = R.layout.activity_apply_for_phone_number

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // A missing extra becomes an empty string, which leaves every box unticked.
        applyLocations = intent.getStringExtra("applyForPhoneNumberLocations") ?: ""
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        when {
            // Matching is by substring, so the order of the codes does not matter: "3,1" ticks
            // both the add-cart and home-page boxes.
            applyLocations.contains("3") -> {
                addCartCheckBox.isChecked = true
            }
        }
        when {
            applyLocations.contains("1") -> {
                mallHomePageCheckBox.isChecked = true
            }
        }
        when {
            applyLocations.contains("2") -> {
                viewGoodsDetailCheckBox.isChecked = true
            }
        }
        backImageView.setOnClickListener {
            // The result is set before finish so the caller receives the current selection.
            saveSelectedLocations()
            finish()
        }
    }

    /**
     * Codes are always emitted in the order 1, 2, 3, whatever the order of the input. For example,
     * home page plus add cart gives "1,3", and no ticked boxes gives an empty string.
     */
    private fun saveSelectedLocations() {
        val applyForPhoneNumberLocations = mutableListOf<String>()
        if (mallHomePageCheckBox.isChecked) {
            applyForPhoneNumberLocations.add("1")
        }
        if (viewGoodsDetailCheckBox.isChecked) {
            applyForPhoneNumberLocations.add("2")
        }
        if (addCartCheckBox.isChecked) {
            applyForPhoneNumberLocations.add("3")
        }
        Intent().also {
            it.putExtra("applyForPhoneNumberLocations", applyForPhoneNumberLocations.joinToString(","))
            setResult(Activity.RESULT_OK, it)
        }
    }

    override fun onBackPressed() {
        saveSelectedLocations()
        // saveSelectedLocations must run before super, because super finishes the activity and the
        // result has to be set first.
        super.onBackPressed()
    }

}
