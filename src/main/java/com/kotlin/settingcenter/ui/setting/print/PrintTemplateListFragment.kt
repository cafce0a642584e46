/*
 * Shows the print templates in a swipeable list and lets the user open, select or delete one, each
 * gated by the page's authorization elements. onViewReady and onHiddenChanged request those
 * elements, and either their result or a failure on that path then triggers fetchTemplateList, so
 * the list loads only after authorization resolves. onDataResult refills templates and the
 * adapter. A long press goes through the emitter stream built in onCreate, which calls
 * selectTemplate; a tap opens the configuration fragment in PrintTemplateActivity. A successful
 * delete reloads the list.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.business.utils.PrintTemplateUtils
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.TemplateChooseAdapter
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.data.protocol.print.TemplateInfo
import com.kotlin.altaria.injection.component.SettingComponent
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import java.util.concurrent.TimeUnit

class PrintTemplateListFragment : BasePrintSettingFragment() {

    /**
     * Backs the adapter and is indexed by swipe position in onDeleteConfirmed, so it must keep the
     * adapter's order; it is cleared and refilled on every list result.
     */
    var templates : MutableList<TemplateInfo>? = mutableListOf()

    var adapter: TemplateChooseAdapter? = null

    /**
     * Set by a tap or long press; read by the throttled stream and getTemplateDisplayName.
     */
    var selectedTemplate: TemplateInfo? = null

    /**
     * Stays null until the authorization request returns, and is reset to null when that request
     * fails; every action passes it to hasAuthorization.
     */
    var authorizationElements: AuthorizationElements? = null

    private lateinit var mRecyclerView: SwipeRecyclerView

    /**
     * Captured when onCreate subscribes the stream; while it is null, emitter?.onNext does
     * nothing.
     */
    var emitter: ObservableEmitter<Int>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_template_list
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectPrintTemplateListFragment(this)
    }

    override fun initViews(view: View) {
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
    }

    private fun setupRecyclerView() {
        adapter = TemplateChooseAdapter(PrintTemplateListFragment::class.java.name, context!!)

        // 类型6、7的模板不显示页数
        val pageType = if(context != null  && context is PrintTemplateActivity) {
            (context as PrintTemplateActivity).templateType
        } else -1
        // Page sizes are hidden only for template types 6 and 7: type 6 gives false, type 1 gives
        // true, and a context other than PrintTemplateActivity gives -1, so sizes show.
        adapter?.showPageSize = !setOf(6, 7).contains(pageType)

        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator)
        mRecyclerView.setOnItemMenuClickListener(swipeMenuClickListener)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = adapter
        // A long press only records the choice and emits; the actual selection runs in the stream
        // from onCreate, so repeated presses within a second select once.
        adapter?.setLongClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<TemplateInfo> {
            override fun onItemClick(item: TemplateInfo?, position: Int) {
                if (hasAuthorization(authorizationElements, AuthorizationPages.TemplateListPage.Elements.arrow)) {
                    selectedTemplate = item
                    emitter?.onNext(1)
                } else {
                    showFragmentToast("您没有“打印设置”权限\n无法进行相关操作")
                }
            }
        })
        // Loading is shown and hidden around both branches. The cast assumes the context is
        // PrintTemplateActivity; it receives the template's id for the configuration fragment.
        adapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<TemplateInfo> {
            override fun onItemClick(item: TemplateInfo?, position: Int) {
                showLoading(true)
                if (hasAuthorization(authorizationElements, AuthorizationPages.TemplateListPage.Elements.arrow)) {
                    selectedTemplate = item
                    context?.apply {
                        templateId = item?.templateId?.toInt()
                        (this as PrintTemplateActivity).showFragment(BasePrintSettingDarkThemeActivity.TEMPLATE_CONFIG_FRAGMENT_TAG, item?.templateId ?: null)
                    }
                } else {
                    showFragmentToast("您没有“打印设置”权限\n无法进行相关操作")
                }
                hideLoading()
            }
        })
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        setupRecyclerView()
        // The template list is not requested here; it follows from onAuthorizationElementsResult
        // or onCommonInterceptorHandleError.
        mPresenter.fetchAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.TemplateListPage.pageName)
    }

    /**
     * Dispatches on the request path; the select and delete paths are matched with their literal
     * {templateId} placeholder.
     */
    override fun <T> onDataResult(path: String, result: T) {
        if (path == "/web/print-srv/v0/print/setting" && result is ArrayList<*>) {
            templates?.clear()
            // Only TemplateInfo elements are kept; any other element type in the result is
            // dropped.
            result.forEach {
                if (it is TemplateInfo) templates?.add(it)
            }
            templates?.let { adapter?.setData(it) }
        }else if (path == "/web/print-srv/v0/template/select/{templateId}" && result is PrintResultInfo) {
            showFragmentToast("选择成功")
        } else if (path == "/web/print-srv/v0/template/delete/{templateId}" && result is PrintResultInfo) {
            showFragmentToast("删除成功")
            // Reloads the list so the deleted row disappears.
            mPresenter.fetchTemplateList("/web/print-srv/v0/print/setting", getPrintType())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onAuthorizationElementsResult(
        path: String,
        result: AuthorizationElements
    ) {
        // Matched without a leading slash, the same string onViewReady sends.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = result
            mPresenter.fetchTemplateList("/web/print-srv/v0/print/setting", getPrintType())
        }
    }

    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // An authorization failure clears the elements but still loads the list, and returning
        // true marks the error handled; other paths fall through to the base handler.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = null
            mPresenter.fetchTemplateList("/web/print-srv/v0/print/setting", getPrintType())
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stream passes the first long press and drops any others within one second. It is
        // disposed on ON_DESTROY, and its errors are ignored.
        Observable.create(object : ObservableOnSubscribe<Int> {
            override fun subscribe(emitter: ObservableEmitter<Int>) {
                this@PrintTemplateListFragment.emitter = emitter
            }
        }).throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                selectedTemplate?.let {
                    adapter?.updateSelection(it)
                    // A null templateId stays null; otherwise the id is converted with toInt.
                    templateId = if(it.templateId == null) null else it.templateId!!.toInt()
                    selectTemplate()
                }
            }, { throwable -> })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Fetching the elements again also reloads the template list through the authorization
        // callback.
        if (!hidden) {
            // 重新显示时刷新权限
            mPresenter.fetchAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.TemplateListPage.pageName)
        }
    }

    /**
     * positon indexes templates, which must match the adapter row.
     */
    override fun onDeleteConfirmed(positon: Int) {
        // 判断权限
        if (hasAuthorization(authorizationElements, AuthorizationPages.TemplateListPage.Elements.delete)) {
            val tid = templates?.get(positon)?.templateId?.toInt()
            var hasTids: List<Int> = listOf()
            val pageType = getPrintType()
            // Print type 1 protects ids 1, 2, 3, 7, 9 and 11; every other type protects 4, 5, 6,
            // 8, 10 and 12. For example, type 2 with id 6 shows the tip dialog and deletes
            // nothing.
            if (pageType == 1) {
                hasTids = listOf(1,2,3, 7, 9, 11)
            } else {
                hasTids = listOf(4, 5, 6, 8, 10, 12)
            }

            if (hasTids.contains(tid)) {
                activity?.apply {
                    showDeleteTipDialog(this, "当前样本的模版不能删除！")
                }
            } else {
                templateId = tid
                deleteTemplate()
            }
        } else {
            showFragmentToast("您没有“打印设置”权限\n无法进行相关操作")
        }
    }

    /**
     * Falls back to 1 when the host is not PrintTemplateActivity.
     */
    private fun getPrintType(): Int {
        return if (activity is PrintTemplateActivity) {
            (activity as PrintTemplateActivity).templateType
        } else 1
    }

    /**
     * Purely informational: both buttons only dismiss the dialog.
     */
    private fun showDeleteTipDialog(activity: Activity, title: String) {
        InputTipDialog.create(activity, title, callBack = object : InputTipDialog.InputTipListener {
            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }

            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                dailog.dismiss()
            }
        }, btnStyle = 1).show()
    }

    /**
     * For name "A" and a pageSize, this returns "A(" plus the formatted size label plus ")". It
     * returns null when nothing is selected, the name is empty or the pageSize is null.
     */
    fun getTemplateDisplayName(): String? {
        if (selectedTemplate != null && !selectedTemplate?.name.isNullOrEmpty() && selectedTemplate?.pageSize != null) {
            return selectedTemplate?.name + "(" + PrintTemplateUtils.formatSizeLabel(selectedTemplate?.pageSize) + ")"
        }
        return null
    }
}
