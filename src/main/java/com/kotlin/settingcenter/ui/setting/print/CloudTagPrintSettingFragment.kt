/*
 * Shows the cloud tag printers in a swipeable list and handles selecting, deleting and adding
 * them, with the add buttons following the user's permissions and purchase limit. Every network
 * reply comes back through onDataResult, keyed by request path. The load order is: permissions
 * first, then device usage, then the device list. When permissions load, the add buttons are wired
 * and a usage request goes out. If any devices were bought, the usage reply requests the list and
 * may lock the add buttons. Deleting a device or returning from a successful add triggers a new
 * usage request. addBtn2.tag and the saved colors and drawables are shared state that marks
 * whether the limit styling is currently applied.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.data.HardwareBuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.authorization.AuthorizationPages.cloudPrintPage.Elements
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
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

class CloudTagPrintSettingFragment : BasePrintSettingFragment() {
    private lateinit var emptyText: TextView
    private lateinit var emptyView: FrameLayout
    private lateinit var addBtn: TextView
    private lateinit var addLayout: FrameLayout
    private lateinit var printList: SwipeRecyclerView
    private lateinit var addBtn2: TextView
    private lateinit var addLayout2: FrameLayout
    /**
     * These hold addBtn and addBtn2 styling captured just before the limit styling is applied, so
     * it can be restored later; they stay null until the limit is first hit.
     */
    private var addBtnColors: ColorStateList? = null
    private var addBtn2Colors: ColorStateList? = null
    private var addBtn2Drawables: Array<out Drawable?>? = null

    /**
     * printList is lateinit, so this must run after initViews has looked it up; initData calls it.
     */
    private fun initPrintList() {
        printList.layoutManager = LinearLayoutManager(context)
        printList.setSwipeMenuCreator(swipeMenuCreator)
        printList.setOnItemMenuClickListener(swipeMenuClickListener)
        adapter = PrintListAdapter().apply {
            setOnItemClickListener { adpater: BaseQuickAdapter<*,*>, view: View, position: Int ->
                val printInfo = adpater.getItem(position) as PrintDeviceInfo
                val drive = printInfo.status
                // Rows with status 2 ignore taps. Any other row is marked selected locally before
                // the drive-select request is sent.
                if (drive != null && drive == 2) {
                    return@setOnItemClickListener
                } else {
                    selectDevice(printInfo.id, adpater.data)
                    mPresenter.selectPrintSetting(
                        "/web/print-srv/v0/print/drive-select",
                        buildSelectRequest(printInfo)
                    )
                }
            }
            openLoadAnimation(1)
            setPreLoadNumber(1)
        }
        printList.adapter = adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_clound_tag_printer_config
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

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectCloudTagPrintSettingFragment(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        initPrintList()
    }

    /**
     * Assigned in initPrintList; handlers reach it with ?., so list updates are skipped while it
     * is still null.
     */
    var adapter: PrintListAdapter? = null

    private fun requestDeviceList() {
        mPresenter.fetchPrintDevices("/web/print-srv/v1/print/device-list", 5)
    }

    /**
     * Each branch runs only when path equals, character for character, the string its reply is
     * reported under.
     */
    override fun <T> onDataResult(path: String, result: T) {
        when (path) {
            "/web/print-srv/v1/print/device-list" -> {
                if (result !is PrintDeviceResult) return
                val data = result
                var addImage: Drawable? = null
                var hint: String? = "请先联系我们\n购买指定的云标签打印机"

                // Type 0 hides both the empty view and the add layout. Type 1 shows the empty view
                // with an image. Type 2 drops the hint and shows an enabled add button. Any other
                // value, including null, leaves visibility as it was.
                when (data.type) {
                    0-> {
                        emptyView.setVisibleOrGone(false)
                        addLayout.setVisibleOrGone(false)

                    }
                    1-> {
                        addImage = context?.getResources()?.getDrawable(
                            R.drawable.image_ybqdyj
                        )
                        addLayout.setVisibleOrGone(false)
                        emptyView.setVisibleOrGone(true)
                    }
                    2-> {
                        hint = null
                        emptyView.setVisibleOrGone(false)
                        addLayout.setVisibleOrGone(true)
                        addBtn.isEnabled = true
                    }
                }
                // Only type 1 sets addImage, so here data.type is 1 and hint is still non-null,
                // which the two !! rely on.
                if (addImage != null) {
                    addImage.setBounds(
                        0,
                        0,
                        addImage.getMinimumWidth(),
                        addImage.getMinimumHeight()
                    )
                    showEmptyView(hint!!, data.type!!, addImage)
                }
                // The list is cleared and rebuilt from the reply. Each item's type is set to 5
                // before it is added.
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
                data.list?.forEach {
                    it.type = 5
                    adapter?.addData(it)
                }
                // The second add button appears only when at least one device is listed.
                if (data.list != null && data.list!!.isNotEmpty()) {
                    addLayout2.setVisibleOrGone(true)
                } else {
                    addLayout2.setVisibleOrGone(false)
                }
            }
            "web/print-srv/v0/print/deviceUsage/{type}"-> {
                if (result !is HardwareBuyInfo) return
                val data = result
                // A positive buyed count always requests the list, whatever remain is. A null or
                // non-positive count shows the type 1 empty view instead.
                if (data.buyed != null && data.buyed!! > 0) {
                    requestDeviceList()
                    if (data.remain == null || data.remain == 0) {//已经达到数量上限
                        addLayout.setVisibleOrGone(true)
                        emptyView.setVisibleOrGone(false)
                        // Capture only on the first limited reply, because a non-null tag means
                        // the grey styling is already applied. For example, with buyed 3 and
                        // remain 0 the tag becomes 3, and a second identical reply skips the
                        // capture, so the saved colors are not overwritten with grey.
                        if (addBtn2.tag == null) {
                            addBtnColors = addBtn.textColors
                            addBtn2Colors = addBtn2.textColors
                            addBtn2Drawables = addBtn2.compoundDrawables
                        }
                        addBtn.isEnabled = false
                        addBtn.setTextColor(resources.getColor(R.color.theme_color_btn_disable_b))
                        addBtn2.setTextColor(resources.getColor(R.color.theme_color_main_CA))
                        val addImage = resources.getDrawable(R.drawable.icon_add_gray)
                        addImage.setBounds(0, 0, addImage.minimumWidth, addImage.minimumHeight)
                        addBtn2.setCompoundDrawables(addImage, null, null, null)
                        // onAddButton2Click reads this count to show the limit dialog instead of
                        // opening the add screen.
                        addBtn2.tag=data.buyed
                    } else if (addBtn2.tag != null) {
                        addBtn2.tag = null
                        addBtn.isEnabled = true
                        addBtnColors?.let { addBtn.setTextColor(it) }
                        addBtn2Colors?.let { addBtn2.setTextColor(it) }
                        // compoundDrawables returns left, top, right and bottom in that order,
                        // which matches the parameter order here.
                        addBtn2Drawables?.let { addBtn2.setCompoundDrawables(it[0], it[1], it[2], it[3]) }
                    }
                }else{
                    val addImage = context?.getResources()?.getDrawable(
                        R.drawable.image_ybqdyj
                    )
                    addLayout.setVisibleOrGone(false)
                    emptyView.setVisibleOrGone(true)
                    if (addImage != null) {
                        addImage.setBounds(
                            0,
                            0,
                            addImage.getMinimumWidth(),
                            addImage.getMinimumHeight()
                        )
                        val hint = "请先联系我们\n购买指定的云标签打印机"
                        showEmptyView(hint!!, 1, addImage)
                    }
                }
            }
            "/web/print-srv/v0/print/device-del/{id}" -> {
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
                requestDeviceUsage(5)
                showFragmentToast("删除成功")
            }
            "/web/print-srv/v0/print/drive-select" -> {
                adapter?.notifyDataSetChanged()
                showFragmentToast("选择成功")
                setPrinter(deviceName)
                // If the fragment is detached, the method returns right after setPrinter. It
                // finishes the host only when deviceName is non-empty, and the cast assumes the
                // host is PrintSettingActivity.
                val activity = activity ?: return

                if (!deviceName.isNullOrEmpty()) {
                    (activity as PrintSettingActivity).finishWithResult(deviceName!!)
                }
            }
        }
    }

    /**
     * Type 1 puts the drawable below the text, at 9dp with 15dp top padding. Type 2 puts it above,
     * at 8dp with 70dp top padding. Any other type only makes the view visible. Sizes are
     * converted to pixels because COMPLEX_UNIT_PX is used.
     */
    private fun showEmptyView(hint: String, type: Int, drawable: Drawable?) {
        emptyView.setVisibleOrGone(true)
        if (type == 1) {
            emptyText.text = hint
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(9.0f, requireContext()).toFloat())
            emptyText.setTextColor(Color.parseColor("#333333"))
            emptyText.setPadding(0, DisplayUtils.dpToPx(15.0f, requireContext()), 0, 0)
            emptyText.setCompoundDrawables(null, null, null, drawable)
        } else if (type == 2) {
            emptyText.text = hint
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(8.0f, requireContext()).toFloat())
            emptyText.setTextColor(Color.parseColor("#666666"))
            emptyText.setPadding(0, DisplayUtils.dpToPx(70.0f, requireContext()), 0, 0)
            emptyText.setCompoundDrawables(null, drawable, null, null)
        }
    }

    /**
     * The row's id is converted to Int for deleteDevice. A null adapter or a null id does nothing.
     */
    override fun onDeleteCloudConfirmed(positon: Int) {
        super.onDeleteCloudConfirmed(positon)
        val deviceInfo = adapter?.getItem(positon)
        deviceInfo?.id?.let { deleteDevice(it.toInt()) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 300 matches the one used by both add buttons. Only a successful return
        // refreshes usage.
        if (RESULT_OK == resultCode) {
            if (300 == requestCode) {
                requestDeviceUsage(5)
            }
        }
    }

    /**
     * Shows a tip dialog with a single confirm button; the purchased count is placed into the
     * message.
     */
    private fun showBuyLimitDialog(buyed: Int) {
        InputTipDialog.create(
            activity,
            "您购买的${buyed}台云标签打印机已全部添加，不能继续添加",
            callBack = DismissDialogListener(),
            isTipType = true,
            confirmString = "知道了",
            btnStyle = 1
        ).show()
    }

    /**
     * Both confirm and cancel only dismiss the dialog.
     */
    class DismissDialogListener : InputTipDialog.InputTipListener {
        override fun onCancel(dialog: InputTipDialog) {
            dialog.dismiss()
        }

        override fun onConfirm(dialog: InputTipDialog, text:String?) {
            dialog.dismiss()
        }
    }

    /**
     * setDragEnabled(true) also records that permissions loaded, so later checkAuthorization calls
     * skip the fetch.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            setDragEnabled(true)
            updateAddButtons(result)
            requestDeviceUsage(5)
        }
    }

    /**
     * Each call replaces the click listeners, which capture this result. A null result comes from
     * the error path in onCommonInterceptorHandleError.
     */
    private fun updateAddButtons(result: AuthorizationElements?) {
        addBtn.setOnClickListener {
            onAddButtonClick(this, result)
        }
        addBtn2.setOnClickListener {
            onAddButton2Click(this, result, it)
        }
        if (hasAuthorization(result, Elements.add)) {
            addBtn.setTextColor(resources.getColor(R.color.theme_color_main_blue_2E5DDF))
        } else {
            addBtn.setTextColor(resources.getColor(R.color.theme_color_grey_C7333333))
        }

    }

    /**
     * Permission is checked again at click time against the captured elements, not the current
     * button color.
     */
    private fun onAddButtonClick(fragment: CloudTagPrintSettingFragment, authorizationElements: AuthorizationElements?) {
        if (fragment.hasAuthorization(
                authorizationElements,
                Elements.add
            )
        ) {
            fragment.startActivityForResult<ConfigPrintActivity>(300, "type" to 5)
        } else {
            fragment.showFragmentToast("您没有“打印设置”权限\n无法进行相关操作")
        }

    }

    private fun onAddButton2Click(
        fragment: CloudTagPrintSettingFragment,
        authorizationElements: AuthorizationElements?,
        view: View
    ) {
        // The Int tag is set only while the purchase limit styling is applied.
        if (fragment.hasAuthorization(
                authorizationElements,
                Elements.add
            )
        ) {
            // the tag holds the purchased device count once the limit is reached
            if (view.tag != null&&view.tag is Int) {
                fragment.showBuyLimitDialog(view.tag as Int)
            }else{
                fragment.startActivityForResult<ConfigPrintActivity>(300, "type" to 5)
            }

        } else {
            fragment.showFragmentToast("您没有“打印设置”权限\n无法进行相关操作")
        }
    }

    /**
     * Errors on the permissions path still wire the buttons and return true, so the base handler
     * does not process them. Drag stays disabled, so the next checkAuthorization fetches again.
     */
    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            updateAddButtons(null)
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Fetches only while drag is disabled, that is, until a permissions reply has succeeded.
     */
    fun checkAuthorization() {
        if (!isDragEnabled()) {
            loadAuthorizationElements()
        }
    }

    fun loadAuthorizationElements() {
        mPresenter.fetchAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.cloudPrintPage.pageName)
    }

}
