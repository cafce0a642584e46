/*
 * Lets the user choose between two goods search modes, suggestion and straight, and saves that
 * choice into an operation setting passed in as JSON. initPreData parses the setting from the
 * intent and sets searchMode. initPreViews links the two checkboxes so only one can be chosen and
 * shows the current mode. Saving posts the whole updated setting. On success it refreshes the
 * settings, returns the chosen mode to the caller and closes.
 */
package com.kotlin.settingcenter.ui.setting.operate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatCheckBox

import com.kotlin.base.data.protocol.setting.OperationSetting
import com.kotlin.base.data.protocol.setting.SettingInfoReq
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys

class GoodsSearchModeActivity : BaseActivity() {
   
   private val btnLayout by lazy {
      findViewById<RelativeLayout>(R.id.btn_layout)
   }
   private val btnSave by lazy {
      findViewById<Button>(R.id.btnSave)
   }
   private val ckbSearchStraightly by lazy {
      findViewById<AppCompatCheckBox>(R.id.ckbSearchStraightly)
   }
   private val ckbSearchSuggestion by lazy {
      findViewById<AppCompatCheckBox>(R.id.ckbSearchSuggestion)
   }
   private val layoutTop by lazy {
      findViewById<LinearLayout>(R.id.layoutTop)
   }
   private val imgViewBack by lazy {
      findViewById<ImageView>(R.id.imgViewBack)
   }
   var operationSetting: OperationSetting? = null
   
   /**
    * Holds the mode that will be saved. It defaults to suggestion and changes only when a checkbox
    * is checked.
    */
   var searchMode = HttpBusinessConstant.GOODS_SEARCH_MODE_SUGGESTION
   
   override fun getLayoutResId(): Int {
      return R.layout.activity_goods_search_mode
   }
   
   override fun initPreData(savedInstanceState: Bundle?) {
      super.initPreData(savedInstanceState)
      operationSetting = JsonUtils.fromJson(
         intent.getStringExtra("OperationSetting"),
         OperationSetting::class.java
      )
      // If parsing gives no setting, the screen closes, because saving needs an object to write
      // the mode into.
      if (operationSetting == null) {
         finish()
         return
      }
      // A setting with no search value is shown and saved as suggestion mode.
      searchMode = operationSetting!!.search ?: HttpBusinessConstant.GOODS_SEARCH_MODE_SUGGESTION
      
   }
   
   override fun initPreViews(savedInstanceState: Bundle?) {
      super.initPreViews(savedInstanceState)
      imgViewBack.setOnClickListener { onBackClick(it) }
      // Listeners are set before the initial check below, so setting isChecked runs the handler
      // and disables the checked box just as a user tap would.
      ckbSearchSuggestion.setOnCheckedChangeListener { buttonView, isChecked -> onSuggestionChecked(buttonView, isChecked) }
      ckbSearchStraightly.setOnCheckedChangeListener { buttonView, isChecked -> onStraightlyChecked(buttonView, isChecked) }
      // If the stored mode matches neither constant, no box is checked and searchMode keeps that
      // value until the user picks one.
      if (searchMode == HttpBusinessConstant.GOODS_SEARCH_MODE_SUGGESTION) {
         ckbSearchSuggestion.isChecked = true
      } else if (searchMode == HttpBusinessConstant.GOODS_SEARCH_MODE_STRAIGHTLY) {
         ckbSearchStraightly.isChecked = true
      }
      btnSave.setOnClickListener { onSaveClick(it) }
      
      
   }
   
   /**
    * Checking one box unchecks and enables the other, and disables itself so it cannot be
    * unchecked directly. Once a mode is chosen, one box always stays selected. The uncheck this
    * causes calls the other listener with false, which does nothing.
    */
   private fun onSuggestionChecked(buttonView: CompoundButton?, isChecked: Boolean) {
      if (isChecked) {
         searchMode = HttpBusinessConstant.GOODS_SEARCH_MODE_SUGGESTION
         ckbSearchStraightly.isChecked = false
         ckbSearchStraightly.isEnabled = true
         ckbSearchSuggestion.isEnabled = false
      }
   }
   
   private fun onStraightlyChecked(buttonView: CompoundButton?, isChecked: Boolean) {
      if (isChecked) {
         searchMode = HttpBusinessConstant.GOODS_SEARCH_MODE_STRAIGHTLY
         ckbSearchSuggestion.isChecked = false
         ckbSearchSuggestion.isEnabled = true
         ckbSearchStraightly.isEnabled = false
      }
   }
   
   private fun onBackClick(view: View) {
      finish()
   }
   
   private fun onSaveClick(view: View) {
      // The whole setting is serialized, so its other fields are posted back as they were
      // received, with only search replaced.
      operationSetting?.let {
         it.search = searchMode
      }
      CompanySettingRepository.commonPostOperationSettingInfo(
         SettingInfoReq(
            key = SettingInfoKeys.operationSetting,
            value = JsonUtils.toJson(operationSetting),
         )
      ).subscribeWithLifecycleBinding(object : SimpleObserver<SettingOriginalInfo>() {
         // The settings refresh runs before finishing. The caller reads the new mode from the
         // "goodsSearchMode" extra with RESULT_OK.
         override fun onNext(t: SettingOriginalInfo) {
            SettingManager.refreshSettings()
            ToastUtils.showMessage("设置成功")
            val intent = Intent()
            intent.putExtra("goodsSearchMode", searchMode)
            setResult(Activity.RESULT_OK, intent)
            finish()
         }
         
         // On failure the screen stays open with the current selection, so saving can be tried
         // again.
         override fun onError(t: Throwable) {
            ErrorUtils.showError(t)
         }
         
      })
   }
   
   override fun isNavigationBarDark(): Boolean? {
      return true
   }
}
