/*
 * Runs a settings screen that lists cloud printer devices of type 3, built on
 * BasePrintSettingFragment. Once the authorization elements load or fail, the two add buttons are
 * wired up, and a successful load also requests device usage. The usage reply then either shows
 * the purchase empty state, or fetches the device list and limits adding by the remaining quota.
 * Every server reply reaches onDataResult keyed by request path, and that method updates the
 * adapter and the empty, add and secondary add layouts. After a delete or a confirmed add, the
 * adapter is cleared and usage is requested again, so the list is refilled from scratch.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.data.HardwareBuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.PrintListAdapter
import com.kotlin.altaria.data.protocol.print.PrintDeviceInfo
import com.kotlin.altaria.data.protocol.print.PrintDeviceResult
import com.kotlin.altaria.injection.component.SettingComponent
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.support.v4.startActivityForResult
import com.kotlin.base.utils.DisplayUtils

class CloudPrintSettingFragment : BasePrintSettingFragment(), View.OnClickListener {
    /**
     * Created in setupPrintList; every use goes through a safe call, so a call made before it
     * exists does nothing.
     */
    var adapter: PrintListAdapter? = null
    private lateinit var emptyView: FrameLayout
    private lateinit var emptyText: TextView
    /**
     * Shown for device-list type 2 or when the purchased quota is used up; addLayout2 below is
     * shown only while the device list has entries.
     */
    private lateinit var addLayout: FrameLayout
    private lateinit var addLayout2: FrameLayout
    private lateinit var addBtn: TextView
    private lateinit var addBtn2: TextView
    private lateinit var printList: SwipeRecyclerView


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        setupPrintList()
    }

    override fun <T> onDataResult(path: String, result: T) {
        when (path) {
            "/web/print-srv/v1/print/device-list" -> {
                if (result !is PrintDeviceResult) return

                var hint: String? = null
                var drawable: Drawable? = null
                // Type 1 means nothing purchased, so the empty view gets a hint and an
                // illustration. Type 2 shows only the add layout, and 0 hides both. Any other
                // value leaves visibility as it was.
                when (result.type) {
                    1 -> {
                        hint = "请先联系我们\n购买指定的云针式打印机"
                        drawable = context?.resources?.getDrawable(R.drawable.image_ydyj)
                        addLayout.setVisibleOrGone(false)
                        emptyView.setVisibleOrGone(true)
                    }
                    2 -> {
                        emptyView.setVisibleOrGone(false)
                        addLayout.setVisibleOrGone(true)
                    }
                    0 -> {
                        emptyView.setVisibleOrGone(false)
                        addLayout.setVisibleOrGone(false)
                    }
                }
                // The drawable is set only in case 1, so showEmptyView runs only for that type.
                // Bounds must be set because setCompoundDrawables draws nothing without them.
                drawable?.let {
                    it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                    showEmptyView(hint!!, result.type!!, it)
                }

                // Devices are appended, not swapped in, so the delete and activity-result paths
                // clear the adapter first to avoid duplicates.
                result.list?.let { list ->
                    list.forEach { item ->
                        item.type = 3
                        adapter?.run {
                            addData(item)
                        }
                    }
                }
                if (result.list == null || result.list?.isEmpty()!!) {
                    addLayout2.setVisibleOrGone(false)
                } else {
                    addLayout2.setVisibleOrGone(true)
                }
            }
            "web/print-srv/v0/print/deviceUsage/{type}" -> {
                if (result !is HardwareBuyInfo) return
                // A null or non-positive purchase count gives the same empty state as device-list
                // type 1, so type 1 is passed to showEmptyView.
                if (result.buyed == null || result.buyed!! <= 0) {
                    var hint: String? = null
                    var drawable: Drawable? = null
                    hint = "请先联系我们\n购买指定的云针式打印机"
                    drawable = context?.resources?.getDrawable(R.drawable.image_ydyj)
                    addLayout.setVisibleOrGone(false)
                    emptyView.setVisibleOrGone(true)
                    drawable?.let {
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        showEmptyView(hint, 1, drawable)
                    }
                } else {
                    // With a purchase recorded, the list is fetched and the quota decides the add
                    // state. For example, buyed 2 and remain 0 disables the primary button and
                    // tags the secondary one with 2, so tapping it shows the limit dialog for 2
                    // devices instead of opening the config screen.
                    loadPrintDevices()
                    if (result.remain == null || result.remain == 0) {
                        addLayout.setVisibleOrGone(true)
                        emptyView.setVisibleOrGone(false)

                        addBtn.isEnabled = false
                        addBtn.setTextColor(resources.getColor(R.color.theme_color_btn_disable_b))
                        addBtn2.setTextColor(resources.getColor(R.color.theme_color_main_CA))
                        val drawable =
                            resources.getDrawable(R.drawable.icon_add_gray)
                        drawable.setBounds(
                            0,
                            0,
                            drawable.minimumWidth,
                            drawable.minimumHeight
                        )
                        addBtn2.setCompoundDrawables(drawable, null, null, null)
                        addBtn2.tag = result.buyed
                    } else {
                        // Clearing the tag makes onAddTagClick open the config screen again.
                        addBtn.isEnabled = true
                        addBtn2.tag = null
                    }
                }
            }
            "/web/print-srv/v0/print/device-del/{id}" -> {
                // After a successful delete, the list is emptied and usage is requested again,
                // which leads back to a fresh device-list fetch.
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
                requestDeviceUsage(3)
                showFragmentToast("删除成功")
            }
            "/web/print-srv/v0/print/drive-select" -> {
                // The click listener already marked the chosen item through selectDevice, so only
                // a redraw is needed here; the base class's deviceName is then handed to
                // setPrinter.
                adapter?.notifyDataSetChanged()
                showFragmentToast("选择成功")
                setPrinter(deviceName)
            }
        }
    }

    override fun onDeleteCloudConfirmed(positon: Int) {
        super.onDeleteCloudConfirmed(positon)
        // The position comes from the swipe menu; a missing item or id skips the delete, and the
        // id is narrowed to Int for the request.
        val item = adapter?.getItem(positon)
        item?.id?.let { deleteDevice(it.toInt()) }
    }

    override fun onClick(v: View?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from request 200, the config screen opened by the add buttons,
        // triggers a reload.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                200 -> {
                    adapter?.data?.clear()
                    adapter?.notifyDataSetChanged()
                    requestDeviceUsage(3)
                }
                else -> {
                }
            }
        }
    }

    override fun initViews(view: View) {
        emptyText = view.findViewById(R.id.empty_text)
        emptyView = view.findViewById(R.id.empty_view)
        addBtn = view.findViewById(R.id.add_btn)
        addLayout = view.findViewById(R.id.add_layout)
        printList = view.findViewById(R.id.print_list)
        addBtn2 = view.findViewById(R.id.add_btn2)
        addLayout2 = view.findViewById(R.id.add_layout2)
    }

    override fun getLayoutId() = R.layout.fragment_cloud_print_setting

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectCloudPrintSettingFragment(this)
    }


    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        // Drag is enabled only on this success path, and loadAuthorizationIfNeeded treats that
        // flag as "already loaded". The buttons are wired before usage is requested, so the reply
        // finds listeners in place.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            setDragEnabled(true)
            updateAddButtons(result)
            requestDeviceUsage(3)
        }
    }

    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // The error is consumed so the base handler does not see it. Buttons are wired with no
        // elements, and since drag stays off, a later loadAuthorizationIfNeeded retries the load.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            updateAddButtons()
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * 更新按钮点击事件
     */
    private fun updateAddButtons(result: AuthorizationElements? = null) {
        // The listeners capture this result, so permission checks use the elements from the latest
        // load; wiring again replaces the earlier listeners.
        addBtn.setOnClickListener { onAddClick(result, it) }
        addBtn2.setOnClickListener { onAddTagClick(result, it) }
        if (hasAuthorization(result, AuthorizationPages.cloudPrintPage.Elements.add)) {
            addBtn.setTextColor(resources.getColor(R.color.theme_color_main_blue_2E5DDF))
        } else {
            addBtn.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }
    }

    private fun setupPrintList() {
        printList.layoutManager = LinearLayoutManager(context)
        printList.setSwipeMenuCreator(swipeMenuCreator)
        printList.setOnItemMenuClickListener(swipeMenuClickListener)
        adapter = PrintListAdapter().apply {
            setOnItemClickListener { adapter, _, pos ->
                val item = adapter.getItem(pos) as PrintDeviceInfo
                // Devices with status 2 ignore taps. Any other device is marked selected locally,
                // then the choice is sent to the server, and the reply is handled under the
                // drive-select path.
                if (item.status == null || item.status?.toInt() != 2) {
                    selectDevice(item.id, adapter.data)
                    mPresenter.selectPrintSetting(
                        "/web/print-srv/v0/print/drive-select",
                        buildSelectRequest(item)
                    )
                }
            }

            openLoadAnimation(1)

            setPreLoadNumber(1)
        }
        printList.adapter = adapter
    }

    /**
     * 点击新增
     */
    private fun onAddClick(result: AuthorizationElements?, view: View) {
        if (hasAuthorization(result, AuthorizationPages.cloudPrintPage.Elements.add)) {
            startActivityForResult<ConfigPrintActivity>(
                200, "type" to 3
            )
        } else {
            showFragmentToast("您没有“打印设置”权限\n无法进行相关操作")
        }
    }

    /**
     * 点击新增
     */
    private fun onAddTagClick(result: AuthorizationElements?, view: View) {
        if (hasAuthorization(result, AuthorizationPages.cloudPrintPage.Elements.add)) {
            // The tag holds an Int only after usage reported no remaining quota, so a tag of any
            // other type counts as "may add".
            if (view.tag == null || view.tag !is Int) {
                startActivityForResult<ConfigPrintActivity>(
                    200, "type" to 3
                )
            } else {
                showBuyLimitDialog(view.tag as Int)
            }
        } else {
            showFragmentToast("您没有“打印设置”权限\n无法进行相关操作")
        }
    }


    fun loadAuthorizationElements() {
        mPresenter.fetchAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.cloudPrintPage.pageName
        )
    }

    fun loadAuthorizationIfNeeded() {
        // Skips the request once a successful authorization load has enabled drag.
        if (isDragEnabled()) return
        loadAuthorizationElements()
    }

    private fun loadPrintDevices() {
        mPresenter.fetchPrintDevices("/web/print-srv/v1/print/device-list", 3)
    }

    /**
     * Both dialog buttons just dismiss; the limit dialog needs no follow-up action.
     */
    private class DialogListener : InputTipDialog.InputTipListener {
        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }

        override fun onConfirm(dailog: InputTipDialog, text: String?) {
            dailog.dismiss()
        }
    }

    /**
     * 显示空布局
     */
    private fun showEmptyView(text: String?, type: Int, drawable: Drawable?) {
        emptyView.setVisibleOrGone(true)
        // Type 1 puts the text above a bottom drawable at 9dp with 15dp top padding. Type 2 uses
        // 8dp text, 70dp top padding and the drawable on top. Any other type only makes the view
        // visible.
        if (type == 1) {
            emptyText.text = text
            // dpToPx already converts to pixels, so the size is given in COMPLEX_UNIT_PX to avoid
            // scaling it twice.
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtils.dpToPx(9.0f, requireContext()).toFloat())
            emptyText.setTextColor(Color.parseColor("#333333"))
            emptyText.setPadding(
                0,
                DisplayUtils.dpToPx(15.0f, requireContext()).toInt(),
                0,
                0
            )
            emptyText.setCompoundDrawables(null, null, null, drawable)
        } else if (type == 2) {
            emptyText.text = text
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(8.0f, requireContext()).toFloat())
            emptyText.setTextColor(Color.parseColor("#666666"))
            emptyText.setPadding(
                0,
                DisplayUtils.dpToPx(70.0f, requireContext()).toInt(),
                0,
                0
            )
            emptyText.setCompoundDrawables(null, drawable, null, null)
        }
    }

    private fun showBuyLimitDialog(buyed: Int) {
        // The message includes the purchased count, no input text is prefilled, and a single
        // confirm button closes the dialog through DialogListener.
        val builder = InputTipDialog.InputTipDialogBuilder.create(
            activity,
            "您购买的" + buyed + "台云针式打印机已全部添加，不能继续添加",
            null, DialogListener(), true, "知道了", btnStyle = 1
        )
        builder.show()
    }
}
