/*
 * A popup with the verification sample tip and two modes, chosen by updateFailState. In failure
 * mode it shows the failure text, hides the close icon, and makes the button dismiss the popup and
 * then run method. Otherwise the close icon shows and the button only dismisses. The constructor
 * flag showFailResult has no effect on the views until updateFailState is called.
 */
package com.kotlin.usercenter.ui.verified

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.usercenter.R
import razerdp.basepopup.BasePopupWindow

/**
 * 企业认证框
 *
 **/

/**
 *
 * showFailResult 是否显示认证失败view
 * needAnimation 是否有动画
 * method 点击返回重新拍摄后的回调
 */
class VerifiedSampleTipDialog (context: Context, var showFailResult: Boolean = false, var needAnimation: Boolean = true, var method : () -> Unit = {}) : BasePopupWindow(context) {

  /**
   * 认证失败提示
   */
  var failTextView : TextView? = findViewById<TextView>(R.id.tv_fail)
  /**
   * 关闭
   */
  var closeImage : ImageView? = findViewById<ImageView>(R.id.imageClose)
  /**
   * 提交
   */
  var submitButton : Button? = findViewById<Button>(R.id.mSumbitButton)
  /**
   * 开户结果
   */
  var openAccount : Boolean = false

  /**
   * 展示开户view 按钮更换颜色
   */
  fun updateOpenAccount(isOpenAccount : Boolean = false){
    // Passing false stores the flag but does not restore the earlier button background.
    this.openAccount = isOpenAccount
    if(isOpenAccount){
      submitButton?.setBackgroundResource(R.drawable.common_org_light_btn_bg)
    }
  }


  /**
   * 展示认证失败view
   */
  fun updateFailState(isShowFailResult : Boolean = false) {
    // Each call sets new click listeners, replacing those from the previous call.
    this.showFailResult =isShowFailResult
    failTextView?.setVisibleOrGone(showFailResult)
    //关闭图标
    closeImage?.setVisibleOrGone(!showFailResult)
    closeImage?.setOnClickListener {
      dismiss()
    }
    if (showFailResult){
      submitButton?.setText("返回重新拍摄")
      submitButton?.setOnClickListener{
        //点击回到认证页面
        dismiss()
        // The popup is dismissed before the callback runs, so the callback runs after dismiss has
        // been called.
        method()
      }
    }else{
      submitButton?.setText("知道了")
      submitButton?.setOnClickListener {
        dismiss()
      }
    }
  }


  // Both show and dismiss animations use this duration: 300 when animated, 0 otherwise, so the
  // popup appears and disappears at once.
  private fun getAnimationTime(): Int = if (needAnimation) {
    300
  } else {
    0
  }

  override fun onCreateContentView(): View = createPopupById(R.layout.layout_verified_sample_tip_dialog)

  // Runs the show animation's offsets in reverse (0 to 1 instead of 1 to 0), so the popup leaves
  // along the same path it came in.
  override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0f, 1f, getAnimationTime())

  override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, getAnimationTime())

}
