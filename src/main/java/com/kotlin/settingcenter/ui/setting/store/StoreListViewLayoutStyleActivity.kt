/*
 * Lets the user choose between a merged and a non-merged store list layout and saves that choice.
 * A GoodsDisplayConfig arrives as a serializable intent extra, and its listLayoutStyle decides
 * which of two checkboxes starts checked. The checkbox handlers work as a two-way radio group and
 * write the chosen constant back into that config. The save button sends only that style through
 * CommonSettingRepository and closes the screen on success.
 */
package com.kotlin.settingcenter.ui.setting.store

import android.os.Bundle
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfig
import com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfigConstant
import com.kotlin.altaria.data.respository.CommonSettingRepository

class StoreListViewLayoutStyleActivity : BaseActivity() {

    /**
     * Taken from the intent for the whole screen. While it is null, the checkbox handlers change
     * nothing and the save button does nothing.
     */
    var goodsDisplayConfig: GoodsDisplayConfig? = null

    private val btnSave by lazy { findViewById<Button>(R.id.btnSave) }
    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }
    private val ckbNotMergeDisplay by lazy { findViewById<AppCompatCheckBox>(R.id.ckbNotMergeDisplay) }
    private val ckbMergeDisplay by lazy { findViewById<AppCompatCheckBox>(R.id.ckbMergeDisplay) }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // The nullable cast lets a missing extra become null. When listLayoutStyle matches neither
        // constant, or the extra is absent, both boxes start unchecked.
        goodsDisplayConfig = intent.getSerializableExtra("goodsDisplayConfig") as GoodsDisplayConfig?

        if (goodsDisplayConfig?.listLayoutStyle == GoodsDisplayConfigConstant.STORE_LIST_VIEW_LAYOUT_STYLE_MERGE_DISPLAY) {
            ckbMergeDisplay.isChecked = true
        } else if (goodsDisplayConfig?.listLayoutStyle == GoodsDisplayConfigConstant.STORE_LIST_VIEW_LAYOUT_STYLE_NOT_MERGE_DISPLAY) {
            ckbNotMergeDisplay.isChecked = true
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener { finish() }
        ckbMergeDisplay.setOnCheckedChangeListener { buttonView, isChecked -> onMergeDisplayChecked(buttonView, isChecked) }
        ckbNotMergeDisplay.setOnCheckedChangeListener { buttonView, isChecked -> onNotMergeDisplayChecked(buttonView, isChecked) }
        btnSave.setOnClickListener {
            // Without a config from the intent, tapping save has no effect.
            if (goodsDisplayConfig != null) {
                // only the layout style is sent
                val config = GoodsDisplayConfig()
                config.listLayoutStyle = goodsDisplayConfig?.listLayoutStyle
                CommonSettingRepository.saveGoodsDisplayConfig(config).subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
                    override fun onNext(result: Any) {
                        // The screen is finished before the toast is shown, so the message appears
                        // as the user leaves.
                        finish()
                        ToastUtils.showMessage("\u4fdd\u5b58\u6210\u529f")
                    }

                    override fun onError(e: Throwable) {
                        // On failure the screen stays open with the choice still selected, so save
                        // can be tapped again.
                        ErrorUtils.showError(e)
                    }
                })
            }
        }
    }

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_store_list_view_layout_style
    }

    private fun onMergeDisplayChecked(buttonView: CompoundButton, isChecked: Boolean) {
        // Only the checked transition acts. Clearing the other box below fires its listener with
        // false, which returns at once, so the pair never loops. Tapping a checked box off leaves
        // listLayoutStyle unchanged.
        if (isChecked) {
            goodsDisplayConfig?.listLayoutStyle = GoodsDisplayConfigConstant.STORE_LIST_VIEW_LAYOUT_STYLE_MERGE_DISPLAY

            ckbNotMergeDisplay.isChecked = false
        }
    }

    private fun onNotMergeDisplayChecked(buttonView: CompoundButton, isChecked: Boolean) {
        // Mirrors onMergeDisplayChecked. For example, tapping this box while merge is checked sets
        // the not-merge constant, then clears the merge box, whose handler ignores the false
        // event.
        if (isChecked) {
            goodsDisplayConfig?.listLayoutStyle = GoodsDisplayConfigConstant.STORE_LIST_VIEW_LAYOUT_STYLE_NOT_MERGE_DISPLAY

            ckbMergeDisplay.isChecked = false
        }
    }
}
