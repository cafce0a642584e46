package com.kotlin.usercenter.ui.company

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.data.business.SystemResourceUsage
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.company.CompanyVersionType
import com.kotlin.usercenter.injection.component.company.CompanyComponent
import com.kotlin.usercenter.ui.company.base.BaseCompanyActivity

/**
 * Shows a company's version, start and end dates and resource usage. initPreData reads the id,
 * initDataAfterViews asks the presenter for two loads, and the onCompanyInfo and
 * onSystemResourceUsage callbacks fill the views.
 */
class CompanySystemUsetInfoActivity : BaseCompanyActivity() {

    /**
     * Stays null when the intent has no id or the id is -1, and then initDataAfterViews requests
     * nothing.
     */
    protected var companyId: Long? = null

    /**
     * Views are looked up lazily, so the first access has to come after the base class has set the
     * layout from getLayoutResId.
     */
    private val progressSpace: ProgressBar by lazy { findViewById(R.id.progressSpace) as ProgressBar }
    private val tvSpace: TextView by lazy { findViewById(R.id.tvSpace) as TextView }
    private val spaceTitle: TextView by lazy { findViewById(R.id.spaceTitle) as TextView }

    private val progressGoods: ProgressBar by lazy { findViewById(R.id.progressGoods) as ProgressBar }
    private val tvGoods: TextView by lazy { findViewById(R.id.tvGoods) as TextView }
    private val goodsTitle: TextView by lazy { findViewById(R.id.goodsTitle) as TextView }

    private val progressAccount: ProgressBar by lazy { findViewById(R.id.progressAccount) as ProgressBar }
    private val tvAccount: TextView by lazy { findViewById(R.id.tvAccount) as TextView }
    private val accountTitle: TextView by lazy { findViewById(R.id.accountTitle) as TextView }


    private val endDateTv: TextView by lazy { findViewById(R.id.endDateTv) as TextView }
    private val tvLastTime: TextView by lazy { findViewById(R.id.tvLastTime) as TextView }

    private val startTime: TextView by lazy { findViewById(R.id.startTime) as TextView }
    private val tvVersion: TextView by lazy { findViewById(R.id.tvVersion) as TextView }

    private val tabBar: HeaderBar by lazy { findViewById(R.id.tabBar) as HeaderBar }
    /**
     * Starts as an empty bean and is replaced by the data that onCompanyInfo receives.
     */
    var companyInfo: CompanyInfoBean? = CompanyInfoBean()

    override fun injectComponent(companyComponent: CompanyComponent?) {
        companyComponent?.injectCompanySystemUseInfoActivity(this)
    }

    /**
     * 版本信息
     */
    private fun showVersionInfo() {
        companyInfo?.run {
            // The status is converted to Long and compared with the version keys; a status that
            // matches neither key leaves tvVersion and tvLastTime unchanged.
            when (this.status?.toLong()) {
                CompanyVersionType.trial.key -> {
                    tvVersion.text = "版本信息：" + CompanyVersionType.trial.value
                    // A null dueDays shows as 0 days.
                    tvLastTime.text = "还有" + (companyInfo?.dueDays?:0L) + "天到期"
                    tvLastTime.setVisibleOrGone(true)
                }
                CompanyVersionType.office.key -> {
                    // The days-left line shows only when dueDays is 30 or less, so 30 shows it and
                    // 31 hides it; a null dueDays counts as 0 and shows it.
                    if (parseDoubleOrZero((companyInfo?.dueDays?:0L).toString())<=30.0){
                        tvLastTime.setVisibleOrGone(true)
                        tvLastTime.text = "还有" + (companyInfo?.dueDays?:0L) + "天到期"
                    }else{
                        tvLastTime.setVisibleOrGone(false)
                    }
                    tvVersion.text = "版本信息：" + CompanyVersionType.office.value
                }
            }
        }
        // The dates are set after the when block, so they are filled in for every status.
        startTime.text = companyInfo?.startTime.toString()
        endDateTv.text = companyInfo?.endTime.toString()
    }


    /**
     * companyInfo
     */
    override fun onCompanyInfo(url: String, data: CompanyInfoBean) {
        // Only this url is handled, and it must match the string passed in initDataAfterViews
        // exactly, or the data is dropped.
        when (url) {
            "web/ucenter-srv/v0/company/get/{companyId}" -> {
                companyInfo = data
                showVersionInfo()
            }
        }
    }

    /**
     * SystemResourceUsage
     */
    override fun onSystemResourceUsage(url: String, data: SystemResourceUsage) {
        // Each label shows used/total, with a null count shown as 0.
        tvAccount?.text = "${data.usedStaff?:0}/${data.staff?:0}"

        tvSpace?.text = "${data.usedSpace?:0}G/${data.space?:0}G"

        tvGoods?.text = "${data.usedGoods?:0}/${data.goods?:0}"

        // The bar is set only when the total is a non-empty string. For example, usedStaff "3" and
        // staff "12" give 100 * 3 / 12 = 25.
        if (data.staff?.isNotEmpty() == true) {
            val progress = (100 * (parseDoubleOrZero(data.usedStaff ?: "0") / parseDoubleOrZero(data.staff ?: "0")))
            progressAccount?.progress = progress.toInt()

        }

        if (data.space?.isNotEmpty() == true) {
            val progress = (100 * (parseDoubleOrZero(data.usedSpace ?: "0") / parseDoubleOrZero(data.space ?: "0")))
            progressSpace?.progress = progress.toInt()

        }

        if (data.goods?.isNotEmpty() == true) {
            // toInt truncates the percentage, so 2 of 3 goods gives 66.67, shown as 66.
            val progress = (100 * (parseDoubleOrZero(data.usedGoods ?: "0") / parseDoubleOrZero(data.goods ?: "0"))).toInt()
            progressGoods?.progress = progress

        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.fragment_sys_use_info
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.run {
            // -1 is the default when the extra is missing, so a real id of -1 is treated as
            // absent.
            val id = getLongExtra("COMPANYINFOBEANId", -1L)
            if (id != -1L) {
                companyId = id
            }
        }
    }

    override fun initDataAfterViews() {
        // Both loads use companyId: the company load takes it as a Long and the usage load takes
        // it as a string.
        companyId?.run {
            presenter.loadCompanyInfo("web/ucenter-srv/v0/company/get/{companyId}", this)
        }
        companyId?.let {
            presenter.loadSystemResourceUsage("web/manager-srv/v0/company/SystemResourceUsage", it.toString())
        }
    }

    /**
     * Gives the base class the header bar from this layout.
     */
    override fun getTitleBar():View? = tabBar




}
