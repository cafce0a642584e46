/*
 * Shows the company "about us" screen: the app version, the company name and registration code, a
 * version check, cache clearing, and links to the terms and privacy pages. initPreViews fills
 * local text and wires the click handlers, and initDataAfterViews asks the presenter for company
 * data. Presenter results come back through onCompanyInfo and onObjectInfo, each matched on the
 * same path string that was passed to the presenter. Cache clearing deletes files on the IO
 * scheduler and reports back on the main thread, and the subscription is tied to ON_DESTROY.
 */
package com.kotlin.usercenter.ui.company

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.ResultCallback
import com.kotlin.base.data.protocol.VersionInfo
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.utils.openWebPage
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.UpdateDialogUtils
import com.kotlin.base.utils.AppUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.parseInt
import com.kotlin.usercenter.R
import com.kotlin.usercenter.injection.component.company.CompanyComponent
import com.kotlin.usercenter.ui.company.base.BaseCompanyActivity
import com.luck.picture.lib.manager.PictureCacheManager
import androidx.lifecycle.Lifecycle
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

@Route(path = "/userCenter/company/about")
/**
 * 关于我们
 */
class AboutOutActivity : BaseCompanyActivity() {
    companion object {
        val TAG = "AboutOutActivity"
    }
    /**
     * Each view is looked up by findViewById on first access, so none may be read before the
     * content view holding these ids is in place.
     */
    private val  rightTipView: TextView by lazy { findViewById<TextView>(R.id.right_tip) }
    private val serviceTipView: TextView by lazy { findViewById<TextView>(R.id.service_tip) }
    private val checkUpgradeView: TextView by lazy { findViewById<TextView>(R.id.tvCheckUpgrade) }
    private val clearCacheView: TextView by lazy { findViewById<TextView>(R.id.tvClearAppCache) }
    private val companyCodeView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.CompanyCode) }
    private val companyNameView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.companyName) }
    private val versionInfoView: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.VersionInfo) }
    private val tabBarView: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }
    private val hintView: TextView by lazy { findViewById<TextView>(R.id.tvHint) }

    /**
     * Only the company-get path is handled, and the literal must match the one sent in
     * initDataAfterViews or the result is dropped. A null name or registerId is shown as empty
     * text.
     */
    override fun onCompanyInfo(path: String, result: CompanyInfoBean) {
        if (path == "web/ucenter-srv/v0/company/get/{companyId}") {
            companyNameView.setRightText(result.companyName ?: "")
            companyCodeView.setRightText(result.registerId ?: "")
        }
    }

    override fun onObjectInfo(path: String, info: Any) {
        super.onObjectInfo(path, info)
        // Matches the path sent by checkUpgrade. Info that is not a VersionInfo is ignored.
        if (path == "web/manager-srv/v0/release/check") {
            // 检查app版本后回调
            info.let {
                if (it is VersionInfo) {
                    // The update prompt needs a non-empty url and a remote code greater than the
                    // installed one. For example, remote "105" against local 104 prompts, but an
                    // equal code falls through to the up-to-date dialog.
                    if (!it.url.isNullOrEmpty() && it.versionCode.parseInt() > AppUtils.getVersionCode(this)) {
                        UpdateDialogUtils.showUpdatePrompt(it, this)
                    } else {
                        // The dialog uses DialogCallback, so either button only dismisses it.
                        InputTipDialog
                                .create(this@AboutOutActivity, "当前已经是最新版本", null,
                                        DialogCallback(), true, null, "我知道了", null, null, 2)
                                .show()
                    }
                }
            }
        }
    }

    /**
     * Returns the installed versionName, or "" when the package lookup throws
     * NameNotFoundException.
     */
    fun getAppVersionName(context: Context): String {
        var versionName: String = ""
        // 获取packagemanager的实例
        val packageManager = context.packageManager
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        var packInfo: PackageInfo? = null
        try {
            packInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionName
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // The cache description string is formatted with the application name as its argument.
        hintView.text=getString(R.string.cache_description,getString(R.string.application_name))
        versionInfoView.setRightText(getAppVersionName(this))
        checkUpgradeView.setOnClickListener { checkUpgrade() }
        clearCacheView.setOnClickListener { confirmClearCache() }
        serviceTipView.setOnClickListener { openTermsOfService() }
        rightTipView.setOnClickListener { openPrivacyPolicy() }
    }

    override fun initDataAfterViews() {
        val info = AccountInfoCache.getAccountInfo()
        // Nothing is requested when there is no cached account or the companyId is null, so the
        // two company rows keep their layout text.
        info?.companyId?.let {
            presenter.loadCompanyInfo("web/ucenter-srv/v0/company/get/{companyId}", it.toLong())
        }
    }

    /**
     * 检测是否是最新
     */
    private fun checkUpgrade() {
        // Sends the current version name and code. The reply is handled in onObjectInfo under this
        // same path.
        presenter.checkVersion("web/manager-srv/v0/release/check",AppUtils.getVersion(this),AppUtils.getVersionCode(this))
    }

    /**
     * 确认清除
     */
    private fun confirmClearCache() {
        // Cache is cleared only after the user confirms the dialog.
        showConfirmDialog("确认清除所有缓存？", { clearAllCache() })
    }

    //清理所有缓存
    private fun clearAllCache() {
        // just(1) is a single trigger. observeOn(io) runs the deletions off the main thread, the
        // second observeOn brings the toasts back to it, and AutoDispose cancels the chain at
        // ON_DESTROY so no toast fires after the screen is gone.
        Observable.just(1)
            .observeOn(Schedulers.io())
            .doOnNext {
                //清理图片缓存
                PictureCacheManager.deleteAllCacheDirFile(this@AboutOutActivity)
                //清理app内部缓存
                cacheDir.deleteRecursively()
                //清理app外部缓存
                externalCacheDir?.deleteRecursively()
            }.observeOn(AndroidSchedulers.mainThread())
            .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,Lifecycle.Event.ON_DESTROY))).
            subscribe (
                {
                    ToastUtils.showMessage("清除成功")
                }, {
                    // Any exception thrown during the deletions reaches this handler, which shows
                    // its message and logs it with TAG.
                    ToastUtils.showMessage("清除出错："+it.message)
                    LogUtils.e(TAG,  " PictureCacheManager.deleteAllCacheDirFile error", it)
                })
    }

    /**
     * 跳用户协议
     */
    private fun openTermsOfService() {
        // onSuccess does nothing, and onFailure tells the user that no browser is installed.
        openWebPage("https://www.vendor.example/terms-of-service/", this, object :
                ResultCallback {
            override fun onSuccess() {

            }

            override fun onFailure() {
                showContextToast("本机未安装浏览器")
            }

        })
    }

    /**
     * 跳隐私政策
     */
    private fun openPrivacyPolicy() {
        // Handles the callback the same way as openTermsOfService.
        openWebPage("https://www.vendor.example/privacy/", this, object : ResultCallback {
            override fun onSuccess() {

            }

            override fun onFailure() {
                showContextToast("本机未安装浏览器")
            }

        })
    }
    override fun getTitleBar(): View? = tabBarView

    override fun injectComponent(activityComponent: CompanyComponent?) {
        // A null component skips injection.
        activityComponent?.injectAboutOutActivity(this)
    }

    override fun getLayoutResId(): Int =R.layout.activity_about_our

    /**
     * Both buttons only dismiss the dialog, and any entered text is ignored.
     */
    class DialogCallback: InputTipDialog.InputTipListener{
        /**
         *  取消按钮的点击事件
         *  @param dailog 弹框
         */
        override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
        }

        override fun onConfirm(dailog: InputTipDialog, text: String?){
            dailog.dismiss()
        }

    }
}
