/*
 * Shows the result of the enterprise verification query. After the views are set up,
 * initDataAfterViews asks the presenter for the record at a fixed path. The record comes back
 * through onBusinessLicense, which passes it on to bindResult only when the path matches. Every
 * view field is a lazy lookup, so it is resolved on first use, after the layout is in place.
 */
package com.kotlin.usercenter.ui.verified

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.usercenter.R
import com.kotlin.usercenter.injection.component.verified.VerifiedComponent
import com.kotlin.usercenter.ui.verified.base.BaseVerifiedActivity
import org.jetbrains.anko.startActivity

/**
 * 认证结果
 *
 **/

class VerifiedResultActivity : BaseVerifiedActivity()  {



  /**
   * 提交认证
   */
  private val submitButton : Button by lazy { findViewById<Button>(R.id.mSumbitButton) }

  /**
   * 失败原因背景提示框
   */
  private val reasonTv : TextView by lazy { findViewById<TextView>(R.id.resonTv) }

  /**
   * 认证结果
   */
  private val resultTv : TextView by lazy { findViewById<TextView>(R.id.tvResult) }
  /**
   * 结果图片
   */
  private val resultImage : ImageView by lazy { findViewById<ImageView>(R.id.imageResult) }
  /**
   * 企业名称
   *
   */
  private val companyNameItem : CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.companyName) }
  /**
   * 证件号
   */
  private val certNoItem : CommonTextItemView by lazy { findViewById<CommonTextItemView> (R.id.certNo) }
  /**
   * 头部title
   */
  private val tabBar2 : com.kotlin.base.widgets.toolbar.TextMarketHeaderBar by lazy { findViewById<com.kotlin.base.widgets.toolbar.TextMarketHeaderBar>(R.id.tabBar2) }
  /**
   * 头部title
   */
  private val tabBar : HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

  /**
   * 绑定认证结果
   */
  private fun bindResult(result : BusinessLicens?){
    // A null record or missing fields fall back to empty text, so nothing here throws on a missing
    // result.
    certNoItem?.setRightText(result?.certNo?:"")
    companyNameItem?.setRightText(result?.companyName?:"")
    // A null record passes a null status to the lookup, so that lookup decides which type an
    // unknown or missing status becomes.
    var type= VerifiedStatusType.getVerifiedStatusTypeByKey(result?.status)
    // Only a failed status reveals the retry button and the reason text; any other status leaves
    // them as the layout set them.
    if (type==VerifiedStatusType.VerifiedFail){
      //认证失败
      submitButton.setVisibleOrGone(true)
      reasonTv.setVisibleOrGone(true)
      // Retrying opens the OCR verification screen and finishes this one, so going back does not
      // return to the old result.
      submitButton?.setOnClickListener {
        //若点击则返回认证页面进行重新认证
        startActivity<VerifiedOcrActivity>()
        finish()
      }
      // When there is no comment, the text is just "原因:".
      reasonTv.text = "原因:${result?.comment?:""}"
    }

    // The image, label and colour all come from the same status type, so they always agree.
    resultImage.setBackgroundResource(type.imageResId)
    resultTv.text = type.desc
    resultTv.setTextColor(resources.getColor(type.textColor))
  }

  override fun onBusinessLicense(path: String, result: BusinessLicens) {
    // This is an exact string match, and it must equal the path sent in initDataAfterViews or the
    // result is never shown.
    if (path == "web/manager-srv/v0/verified/query"){
      bindResult(result)
    }
  }

  override fun injectComponent(verifiedComponent: VerifiedComponent?) {
    verifiedComponent?.injectVerifiedResultActivity(this)
  }

  override fun initDataAfterViews() {
    //查询认证信息
    presenter.fetchBusinessLicense("web/manager-srv/v0/verified/query")
  }

  override fun getLayoutResId(): Int {
    return R.layout.activity_verified_result
  }
}
