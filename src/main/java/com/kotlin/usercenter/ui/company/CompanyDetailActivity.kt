/*
 * Shows an existing company's details in the shared company form. initPreData takes the company id
 * from the launch intent, and initDataAfterViews fetches that company through AccountManager.
 * bindCompanyInfo then fills the fields, the board and image lists and the version panel from the
 * result. The banner opens the system-usage screen for the same id. For office-version companies,
 * the more link offers to call customer service after a phone permission check.
 */
package com.kotlin.usercenter.ui.company

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.config.SupportConfig
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.makeCall
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.utils.AccountManager
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.company.CompanyVersionType
import com.kotlin.usercenter.injection.component.company.CompanyComponent
import org.jetbrains.anko.internals.AnkoInternals

/**
 *
desc：企业详情
 */
@Route(path = "/userCenter/store/detail")
class CompanyDetailActivity : BaseCompanyModifyActivity() {
    override fun injectComponent(companyComponent: CompanyComponent?) {
        companyComponent?.injectCompanyDetailActivity(this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        intent?.apply {
            // -1 marks an absent id; any other value is stored both as recordId and as the string
            // companyId used for loading.
            val companyId = getLongExtra("COMPANYINFOBEANId", -1)
            if (companyId != -1L) {
                recordId = companyId
                companyInfo.companyId = companyId.toString()
            }
        }
    }

    override fun initDataAfterViews() {
        val companyId=companyInfo.companyId
        // Without an id from the intent there is nothing to fetch, so the form stays as the base
        // class left it.
        companyId  ?:return
        // A failure only shows the error through ErrorUtils and leaves the form unfilled.
        AccountManager.getCompanyInfo(companyId.toLong()).subscribeWithLifecycleBinding(object : SimpleObserver<CompanyInfoBean>() {
            override fun onNext(result: CompanyInfoBean) {
                bindCompanyInfo(result)
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        })
    }

    companion object {
        /**
         * Takes the activity explicitly because it lives in the companion. Confirming dismisses
         * the dialog, then dials only if phone permission is granted, otherwise it shows a toast.
         * The shown number and the dialed number come from two separate string resources.
         */
        private fun showCallServiceDialog(activity: CompanyDetailActivity, view: View) {
            InputTipDialog.create(activity, activity.getString(R.string.customer_service_phone_show), content = "呼叫", callBack = object : InputTipDialog.InputTipListener {
                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                }

                override fun onConfirm(dailog: InputTipDialog, content: String?) {
                    dailog.dismiss()
                    activity.requestPhonePermission {
                        if (it) activity.makeCall(
                                activity.getString(R.string.customer_service_phone_call)
                        )
                        else {
                            activity.showContextToast("没有权限")
                        }
                    }
                }
            }).show()
        }

        private fun openSystemUseInfo(activity: CompanyDetailActivity, view: View) {
            val companyId = activity.companyInfo.companyId
            // toLongOrNull means a non-numeric id is passed on as a null extra instead of
            // throwing.
            companyId ?: return


             AnkoInternals.internalStartActivity(activity, CompanySystemUsetInfoActivity::class.java,
                    arrayOf("COMPANYINFOBEANId" to companyId.toLongOrNull()))
        }
    }

    override fun initBannerView(mBannerContainer: FrameLayout) {
        val bannerView: View = layoutInflater.inflate(R.layout.layout_company_baner_detail, mBannerContainer, false)
        mBannerContainer.addView(bannerView)
        bannerView.setOnClickListener { openSystemUseInfo(this, it) }
    }

    /**
     *绑定企业信息
     */
    private fun bindCompanyInfo(result: CompanyInfoBean) {
        companyInfo = result

        // companyInfo is replaced wholesale by the fetched bean, so the intent id is written back
        // to keep companyId equal to the id this screen was opened with.
        recordId?.let {
            companyInfo.companyId = it.toString()
        }

        //企业logo
        logoItemView.getImageMore()?.loadImage(result.logo)
        //企业名称
        companyNameItemView.setRightText(result.companyName ?: "")
        //企业简介
        companyAboutView.setText(result.about ?: "")
        //所属行业名
        industryItemView.setRightText(result.industryName)
        //工作地区
        val areaBuilder = StringBuilder()
        // Area names are joined with no separator, e.g. ["A", "B"] becomes "AB"; a null list
        // leaves the field empty.
        result.areaName?.apply {
            for (area in this) {
                areaBuilder.append(area)
            }
        }
        areaItemView.setRightText(areaBuilder)
        //详细地址
        addressDetailView.setText(result.address)
        //企业图片
        result.images?.apply {
            // imageBeans is rebuilt before being handed to the adapter, and the whole list is then
            // redrawn.
            rebuildImageBeans()
            imageAdapter?.setImages(imageBeans)
            imageAdapter?.notifyDataSetChanged()
        }
        //企业看板
        result.boards?.apply {
            // Board URLs are appended to imagePaths rather than replacing it; an empty board list
            // passes a null URL along with the default drawable.
            imagePaths.addAll(this)
            var url: String? = null
            if (this.isNotEmpty()) {
                url = this[0]
            }
            boardImage?.loadImageWithOptions(url, R.drawable.dz_bg_default, true)
        }
        // Status is compared as a Long against each version key; a null or any other status
        // matches neither branch, so the version panel keeps its layout text.
        when (result.status?.toLong()) {
            CompanyVersionType.trial.key.toLong() -> {
                versionTitleView.text = CompanyVersionType.trial.value.toString()
                tvTip1.text = "试用期限还剩："
                tvDay.text = result.dueDays.toString() //剩余天数
                tvMore.text = "联系开通正式系统 >>"//联系客服
                tvTip2.text = "天"
                // When SupportConfig.IS_SUPPORTED is true the contact link is hidden; this branch
                // sets no click listener on it.
                tvMore.visibility=  if( SupportConfig.IS_SUPPORTED)   View.GONE else View.VISIBLE
                endTimeView.text = "到期时间：${result.endTime}"
            }
            CompanyVersionType.office.key.toLong() -> {
                versionTitleView.text = CompanyVersionType.office.value.toString()
                tvTip1.text = "用户数："
                tvDay.text = result.staffs.toString()
                tvTip2.text = "个"
                tvMore.text =  "专属客服 >>"
                //开通时间
                startTimeView.setVisibleOrGone(true)
                startTimeView.text = "开通时间：${result.startTime}"
                //到期时间
                endTimeView.text = "到期时间：${result.endTime}"
                // Only the office branch wires the link to the customer-service call dialog.
                tvMore.setOnClickListener {
                    showCallServiceDialog(this, it)
                }
            }
        }
        // Run after every field is filled, so the form's validity reflects the loaded data.
        isFormValid()
    }

    private val versionTitleView by lazy {
        findViewById<TextView>(R.id.versionTitle)
    }
    private val startTimeView by lazy {
        findViewById<TextView>(R.id.startTime)
    }
    private val endTimeView by lazy {
        findViewById<TextView>(R.id.endTime)
    }

    private val tvTip1 by lazy {
        findViewById<TextView>(R.id.tv_tip1)
    }

    private val tvDay by lazy {
        findViewById<TextView>(R.id.tv_day)
    }

    private val tvTip2 by lazy {
        findViewById<TextView>(R.id.tv_tip2)
    }

    private val layoutUserView by lazy {
        findViewById<RelativeLayout>(R.id.layout_user)
    }
    private val tvMore: TextView by lazy {
        findViewById<TextView>(R.id.tv_more)
    }
}
