/*
 * Shows a static introduction screen from the activity_introduce_import_jd_goods layout; the back
 * icon and the confirm button both just call finish(), so the screen returns nothing to its
 * caller.
 */
package com.kotlin.goodscenter.ui.create.jd

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.goodscenter.R

class IntroduceImportJdGoodsActivity : BaseActivity() {

    private val btnConfirm by lazy { findViewById<Button>(R.id.btnConfirm) }
    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            finish()
        }
        btnConfirm.setOnClickListener {
            finish()
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_introduce_import_jd_goods
    }
}
